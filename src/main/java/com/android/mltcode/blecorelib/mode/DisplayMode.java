package com.android.mltcode.blecorelib.mode;

/** The band's display pages, in the bit order of the 0x0C mask (16 bits). */
public enum DisplayMode {
    TIME, STEP, DISTANCE, CALORIE, HEART_RATE, BLOOD_PRESSURE, BLOOD_OXYGEN, SLEEP,
    MESSAGE, WEATHER, MUSIC, SPORTS, STOPWATCH, FIND_PHONE, SETTINGS, MORE
}
