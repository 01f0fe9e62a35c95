/*
 * Holder for the sedentary reminder, also reused unchanged by DrinkWater. The four time fields and
 * repeat are stored as bytes, and duration as an int.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/** Sedentary reminder (0x04): on/off, the daily window, repeat days and the interval in minutes. */
public class Longsit implements Serializable {
    private SwithMode mode = SwithMode.OFF;
    private byte startHour;
    private byte startMin;
    private byte endHour;
    private byte endMin;
    private byte repeat;
    private int duration;

    public SwithMode getMode() { return mode; }

    public void setMode(SwithMode mode) { this.mode = mode; }

    public byte getStartHour() { return startHour; }

    /**
     * These setters take an int and keep only its low 8 bits: 300 is stored as 44 (300 - 256).
     */
    public void setStartHour(int startHour) { this.startHour = (byte) startHour; }

    public byte getStartMin() { return startMin; }

    public void setStartMin(int startMin) { this.startMin = (byte) startMin; }

    public byte getEndHour() { return endHour; }

    public void setEndHour(int endHour) { this.endHour = (byte) endHour; }

    public byte getEndMin() { return endMin; }

    public void setEndMin(int endMin) { this.endMin = (byte) endMin; }

    /**
     * Getters return a signed byte, so a stored value above 127 reads back negative:
     * setRepeat(200) gives getRepeat() == -56, and masking with 0xff gives 200 again.
     */
    public byte getRepeat() { return repeat; }

    public void setRepeat(int repeat) { this.repeat = (byte) repeat; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }
}
