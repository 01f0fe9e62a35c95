/*
 * Gives the package name of the app that owns the given context.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;

public class Utils {

    public static String getAppPackName(Context context) {
        return context.getPackageName();
    }
}
