/*
 * Stores an Alarm as plain ints for LitePal: initClock copies the alarm's fields, reading minute
 * from getMunite, and the getters return them.
 */
package com.lanvano.health.android.database;

import com.android.mltcode.blecorelib.bean.Alarm;
import org.litepal.crud.DataSupport;

/**
 * One alarm of the band; type and opened are the ordinals of ClockMode and SwithMode.
 */
public class ClockRowItem extends DataSupport {

    private long id;
    private int type;
    private int hour;
    private int minute;
    private int opened;
    private int repeat;

    public void initClock(Alarm alarm) {
        // Ordinals depend on enum order, so adding or reordering ClockMode or SwithMode constants
        // changes the meaning of rows already stored.
        type = alarm.getType().ordinal();
        hour = alarm.getHour();
        minute = alarm.getMunite();
        opened = alarm.getOpened().ordinal();
        repeat = alarm.getRepeat();
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getOpened() {
        return opened;
    }

    public int getRepeat() {
        return repeat;
    }
}
