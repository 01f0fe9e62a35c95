package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SleepMode;

import java.util.ArrayList;
import java.util.List;

/** One night of sleep: its segments and the minutes spent in each state. */
public class SleepBean {
    private String date;
    private final List<Sleep> sleepList = new ArrayList<>();

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public void addSleep(Sleep sleep) { sleepList.add(sleep); }

    public List<Sleep> getSleepList() { return sleepList; }

    public int getDeepSleepTime() { return minutesOf(SleepMode.DEEP); }

    public int getLightSleepTime() { return minutesOf(SleepMode.LIGHT); }

    public int getWakeupTime() { return minutesOf(SleepMode.WAKE); }

    /** Start minute of the first segment. */
    public int getsTime() { return sleepList.isEmpty() ? 0 : sleepList.get(0).getStartTimestamps(); }

    /** End minute of the last segment. */
    public int geteTime() { return sleepList.isEmpty() ? 0 : sleepList.get(sleepList.size() - 1).getEndTimestamps(); }

    private int minutesOf(SleepMode mode) {
        int minutes = 0;
        for (Sleep sleep : sleepList) {
            if (sleep.getMode() == mode) minutes += sleep.getMinutes();
        }
        return minutes;
    }
}
