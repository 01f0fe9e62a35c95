package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SleepMode;

/** One sleep segment: state, start and end minute of the day. */
public class Sleep {
    private SleepMode mode;
    private int startTimestamps;
    private int endTimestamps;
    private String date;

    public SleepMode getMode() { return mode; }

    public void setMode(SleepMode mode) { this.mode = mode; }

    public int getStartTimestamps() { return startTimestamps; }

    public void setStartTimestamps(int startTimestamps) { this.startTimestamps = startTimestamps; }

    public int getEndTimestamps() { return endTimestamps; }

    public void setEndTimestamps(int endTimestamps) { this.endTimestamps = endTimestamps; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    /** Length in minutes; a segment that passes midnight wraps. */
    int getMinutes() {
        int minutes = endTimestamps - startTimestamps;
        return minutes < 0 ? minutes + 24 * 60 : minutes;
    }
}
