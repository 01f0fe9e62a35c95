package com.android.mltcode.blecorelib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /** Milliseconds of a local "yyyy-MM-dd HH:mm" time, 0 if it does not parse. */
    public static long getTimeLong(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime).getTime();
        } catch (ParseException e) {
            DebugLogger.e("DateUtils", "getTimeLong: " + e.getMessage());
            return 0;
        }
    }
}
