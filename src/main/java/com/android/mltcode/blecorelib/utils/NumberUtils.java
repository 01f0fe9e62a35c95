package com.android.mltcode.blecorelib.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /** a / b with {@code scale} decimals, rounded by {@code mode}. */
    public static float DivideToFloat(String a, String b, int scale, RoundingMode mode) {
        return new BigDecimal(a).divide(new BigDecimal(b), scale, mode).floatValue();
    }
}
