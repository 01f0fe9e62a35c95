/*
 * Every put method goes through putBytes, which checks the bounds once and writes nothing when the
 * value does not fit. float and double go in as their IEEE bit patterns.
 */
package com.lanvofen.commcenter.dataOperator;

/** Puts values into a byte array at an offset, high byte first; false if they do not fit. */
public class DataOperator_BigEndian {

    public static boolean putByte(byte[] data, int offset, byte value) {
        return putBytes(data, offset, value, 1);
    }

    public static boolean putShort(byte[] data, int offset, short value) {
        return putBytes(data, offset, value, 2);
    }

    public static boolean putInt(byte[] data, int offset, int value) {
        return putBytes(data, offset, value, 4);
    }

    public static boolean putLong(byte[] data, int offset, long value) {
        return putBytes(data, offset, value, 8);
    }

    public static boolean putFloat(byte[] data, int offset, float value) {
        return putInt(data, offset, Float.floatToIntBits(value));
    }

    public static boolean putDouble(byte[] data, int offset, double value) {
        return putLong(data, offset, Double.doubleToLongBits(value));
    }

    private static boolean putBytes(byte[] data, int offset, long value, int size) {
        if (data == null || offset < 0 || offset + size > data.length) return false;
        for (int i = 0; i < size; i++) {
            // putShort(data, 0, (short) 0x1234) shifts by 8 and then by 0, writing 0x12 and then
            // 0x34. Negative values are sign-extended to long first, but only their low bytes are
            // kept.
            data[offset + i] = (byte) (value >> (8 * (size - 1 - i)));
        }
        return true;
    }
}
