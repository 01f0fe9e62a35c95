package com.android.mltcode.blecorelib.mode;

/** Battery state byte of the 0x27 reply (values()[state]). */
public enum BatteryMode {
    NORMAL, CHARGING, FULL, LOW
}
