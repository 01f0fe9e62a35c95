package com.android.mltcode.blecorelib.mode;

/** Sleep state byte of the 0x23 data. */
public enum SleepMode {
    WAKE, LIGHT, DEEP
}
