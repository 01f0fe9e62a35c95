package com.android.mltcode.blecorelib.mode;

/** Progress of a firmware or UI transfer. */
public enum OtaMode {
    START, PROGRESS, FINISH, REJECT, ERROR
}
