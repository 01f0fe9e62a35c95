package com.android.mltcode.blecorelib.mode;

/** Music key pressed on the band (0x82 byte). */
public enum MusicControlMode {
    PLAY_OR_PAUSE, NEXT, PREVIOUS, VOLUME_ADD, VOLUME_SUB
}
