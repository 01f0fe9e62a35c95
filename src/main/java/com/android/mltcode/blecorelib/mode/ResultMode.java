package com.android.mltcode.blecorelib.mode;

/** Bind result byte of the 0x61 reply (0 = success). */
public enum ResultMode {
    SUCCESS, FAIL, WAIT
}
