/*
 * Plain holder for one blood-oxygen sample; nothing checks its values.
 */
package com.android.mltcode.blecorelib.bean;

/** One blood-oxygen sample: date, minute of the day, value in %. */
public class BloodOxygen {
    private String date;
    /**
     * Example: a sample at 08:30 is stored as 8 * 60 + 30 = 510.
     */
    private int timestamps;
    private int value;

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public int getTimestamps() { return timestamps; }

    public void setTimestamps(int timestamps) { this.timestamps = timestamps; }

    public int getValue() { return value; }

    public void setValue(int value) { this.value = value; }
}
