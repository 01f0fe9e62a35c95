package com.android.mltcode.blecorelib.mode;

/** Camera mode: the ordinal is the 0x81 payload. */
public enum TakePhotoMode {
    IN, OUT
}
