/*
 * Tracks open activities through the list kept by ActivityCollectorUtils and closes them in bulk.
 * finishAll closes every tracked activity, and forwardToHome closes all except HomeActivity
 * instances. Both read the list that the lifecycle callbacks fill, so ActivityCollectorUtils.init
 * must have run before these calls.
 */
package com.lanvano.health.android.utils;

import android.app.Activity;

import com.lanvano.health.android.activity.CompleteMaterialActivity;
import com.lanvofen.sector.s03.HomeActivity;

import java.util.LinkedList;

public class ActivityCollector {

    //销毁所有的Activity
    public static void finishAll() {
        // The isFinishing check skips activities that are already closing, so finish is called at
        // most once per activity.
        for (Activity activity : ActivityCollectorUtils.getActivityList()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    // 销毁除首页以外的所有Activity，当前处于完善资料页时不处理
    public static void forwardToHome() {
        // getActivity uses LinkedList.getLast, which throws NoSuchElementException when no
        // activity is tracked, so this method needs at least one created activity.
        Activity activity = ActivityCollector.getActivity();
        if (activity != null && activity instanceof CompleteMaterialActivity) {
            return;
        }
        LinkedList<Activity> activityList = ActivityCollectorUtils.getActivityList();
        for (Activity item : activityList) {
            // Every HomeActivity instance in the list is kept, not just the first one.
            if (item instanceof HomeActivity) {
                continue;
            }
            if (!item.isFinishing()) {
                item.finish();
            }
        }
    }

    public static Activity getActivity() {
        return ActivityCollectorUtils.getActivityList().getLast();
    }
}
