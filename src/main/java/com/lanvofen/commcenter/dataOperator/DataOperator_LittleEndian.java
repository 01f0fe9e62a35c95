package com.lanvofen.commcenter.dataOperator;

/** Puts values into a byte array at an offset, low byte first; false if they do not fit. */
public class DataOperator_LittleEndian {

    public static boolean putShort(byte[] data, int offset, short value) {
        if (data == null || offset < 0 || offset + 2 > data.length) return false;
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        return true;
    }
}
