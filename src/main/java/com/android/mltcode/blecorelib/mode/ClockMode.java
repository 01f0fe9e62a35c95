package com.android.mltcode.blecorelib.mode;

/** Alarm type: the ordinal is the type byte of 0x03/0x0F. */
public enum ClockMode {
    GENERAL, DRINK
}
