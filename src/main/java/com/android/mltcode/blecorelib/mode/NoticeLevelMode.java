package com.android.mltcode.blecorelib.mode;

/** Vibration level: the ordinal is the 0x07 payload. */
public enum NoticeLevelMode {
    LOW, MIDDLE, HIGH
}
