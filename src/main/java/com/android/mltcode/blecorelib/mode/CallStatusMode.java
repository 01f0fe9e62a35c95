package com.android.mltcode.blecorelib.mode;

/** Call action: the ordinal is the 0x83 payload and the 0x83 state byte. */
public enum CallStatusMode {
    ANSWER, HANGUP
}
