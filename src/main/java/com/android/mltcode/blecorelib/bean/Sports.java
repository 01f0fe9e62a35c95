/*
 * Plain holder for one period's activity, filled through its setters with no checks. For example,
 * a period starting at 07:00 has timestamps 7 * 60 = 420.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SportsMode;

/** Activity of one period (0x22): date, minute of the day, mode, time, steps, metres, calories. */
public class Sports {
    private String date;
    private int timestamps;
    private SportsMode mode;
    private int sportsTime;
    private int step;
    private int distance;
    private int calorie;

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public int getTimestamps() { return timestamps; }

    public void setTimestamps(int timestamps) { this.timestamps = timestamps; }

    public SportsMode getMode() { return mode; }

    public void setMode(SportsMode mode) { this.mode = mode; }

    public int getSportsTime() { return sportsTime; }

    public void setSportsTime(int sportsTime) { this.sportsTime = sportsTime; }

    public int getStep() { return step; }

    public void setStep(int step) { this.step = step; }

    public int getDistance() { return distance; }

    public void setDistance(int distance) { this.distance = distance; }

    public int getCalorie() { return calorie; }

    public void setCalorie(int calorie) { this.calorie = calorie; }

    /**
     * Puts date, timestamps and mode first without labels, then the labelled counts, with
     * sportsTime last as time= rather than in field order. Example for date d and mode m: Sports{d
     * 420 m step=1200 distance=900 calorie=45 time=15}.
     */
    @Override
    public String toString() {
        return "Sports{" + date + " " + timestamps + " " + mode + " step=" + step + " distance=" + distance
                + " calorie=" + calorie + " time=" + sportsTime + "}";
    }
}
