package com.lanvofen.commcenter.dataOperator;

/**
 * A packet buffer: mData holds the bytes, mCursor is the read or write position.
 */
public class DataPacket {

    protected byte[] mData;
    protected int mCursor;

    /** The bytes written so far. */
    public byte[] getData() {
        byte[] data = new byte[mCursor];
        System.arraycopy(mData, 0, data, 0, mCursor);
        return data;
    }
}
