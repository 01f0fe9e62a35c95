/*
 * Copies one Sports sample into a LitePal row with initSports; the getters expose steps, distance
 * and calorie.
 */
package com.lanvano.health.android.database;

import com.android.mltcode.blecorelib.bean.Sports;
import org.litepal.crud.DataSupport;

/**
 * One step sample of the band: date, minute of the day, steps, distance (m), calorie.
 */
public class SportsRowItem extends DataSupport {

    private long id;
    private String date;
    private int timestamps;
    private int step;
    private int distance;
    private int calorie;

    public void initSports(Sports sports) {
        date = sports.getDate();
        timestamps = sports.getTimestamps();
        step = sports.getStep();
        distance = sports.getDistance();
        // Calorie is copied exactly as the band gives it; StepActivity divides it by 1000 for
        // display.
        calorie = sports.getCalorie();
    }

    public int getStep() {
        return step;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }
}
