package com.android.mltcode.blecorelib.mode;

/** A switch: OFF = 0, ON = 1 on the wire. */
public enum SwithMode {
    OFF, ON
}
