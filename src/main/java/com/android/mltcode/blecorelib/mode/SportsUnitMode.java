package com.android.mltcode.blecorelib.mode;

/** Unit system: the ordinal is the 0x13 payload. */
public enum SportsUnitMode {
    METRIC, IMPERIAL
}
