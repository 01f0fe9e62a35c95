/*
 * Record of one finished workout, with its date, times, icons, heart-rate samples, steps,
 * distance, calories and speeds.
 */
package com.lanvano.health.android.entity;

import java.io.Serializable;

public class SportHistoryBean implements Serializable {
    public String name;
    public String date;
    public String startTime;
    public String endTime;
    public int bigIcon;
    public int smallIcon;
    public int day;
    public int month;
    public int duration;
    public int stepsFreuency;
    public int[] heartrates;
    public int steps;
    /**
     * Starts at -1 rather than 0, so a value never assigned can be told from a real zero distance.
     */
    public float distance = -1;
    public float calories;

    public float averageSpeed;
    public float speed;

    public int year;

}
