package com.lanvofen.commcenter.utils;

/**
 * Packed BCD: two digits per byte, high nibble first (hex letters give 10 to 15, anything else
 * 0). An odd number of digits gets a leading 0; the result is right-aligned in len bytes, padded
 * with zero bytes in front or cut from the front.
 */
public class BCDUtil {

    public static byte[] str2Bcd(String text, int len) {
        String digits = text == null ? "" : text;
        if (digits.length() % 2 != 0) digits = "0" + digits;
        byte[] packed = new byte[digits.length() / 2];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = (byte) ((nibble(digits.charAt(2 * i)) << 4) | nibble(digits.charAt(2 * i + 1)));
        }
        byte[] out = new byte[len];
        int n = Math.min(len, packed.length);
        System.arraycopy(packed, packed.length - n, out, len - n, n);
        return out;
    }

    private static int nibble(char c) {
        int v = Character.digit(c, 16);
        return v < 0 ? 0 : v;
    }
}
