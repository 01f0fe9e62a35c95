/*
 * A LitePal row for one finished workout. Every field is set separately, and every field except
 * mode has a getter.
 */
package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One workout result (from the band or the phone), keyed by start time and bracelet SN.
 */
public class SportsResultItem extends DataSupport {

    /**
     * LitePal manages id, and it has no accessor here.
     */
    private long id;
    private String sn;
    private int averageHeartRate;
    /**
     * averagePace is an int while averageSpeed is a float, so the pace keeps no fraction.
     */
    private int averagePace;
    private float averageSpeed;
    private int calorie;
    private int distance;
    /**
     * startTime and endTime are longs, unlike the int fields minit and sportMinit.
     */
    private long endTime;
    private int maxHeartRate;
    private int minit;
    /**
     * mode has only a setter, so it is saved with the row but can be read back only through a
     * query.
     */
    private int mode;
    private int sportMinit;
    private long startTime;
    private int stepNum;
    /**
     * latlon holds the route as a single string.
     */
    private String latlon;

    public String getSn() {
        return sn;
    }

    public int getAverageHeartRate() {
        return averageHeartRate;
    }

    public int getAveragePace() {
        return averagePace;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getDistance() {
        return distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getMinit() {
        return minit;
    }

    public int getSportMinit() {
        return sportMinit;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStepNum() {
        return stepNum;
    }

    public String getLatlon() {
        return latlon;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setAveragePace(int averagePace) {
        this.averagePace = averagePace;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setMinit(int minit) {
        this.minit = minit;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSportMinit(int sportMinit) {
        this.sportMinit = sportMinit;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public void setLatlon(String latlon) {
        this.latlon = latlon;
    }
}
