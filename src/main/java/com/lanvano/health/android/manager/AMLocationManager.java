/*
 * Holds one shared location manager along with static fields for latitude, longitude and city,
 * which other code reads directly, without the instance. getInstance creates the instance on its
 * first call and keeps the Context from that call.
 */
package com.lanvano.health.android.manager;

import android.content.Context;

import com.android.mltcode.blecorelib.utils.DebugLogger;

public class AMLocationManager {
    private static AMLocationManager instance;
    /** -1 until a fix arrives: the map screens read -1 as "no location" */
    public static double googlelat = -1;
    public static double googlelong = -1;
    /**
     * This pair starts at 0, unlike the google pair, which starts at -1.
     */
    public static double gdlat = 0;
    public static double gdlong = 0;
    private int locationfailCount = 0;
    public static String city ;
    Context context;


    private AMLocationManager(Context context) {
        this.context = context;
    }

    public static AMLocationManager getInstance(Context context) {
        if (instance == null) {
            // Later calls return this instance and ignore the Context they pass.
            instance = new AMLocationManager(context);
        }
        return instance;
    }

    public void initLocation() {
    }

    public void startLocation() {
        DebugLogger.d("LocationTest", "startLocation");
    }

    public void stopLocation() {
    }

    public void destroyLocation() {
    }

}
