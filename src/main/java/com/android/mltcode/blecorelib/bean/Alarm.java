/*
 * Plain holder for one alarm: a new instance is a GENERAL alarm, switched OFF, at 00:00, with no
 * repeat days, zero vibration time and null content until the setters run.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.SwithMode;

/** One alarm or reminder of the band (0x03 / 0x0F). */
public class Alarm {
    private ClockMode type = ClockMode.GENERAL;
    private SwithMode opened = SwithMode.OFF;
    /**
     * No setter checks its range, so hour, munite and repeat keep whatever int they are given.
     */
    private int hour;
    private int munite;
    /**
     * Example: Monday to Friday sets bits 0 to 4, so repeat = 0x1F (31); Saturday and Sunday alone
     * give 0x60 (96).
     */
    private int repeat;         //< bit 0..6 = Monday..Sunday
    private int vibrationTime;
    private String content;

    public ClockMode getType() { return type; }

    public void setType(ClockMode type) { this.type = type; }

    public SwithMode getOpened() { return opened; }

    public void setOpened(SwithMode opened) { this.opened = opened; }

    public int getHour() { return hour; }

    public void setHour(int hour) { this.hour = hour; }

    public int getMunite() { return munite; }

    public void setMunite(int munite) { this.munite = munite; }

    public int getRepeat() { return repeat; }

    public void setRepeat(int repeat) { this.repeat = repeat; }

    public int getVibrationTime() { return vibrationTime; }

    public void setVibrationTime(int vibrationTime) { this.vibrationTime = vibrationTime; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }
}
