package com.android.mltcode.blecorelib.bean;

/** Bits of the 0x2D request: which workout records the band should send. */
public class SportResultState {
    public static final int SPORTS_RESULT_DATA = 0x01;    //< 0x2E results
    public static final int SPORTS_HEART_DATA = 0x02;     //< 0x2F heart rates
    public static final int SPORTS_GONGZHI_SPEED = 0x04;  //< 0x31 paces
}
