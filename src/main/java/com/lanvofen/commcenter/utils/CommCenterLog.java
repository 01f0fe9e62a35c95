/*
 * Writes error-level lines to Android's log under one fixed tag.
 */
package com.lanvofen.commcenter.utils;

import android.util.Log;

public class CommCenterLog {

    private static final String TAG = "CommCenter";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
