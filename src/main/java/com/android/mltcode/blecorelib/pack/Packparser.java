/*
 * Wraps one byte array with a single cursor that reads and writes share. Each read or write works
 * on the bytes at the cursor and then moves it on, so calls must follow the packet's field order.
 * Multi-byte values are built from single-byte calls, low byte first; for example,
 * writeIntLH(0x12345678) writes 78 56 34 12.
 */
package com.android.mltcode.blecorelib.pack;

/** Reads and writes a byte array from a cursor; multi-byte values are little-endian ("LH"). */
public class Packparser {
    private final byte[] data;
    private int position;

    public Packparser(byte[] data) {
        // A null input becomes an empty array, so hasNext is false at once and any write throws
        // ArrayIndexOutOfBoundsException.
        this.data = data == null ? new byte[0] : data;
    }

    public void skip(int count) {
        // There is no bounds check here: the cursor may pass the end, and the next read or write
        // then throws.
        position += count;
    }

    public boolean hasNext() {
        return position < data.length;
    }

    public boolean hasNextLength(int length) {
        return position + length <= data.length;
    }

    public void writeByte(byte value) {
        data[position++] = value;
    }

    public void writeShortLH(short value) {
        writeByte((byte) value);
        writeByte((byte) (value >> 8));
    }

    public void writeIntLH(int value) {
        writeShortLH((short) value);
        writeShortLH((short) (value >> 16));
    }

    /** Sets bit {@code bit} of the current byte when value is non-zero; moves on when advance. */
    public void writeBit8(byte value, int bit, boolean advance) {
        // The bit is ORed in, so bits already set stay set, and a zero value leaves the byte
        // unchanged.
        if (value != 0) data[position] |= (byte) (1 << bit);
        if (advance) position++;
    }

    public byte readByte() {
        return data[position++];
    }

    public int readByteToInt() {
        return readByte() & 0xff;
    }

    public short readShortLH() {
        return (short) readShortLHToInt();
    }

    public int readShortLHToInt() {
        // Java evaluates left to right, so the first byte read is the low one; bytes 34 12 give
        // 0x1234.
        return readByteToInt() | readByteToInt() << 8;
    }

    public int readIntLH() {
        return readShortLHToInt() | readShortLHToInt() << 16;
    }

    public long readIntLHToLong() {
        // The 32-bit mask makes values above 0x7FFFFFFF come back positive instead of
        // sign-extended.
        return readIntLH() & 0xffffffffL;
    }
}
