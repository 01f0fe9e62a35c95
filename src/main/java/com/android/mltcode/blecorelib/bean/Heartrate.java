/*
 * Plain holder for one heart-rate sample, with a short text form for logs.
 */
package com.android.mltcode.blecorelib.bean;

/** One heart-rate sample: date, minute of the day, beats per minute. */
public class Heartrate {
    private String date;
    private int timestamps;
    private int heartrate;

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public int getTimestamps() { return timestamps; }

    public void setTimestamps(int timestamps) { this.timestamps = timestamps; }

    public int getHeartrate() { return heartrate; }

    public void setHeartrate(int heartrate) { this.heartrate = heartrate; }

    /**
     * Prints the three fields inside braces, separated by spaces and without names. For example, a
     * 07:00 sample of 72 bpm with date d gives Heartrate{d 420 72}.
     */
    @Override
    public String toString() {
        return "Heartrate{" + date + " " + timestamps + " " + heartrate + "}";
    }
}
