/*
 * Reads and writes single values in the app's private preferences file. Each method reopens the
 * file through the given context, and each write is committed with apply. put picks the typed
 * setter from the value's runtime class, so a key must later be read with the getter of that same
 * type.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's plain preferences (file "config").
 */
public class SPUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** The stored string, "" when absent. */
    public static String getStringValue(Context context, String key) {
        // An absent key and a stored empty string give the same result here.
        return prefs(context).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Stores a String, Boolean, Integer, Long or Float under its own type; anything else as text. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Example: put(ctx, "n", 5) stores an int, while a Double 1.5 falls through to the string
        // "1.5"; a null value becomes the text "null".
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, String.valueOf(value));
        editor.apply();
    }
}
