package com.lanvano.health.android.entity;

/**
 * One bar of the sleep chart; times and durations in minutes.
 */
public class SleepChartBean {
    public String label;
    public boolean checked;
    public int daySleep;
    public int inSleepTime;
    public int outSleepTime;
    public int deepSleep;
    public int lightSleep;
    public int wakeSleep;
}
