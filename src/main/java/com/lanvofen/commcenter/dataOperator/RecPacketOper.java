package com.lanvofen.commcenter.dataOperator;

import java.nio.charset.StandardCharsets;

/**
 * Reads a received packet in the big-endian order SendPacketOper writes; mCursor is the next read
 * offset.
 */
public class RecPacketOper extends DataPacket {

    private final int mLength;

    public RecPacketOper(byte[] data, int len) {
        mData = data;
        mLength = Math.min(len, data.length);
        mCursor = 0;
    }

    public boolean hasNextLength(int len) {
        return mCursor + len <= mLength;
    }

    /** Copies the next len bytes into dst. */
    public boolean readPacket(byte[] dst, int len) {
        if (!hasNextLength(len)) return false;
        System.arraycopy(mData, mCursor, dst, 0, len);
        mCursor += len;
        return true;
    }

    public short readShort() {
        if (!hasNextLength(2)) return 0;
        short value = (short) (((mData[mCursor] & 0xFF) << 8) | (mData[mCursor + 1] & 0xFF));
        mCursor += 2;
        return value;
    }

    /** A UTF-8 string: its length in bytes (a short), then the bytes. */
    public boolean readSpecialStrW_utf8(StringBuffer out) {
        int len = readShort() & 0xFFFF;
        if (!hasNextLength(len)) return false;
        out.append(new String(mData, mCursor, len, StandardCharsets.UTF_8));
        mCursor += len;
        return true;
    }
}
