package com.android.mltcode.blecorelib.mode;

/** Sync event of the 0x21 notice (1 = finished). */
public enum SyncStatusMode {
    START, FINISH
}
