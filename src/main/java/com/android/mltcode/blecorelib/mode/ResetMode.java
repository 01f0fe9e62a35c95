package com.android.mltcode.blecorelib.mode;

/** Reset kind: the ordinal is the 0x09 payload. */
public enum ResetMode {
    FACTORY
}
