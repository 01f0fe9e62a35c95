/*
 * Plain holder for the do-not-disturb setting: a new instance is OFF, with start and end both at
 * 00:00. The hours and minutes are plain ints with no range check, so any value given is kept as
 * is.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/** Do-not-disturb window (0x05). */
public class NotRemind implements Serializable {
    private SwithMode opened = SwithMode.OFF;
    /**
     * Start and end are kept as separate hour and minute fields, not as a minute of the day.
     */
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;

    public SwithMode getOpened() { return opened; }

    public void setOpened(SwithMode opened) { this.opened = opened; }

    public int getStartHour() { return startHour; }

    public void setStartHour(int startHour) { this.startHour = startHour; }

    public int getStartMin() { return startMin; }

    public void setStartMin(int startMin) { this.startMin = startMin; }

    public int getEndHour() { return endHour; }

    public void setEndHour(int endHour) { this.endHour = endHour; }

    public int getEndMin() { return endMin; }

    public void setEndMin(int endMin) { this.endMin = endMin; }
}
