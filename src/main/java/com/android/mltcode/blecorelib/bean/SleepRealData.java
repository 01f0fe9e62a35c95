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

    public long getTimeMillis() {
        return DateUtils.getTimeLong(date + " 00:00") + timestamps * 60000L;
    }

    public int getTimestamps() { return timestamps; }

    public int getState() { return state; }
}
