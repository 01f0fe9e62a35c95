/*
 * Serialises values into a growable byte buffer for an outgoing packet, using the inherited mData
 * array and the mCursor write position. Each typed write first calls hasData, which enlarges mData
 * when needed. It then hands the byte layout to DataOperator_BigEndian or
 * DataOperator_LittleEndian and advances the cursor only if that put succeeds. The string writers
 * add a 2-byte count before the text and a zero terminator after it. The Calendar and
 * "year-month-day" writers emit fixed 6- and 7-byte date layouts. getSize reports the bytes
 * written so far, which is the packet length.
 */
package com.lanvofen.commcenter.dataOperator;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class SendPacketOper extends DataPacket {
    /**
     * Keeps the starting capacity; m_nMaxPacketSize tracks the current length of mData as it
     * grows.
     */
    private int SN_MAX_BUFFERSIZE = 1024;
    private int m_nMaxPacketSize = 0;

    /**
     * nMaxSize is only the starting capacity. A size of 0 still works because hasData grows the
     * buffer on the first write, while a negative size makes the array allocation throw.
     */
    public SendPacketOper(int nMaxSize) {
        SN_MAX_BUFFERSIZE = nMaxSize;

        mData = new byte[SN_MAX_BUFFERSIZE];
        mCursor = 0;
        m_nMaxPacketSize = SN_MAX_BUFFERSIZE;
    }

    /**
     * Grows mData to exactly mCursor + size when the request does not fit, copying the old bytes
     * across. For example, with capacity 1024, cursor 1020 and size 8, emptySize is 4 and the new
     * capacity is 1028. It returns true in every case.
     */
    public boolean hasData(int size) {
        if (size > m_nMaxPacketSize - mCursor) {
            int emptySize = size - m_nMaxPacketSize + mCursor;
            byte[] oldData = mData;
            m_nMaxPacketSize = m_nMaxPacketSize + emptySize;
            mData = new byte[m_nMaxPacketSize];
            System.arraycopy(oldData, 0, mData, 0, oldData.length);
        }
        return true;
    }

    /**
     * mCursor is both the next write offset and the number of bytes written, so it doubles as the
     * packet length.
     */
    public int getSize() {
        return mCursor;
    }

    /**
     * Writes a 2-byte count through write(short), then the UTF-16LE bytes, then a 2-byte zero
     * terminator; the count is in 16-bit units and includes the terminator. For "AB": 4 text
     * bytes, count (4+2)/2 = 3, 8 bytes written in all. Text beyond maxSize - 2 bytes is cut off.
     */
    public boolean writeWchar(String str, int maxSize) {
        if (str == null) {
            return false;
        }
        byte[] bufData = null;
        int nSize = 0;
        try {
            bufData = str.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        if (bufData == null) {
            return false;
        }
        nSize = bufData.length;
        if (nSize > (maxSize - 2)) {
            nSize = maxSize - 2;
        }

        if (!hasData(nSize + 4)) {
            return false;
        }

        write((short) ((nSize + 2) / 2));

        try {
            System.arraycopy(bufData, 0, mData, mCursor, nSize);
        } catch (Exception ex) {
            return false;
        }
        mCursor += nSize;

        write((short) 0);
        return true;
    }

    /**
     * Same layout as writeWchar but encoded in GBK with a 1-byte terminator, and the count is in
     * bytes including it. "abc" gives count 4 and 6 bytes written; text beyond maxSize - 1 bytes
     * is cut off.
     */
    public boolean writeChar(String str, int maxSize) {
        if (str == null) {
            return false;
        }
        byte[] bufData = null;
        int nSize = 0;
        try {
            bufData = str.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        if (bufData == null) {
            return false;
        }
        nSize = bufData.length;
        if (nSize > (maxSize - 1)) {
            nSize = maxSize - 1;
        }
        if (!hasData(nSize + 3)) {
            return false;
        }

        write((short) (nSize + 1));
        try {
            System.arraycopy(bufData, 0, mData, mCursor, nSize);
        } catch (Exception ex) {
            return false;
        }
        mCursor += nSize;

        write((byte) 0);
        return true;
    }

    /**
     * Each fixed-size write follows this pattern: reserve space, let the put helper store the
     * value at mCursor, and advance the cursor by the value's width only when the helper reports
     * success.
     */
    public boolean write(byte value) {

        if (hasData(1)) {
            if (DataOperator_BigEndian.putByte(mData, mCursor, value)) {
                mCursor += 1;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    public boolean write(short value) {

        if (hasData(2)) {
            if (DataOperator_BigEndian.putShort(mData, mCursor, value)) {
                mCursor += 2;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same as write(short), but the two bytes are laid out by DataOperator_LittleEndian instead of
     * DataOperator_BigEndian.
     */
    public boolean writeByLittle(short value) {
        if (hasData(2)) {
            if (DataOperator_LittleEndian.putShort(mData, mCursor, value)) {
                mCursor += 2;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean write(int value) {

        if (hasData(4)) {
            if (DataOperator_BigEndian.putInt(mData, mCursor, value)) {
                mCursor += 4;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean write(long value) {

        if (hasData(8)) {
            if (DataOperator_BigEndian.putLong(mData, mCursor, value)) {
                mCursor += 8;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean write(float value) {
        if (hasData(4)) {
            if (DataOperator_BigEndian.putFloat(mData, mCursor, value)) {
                mCursor += 4;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean write(double value) {

        if (hasData(8)) {
            if (DataOperator_BigEndian.putDouble(mData, mCursor, value)) {
                mCursor += 8;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Writes six single bytes: year, month, day, hour, minute and second. Calendar.MONTH counts
     * from 0, hence the + 1. A null value throws NullPointerException.
     */
    public boolean write(Calendar value) {

        if (hasData(6)) {

            // A year of more than two digits keeps every digit after the first two, so 2024
            // becomes 24. If those digits exceed 127, as with some five-digit years, Byte.valueOf
            // throws NumberFormatException.
            if (String.valueOf(value.get(Calendar.YEAR)).length() > 2) {
                write(Byte.valueOf(String.valueOf(value.get(Calendar.YEAR)).substring(2)).byteValue());

            } else {
                write((byte) value.get(Calendar.YEAR));
            }
            write((byte) (value.get(Calendar.MONTH) + 1));
            write((byte) value.get(Calendar.DAY_OF_MONTH));
            write((byte) value.get(Calendar.HOUR_OF_DAY));
            write((byte) value.get(Calendar.MINUTE));
            write((byte) value.get(Calendar.SECOND));

            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the first len bytes of value in one block. If len exceeds value.length, arraycopy
     * throws, the method returns false and the cursor stays where it was.
     */
    public boolean writePacket(byte[] value, int len) {
        if (value == null) {
            return false;
        }
        if (hasData(len)) {
            try {
                System.arraycopy(value, 0, mData, mCursor, len);
            } catch (Exception ex) {
                return false;
            }
            mCursor += len;
            return true;
        }
        return false;
    }

    // 写一个数组的数据
    public boolean write(byte[] value) {

        // A null array throws NullPointerException here; otherwise each byte goes through
        // write(byte).
        if (hasData(value.length)) {
            for (int i = 0; i < value.length; i++) {
                write(value[i]);
            }
            return true;
        }
        return false;
    }

    // 将 "年-月-日" 格式的日期写成 7 字节
    public boolean write(String str) {

        int year = 0;
        int month = 0;
        int day = 0;
        // For "2024-05-09" this writes a 2-byte year 2024, then bytes 5 and 9, then three zero
        // bytes. A null string writes 7 zero bytes. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        if (str != null) {
            String[] array = str.split("-");
            year = Integer.parseInt(array[0]);
            month = Integer.parseInt(array[1]);
            day = Integer.parseInt(array[2]);
        }

        if (hasData(7)) {
            write((short) year);
            write((byte) month);
            write((byte) day);
            write((byte) 0);
            write((byte) 0);
            write((byte) 0);
            return true;
        }
        return false;
    }

}
