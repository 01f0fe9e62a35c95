/*
 * Plain holder for one set of live workout values, filled by its setters with no checks. timestamp
 * is a long, the counts are ints, speed is a float and peiSpeed is a short.
 */
package com.android.mltcode.blecorelib.bean;

/** Live values of a running workout (0x18). */
public class SprotProcessBean {
    private long timestamp;
    private int duration;
    private int distance;
    private int calorie;
    private int heartRate;
    private float speed;
    private short peiSpeed;

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public int getDistance() { return distance; }

    public void setDistance(int distance) { this.distance = distance; }

    public int getCalorie() { return calorie; }

    public void setCalorie(int calorie) { this.calorie = calorie; }

    public int getHeartRate() { return heartRate; }

    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public short getPeiSpeed() { return peiSpeed; }

    public void setPeiSpeed(short peiSpeed) { this.peiSpeed = peiSpeed; }

    /**
     * Labels timestamp as time= and peiSpeed as pace=, so a log line uses different names from the
     * getters, for example SprotProcessBean{time=t duration=60 distance=150 calorie=8
     * heartRate=110 speed=9.0 pace=400}.
     */
    @Override
    public String toString() {
        return "SprotProcessBean{time=" + timestamp + " duration=" + duration + " distance=" + distance + " calorie="
                + calorie + " heartRate=" + heartRate + " speed=" + speed + " pace=" + peiSpeed + "}";
    }
}
