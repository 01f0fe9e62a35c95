/*
 * Carries one temperature reading with its date text, hour-and-minute value and timestamp, and
 * passes it across Parcel boundaries. writeToParcel and the Parcel constructor handle the four
 * fields in one fixed order (string, int, float, long), and CREATOR relies on that order to
 * rebuild the object.
 */
package com.android.mltcode.blecorelib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TemperatureBean implements Parcelable {
    private String date;
    private int hourMinutes;
    private float temperature;
    private long timestamps; //< 时间戳

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHourMinutes() {
        return hourMinutes;
    }

    public void setHourMinutes(int hourMinutes) {
        this.hourMinutes = hourMinutes;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public long getTimestamps() { return timestamps; }

    public void setTimestamps(long timestamps) { this.timestamps = timestamps; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order on one side only would make the reader take the float and long from
        // the wrong positions.
        dest.writeString(this.date);
        dest.writeInt(this.hourMinutes);
        dest.writeFloat(this.temperature);
        dest.writeLong(this.timestamps);
    }

    /**
     * Fields start as null and zeros until the setters run.
     */
    public TemperatureBean() {
    }

    protected TemperatureBean(Parcel in) {
        this.date = in.readString();
        this.hourMinutes = in.readInt();
        this.temperature = in.readFloat();
        this.timestamps = in.readLong();
    }

    /**
     * Required by Parcelable. createFromParcel calls the protected constructor, which reads the
     * fields back in write order.
     */
    public static final Parcelable.Creator<TemperatureBean> CREATOR = new Parcelable.Creator<TemperatureBean>() {
        @Override
        public TemperatureBean createFromParcel(Parcel source) {
            return new TemperatureBean(source);
        }

        @Override
        public TemperatureBean[] newArray(int size) {
            return new TemperatureBean[size];
        }
    };
}
