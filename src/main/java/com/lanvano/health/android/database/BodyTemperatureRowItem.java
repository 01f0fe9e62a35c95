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
    private long timestamps;

    public float getTemperature() {
        return temperature;
    }

    public long getTimestamps() {
        return timestamps;
    }
}
