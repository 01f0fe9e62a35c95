package com.lanvano.health.android.protocol;

/**
 * The model codes of the upload records; each is written as a 2-byte type ahead of its data.
 */
public class ModelCode {

    public static final short STEP = 0x01;
    public static final short SLEEP = 0x02;
    public static final short HEART_RATE = 0x03;
    public static final short BLOOD_PRESSURE = 0x04;
    public static final short BLOOD_OXYGEN = 0x05;
    public static final short SPORTS_OVER_DATA = 0x06;
    public static final short SPORTS_RESULT = 0x07;

    /** The wire type of a stored model code. */
    public static Short getInstance(Integer code) {
        if (code == null || code < STEP || code > SPORTS_RESULT) {
            throw new IllegalArgumentException("unknown model code " + code);
        }
        return code.shortValue();
    }
}
