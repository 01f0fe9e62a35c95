package com.lanvano.health.android.database;

/**
 * One blood-oxygen reading of the band, by date and minute of the day.
 */
public class BloodORowItem extends DayRowItem {

    private long id;
    private int value;
    private int timestamps;

    public long getId() {
        return id;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }
}
