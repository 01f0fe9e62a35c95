/*
 * Keeps an app-wide record of live activities and of foreground state by registering one lifecycle
 * callback object on the Application. init stores the Application and registers the callbacks.
 * getContext returns the stored Application, or finds one through reflection and runs init with
 * it. The callback object appends each created activity to a shared LinkedList and removes it on
 * destroy, so the list holds live activities in creation order. ActivityCollector reads that list
 * through getActivityList.
 */
package com.lanvano.health.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class ActivityCollectorUtils {

    private static final String TAG = "CMCCWatchs";
    /**
     * This single callback instance owns the activity list, so the list lives as long as the class
     * is loaded.
     */
    private static final ActivityLifecycleImpl ACTIVITY_LIFECYCLE = new ActivityLifecycleImpl();
    private static Application sApplication;

    private ActivityCollectorUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void init(Application app) {
        // The first call registers the callbacks. A later call does nothing unless it passes an
        // Application of a different class.
        if (sApplication == null) {
            if (app == null) {
                // With a null app, the Application is found through reflection, which throws
                // NullPointerException if it can't be obtained.
                sApplication = getApplicationByReflect();
            } else {
                sApplication = app;
            }
            sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
        } else {
            if (app != null && app.getClass() != sApplication.getClass()) {
                // When the Application class changes, the callbacks are moved to the new one and
                // the list is cleared, because activities recorded under the old Application are
                // no longer tracked.
                sApplication.unregisterActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
                ACTIVITY_LIFECYCLE.mActivityList.clear();
                sApplication = app;
                sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
            }
        }
    }

    /**
     * 获取 Application 的 context
     *
     * @return context
     */
    public static Context getContext() {
        if (sApplication != null) {
            return sApplication;
        }
        // This calls init with a non-null app, so the callbacks are registered as a side effect of
        // asking for the context.
        Application app = getApplicationByReflect();
        init(app);
        return app;
    }

    private static Application getApplicationByReflect() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // currentActivityThread is a static method, so invoke gets a null receiver, and its
            // result is then used as the receiver for getApplication.
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Each reflection failure is printed and then ends here, so any failure and a null
        // Application both surface as the same NullPointerException.
        throw new NullPointerException("u should init first");
    }

    public static LinkedList<Activity> getActivityList() {
        // Returns the live list itself, not a copy, so callers see later additions and removals.
        return ACTIVITY_LIFECYCLE.mActivityList;
    }

    static class ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {
        private final String TAG = "ActivityLifecycleImpl";
        LinkedList<Activity> mActivityList = new LinkedList<>();

        private int mForegroundCount = 0;
        private boolean mIsBackground = false;

        /**
         * 记录新创建的Activity
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogUtils.i(TAG, "onActivityCreated: ");
            mActivityList.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counts started activities that are not yet stopped. For example, A starts (1), B
            // starts (2), A stops (1), B stops (0), and only at that point is mIsBackground set.
            mForegroundCount++;
            LogUtils.i(TAG, "onActivityStarted: " + mForegroundCount);

            if (mIsBackground) {
                mIsBackground = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.i(TAG, "onActivityResumed: ");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.i(TAG, "onActivityPaused: ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mForegroundCount--;
            LogUtils.i(TAG, "onActivityStopped: " + mForegroundCount);

            // Uses <= rather than == so a count that drops below zero still marks the app as in
            // the background.
            if (mForegroundCount <= 0) {
                mIsBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            LogUtils.i(TAG, "onActivitySaveInstanceState: ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtils.i(TAG, "onActivityDestroyed: ");
            mActivityList.remove(activity);
        }
    }
}
