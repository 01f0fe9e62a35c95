/*
 * Holder for one finished workout. Every field is set through its setter with no checks, and a new
 * instance has zero times and counts and a null sportsState and latlon.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SportsMode;

import java.io.Serializable;

/** Result of one workout (0x2E, or recorded on the phone). Times in ms, distance in m. */
public class SportsReult implements Serializable {
    /**
     * Start and end are ms values held as longs; their difference is the span, so values 1,800,000
     * ms apart mean 30 minutes. Nothing in this class ties duration or sportsTime to that span.
     */
    private long startTime;
    private long endTime;
    private SportsMode sportsState;
    private int duration;
    private int step;
    private int distance;
    private int calorie;
    private int sportsTime;
    private float speed;
    /**
     * pi, buping and bufu are shorts, so they hold -32768..32767, and because their setters take a
     * short, a caller holding an int must cast it first.
     */
    private short pi;
    private short buping;
    private short bufu;
    private int maxHeart;
    private int avgHeart;
    /**
     * latlon is kept as one String; this class does not parse or split it.
     */
    private String latlon;

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public SportsMode getSportsState() { return sportsState; }

    public void setSportsState(SportsMode sportsState) { this.sportsState = sportsState; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public int getStep() { return step; }

    public void setStep(int step) { this.step = step; }

    public int getDistance() { return distance; }

    public void setDistance(int distance) { this.distance = distance; }

    public int getCalorie() { return calorie; }

    public void setCalorie(int calorie) { this.calorie = calorie; }

    public int getSportsTime() { return sportsTime; }

    public void setSportsTime(int sportsTime) { this.sportsTime = sportsTime; }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public short getPi() { return pi; }

    public void setPi(short pi) { this.pi = pi; }

    public short getBuping() { return buping; }

    public void setBuping(short buping) { this.buping = buping; }

    public short getBufu() { return bufu; }

    public void setBufu(short bufu) { this.bufu = bufu; }

    public int getMaxHeart() { return maxHeart; }

    public void setMaxHeart(int maxHeart) { this.maxHeart = maxHeart; }

    public int getAvgHeart() { return avgHeart; }

    public void setAvgHeart(int avgHeart) { this.avgHeart = avgHeart; }

    public String getLatlon() { return latlon; }

    public void setLatlon(String latlon) { this.latlon = latlon; }

    /**
     * Prints most fields with labels; buping, bufu and latlon are left out, so they do not appear
     * in this text.
     */
    @Override
    public String toString() {
        return "SportsReult{start=" + startTime + " end=" + endTime + " mode=" + sportsState + " duration=" + duration
                + " step=" + step + " distance=" + distance + " calorie=" + calorie + " sportsTime=" + sportsTime
                + " speed=" + speed + " pi=" + pi + " maxHeart=" + maxHeart + " avgHeart=" + avgHeart + "}";
    }
}
