/*
 * Reads the device's Android id from the secure system settings through the given context's
 * content resolver.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;
import android.provider.Settings;

public class ContextUtil {

    /** The device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
