package com.android.mltcode.blecorelib.bean;

/** One blood-pressure sample: date, minute of the day, low and high in mmHg. */
public class BloodPressure {
    private String date;
    private int timestamps;
    private int low;
    private int high;

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public int getTimestamps() { return timestamps; }

    public void setTimestamps(int timestamps) { this.timestamps = timestamps; }

    public int getLow() { return low; }

    public void setLow(int low) { this.low = low; }

    public int getHigh() { return high; }

    public void setHigh(int high) { this.high = high; }
}
