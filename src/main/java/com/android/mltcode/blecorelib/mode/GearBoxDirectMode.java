package com.android.mltcode.blecorelib.mode;

/** Gear box direction: the ordinal is the first byte of 0x11. */
public enum GearBoxDirectMode {
    UP, DOWN
}
