package com.android.mltcode.blecorelib.mode;

/** The band's time page styles, in the bit order of the 0x0D mask (7 bits). */
public enum TimeStyleMode {
    STYLE_1, STYLE_2, STYLE_3, STYLE_4, STYLE_5, STYLE_6, STYLE_7
}
