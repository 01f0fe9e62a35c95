package com.android.mltcode.blecorelib.mode;

/** Workout type: ordinal + 1 on the wire (0x17, 0x2E), the ordinal in 0x22 and in the database. */
public enum SportsMode {
    WALK, RUNNING, RIDING, BADMINTON, BASKETBALL, MOUNTAINEERING, SKIPPING_ROPE, TABLE_TENNIS_BALL,
    YOGA, TREADMILL, TENNIS, FITNESS, SPINNING_BIKE
}
