/*
 * Checks whether text has the shape of an email address.
 */
package com.lanvano.health.android.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ValidationUtils {

    /**
     * The domain needs at least one dot, so "a@b" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String text) {
        // Text is trimmed before matching; null or empty text gives false.
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text.trim()).matches();
    }
}
