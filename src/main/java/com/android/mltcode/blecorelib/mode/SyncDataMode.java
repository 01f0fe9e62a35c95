package com.android.mltcode.blecorelib.mode;

/** Real-time data to sync (0x20): the ordinal, ALL as 255. */
public enum SyncDataMode {
    CLOSE, SLEEP, HEARTRATE, BLOODPRESSURE, ALL
}
