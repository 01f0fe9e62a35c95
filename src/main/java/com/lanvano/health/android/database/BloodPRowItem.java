package com.lanvano.health.android.database;

/**
 * One blood-pressure reading of the band, by date, minute of the day and band MAC.
 */
public class BloodPRowItem extends DayRowItem {

    private long id;
    private String mac;
    private int low;
    private int high;
    private int timestamps;

    public long getId() {
        return id;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }
}
