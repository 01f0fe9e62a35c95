package com.android.mltcode.blecorelib.mode;

/** Sex: the ordinal is the first byte of 0x00. */
public enum SexMode {
    MALE, FEMALE
}
