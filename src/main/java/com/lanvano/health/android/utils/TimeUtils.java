/*
 * Formats the current time as 24-hour "HH:mm" with a fresh US-locale formatter each call.
 */
package com.lanvano.health.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** The time now as "HH:mm". */
    public static String getTimeHHmmAtTimes() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }
}
