package com.android.mltcode.blecorelib.bean;

import com.google.gson.annotations.SerializedName;

/** One forecast day of the weather server's "content" list. */
public class WeatherBean {
    @SerializedName("wthType")
    public String weather;
    @SerializedName("minTemp")
    public String low;
    @SerializedName("maxTemp")
    public String high;
    public String date;
}
