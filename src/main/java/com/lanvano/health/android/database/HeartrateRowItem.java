/*
 * Copies a Heartrate into a LitePal row through initHeartRate and exposes its date, minute and
 * value for reading.
 */
package com.lanvano.health.android.database;

import com.android.mltcode.blecorelib.bean.Heartrate;
import org.litepal.crud.DataSupport;

/**
 * One heart-rate reading of the band, by date, minute of the day and band MAC.
 */
public class HeartrateRowItem extends DataSupport {

    private long id;
    private String date;
    private int timestamps;
    private int heartrate;
    private String mac;

    /**
     * Sets only date, timestamps and heartrate; mac stays unset until setMac is called.
     */
    public void initHeartRate(Heartrate heartrate) {
        date = heartrate.getDate();
        timestamps = heartrate.getTimestamps();
        this.heartrate = heartrate.getHeartrate();
    }

    public String getDate() {
        return date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public int getHeartrate() {
        return heartrate;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
