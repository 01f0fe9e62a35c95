/*
 * A LitePal row for one temperature reading, filled through its setters. Only temperature and
 * timestamps can be read back through getters.
 */
package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One body-temperature reading; timestamps is the time in milliseconds.
 */
public class BodyTemperatureRowItem extends DataSupport {

    private long id;
    private String date;
    private String sn;
    private String userid;
    private float temperature;
    /**
     * Milliseconds held in a long, unlike the int minute-of-day timestamps of the band's other
     * rows.
     */
    private long timestamps;

    public float getTemperature() {
        return temperature;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }
}
