/*
 * Wraps android.util.Log, logging a null message as the text "null" via String.valueOf.
 */
package com.lanvano.health.android.utils;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
