/*
 * Sends debug lines with the caller's tag to Android's log.
 */
package com.s1.lib.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
