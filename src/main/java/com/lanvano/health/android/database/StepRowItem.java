package com.lanvano.health.android.database;

/**
 * One row per day: the day's step total as synced from the band.
 */
public class StepRowItem extends DayRowItem {

    private long id;
    private int step;
    private int calorie;
    private int distance;
    private int duration;

    public long getId() {
        return id;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
