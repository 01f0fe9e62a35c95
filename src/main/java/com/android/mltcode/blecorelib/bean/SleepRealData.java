package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.utils.DateUtils;

/** A raw sleep point of the band: the state that starts at a minute of the day. */
public class SleepRealData {
    private final String date;
    private final int timestamps;
    private final int state;

    public SleepRealData(String date, int timestamps, int state) {
        this.date = date;
        this.timestamps = timestamps;
        this.state = state;
    }

    /** The point's time: a night is dated by its morning, so minutes from noon on fall on the day before. */
    public long getTimeMillis() {
        long day = DateUtils.getTimeLong(date + " 00:00") - (timestamps >= 12 * 60 ? 24 * 3600000L : 0);
        return day + timestamps * 60000L;
    }

    public int getTimestamps() { return timestamps; }

    public int getState() { return state; }
}
