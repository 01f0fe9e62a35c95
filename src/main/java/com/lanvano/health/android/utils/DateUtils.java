/*
 * Formats and parses dates with fixed patterns in the US locale, so digits do not change with the
 * phone's language. Every format method goes through format, which builds a new SimpleDateFormat
 * on each call because that class is not safe to share between threads.
 */
package com.lanvano.health.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the tables store them ("yyyy-MM-dd") and as the screens show them.
 */
public class DateUtils {

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /** Today as "yyyy-MM-dd". */
    public static String getSystemDataATime() {
        return getSystemDataATime(System.currentTimeMillis());
    }

    public static String getSystemDataATime(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getSystemDataATime2() {
        return getSystemDataATimeHMS(System.currentTimeMillis());
    }

    /** Today as "dd/MM/yyyy". */
    public static String getSystemDataATimeByDDMMYYYY() {
        return getSystemDataATimeDDMMYYYY(System.currentTimeMillis());
    }

    public static String getSystemDataATimeDDMMYYYY(long ms) {
        return format("dd/MM/yyyy", ms);
    }

    public static String getSystemDataATimeHMS(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    public static String getSystemDataATimeddMM(long ms) {
        return format("dd/MM", ms);
    }

    public static String getSystemDataAHm(long ms) {
        return format("HH:mm", ms);
    }

    /** Yesterday as "yyyy-MM-dd". */
    public static String getYestedayTime() {
        Calendar c = Calendar.getInstance();
        // Calendar carries the day back across month and year ends, so on 1 March this gives the
        // last day of February.
        c.add(Calendar.DAY_OF_MONTH, -1);
        return getSystemDataATime(c.getTimeInMillis());
    }

    /**
     * Throws ParseException when the start of the text does not fit the pattern.
     */
    public static Date parseYMDToDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
    }

    public static Date parseDMYToDate(String date) throws ParseException {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date);
    }

    /** Full years from birthday to today. */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one while this year's day of the birthday is still ahead: born on day 70 of
        // 2000, on day 69 of 2024 this gives 24 - 1 = 23.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
        return age;
    }

    /** Monday of the current week, at midnight. */
    public static Calendar getCurWeekFirstDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this is the number of days since
        // Monday: Monday 2 gives 0, Wednesday 4 gives 2 and Sunday 1 gives 6.
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -offset);
        return c;
    }
}
