package com.android.mltcode.blecorelib.mode;

/** Whether a display page can be shown: the ordinal is its bit in the 0x0C mask. */
public enum DisplayAbleMode {
    DISABLE, ENABLE
}
