/*
 * A LitePal row for one night's sleep summary, written through setters and read through getters;
 * the per-day date fields come from DayRowItem.
 */
package com.lanvano.health.android.database;

/**
 * One night of sleep per date and band MAC; times are minutes of the day, detail is the
 * Gson list of the band's sleep segments.
 */
public class SleepRowItem extends DayRowItem {

    private long id;
    /**
     * mac has a setter but no getter.
     */
    private String mac;
    private int deepSleep;
    private int lightSleep;
    private int wakeSleep;
    /**
     * Nothing here ties sleepDuration to the sum of deepSleep, lightSleep and wakeSleep, or
     * startTime to endTime; whoever fills the row must keep them consistent.
     */
    private int sleepDuration;
    private int startTime;
    private int endTime;
    /**
     * Held as text, so readers must parse it back into segments themselves.
     */
    private String detail;

    public int getDeepSleep() {
        return deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public int getWakeSleep() {
        return wakeSleep;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public void setWakeSleep(int wakeSleep) {
        this.wakeSleep = wakeSleep;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
