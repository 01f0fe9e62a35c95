package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * Base of the rows kept per day: the date ("yyyy-MM-dd") and its week of the year, year,
 * month (1-12) and day.
 */
public abstract class DayRowItem extends DataSupport {

    private String date;
    private int weekOfYear;
    private int year;
    private int month;
    private int day;

    public String getDate() {
        return date;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
