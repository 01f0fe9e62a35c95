package com.android.mltcode.blecorelib.mode;

/** Workout state: the ordinal is the second byte of 0x17. */
public enum SportsState {
    START, PAUSE, STOP
}
