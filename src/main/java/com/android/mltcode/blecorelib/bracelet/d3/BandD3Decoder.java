package com.android.mltcode.blecorelib.bracelet.d3;

import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.imp.Device;
import com.android.mltcode.blecorelib.imp.IDecoder;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.Arrays;

/**
 * Joins notifications into frames [0x9E, checksum, flags, cmd, lenLo, lenHi, data...] (a frame
 * longer than one notification comes in 20-byte pieces), checks the sum of bytes 2.. against byte
 * 1 and hands the frame to the parser. Flag bit 7 asks for an ACK.
 */
public class BandD3Decoder implements IDecoder {
    private static final String TAG = "BandD3Decoder";
    private final BandD3Parser parser;
    private byte[] frame;
    private int filled;

    public BandD3Decoder(BandD3Parser parser) {
        this.parser = parser;
    }

    @Override
    public void decode(int length, byte[] data, CmdHandler handler) {
        if (frame == null) {
            if (length < 6 || data[0] != (byte) 0x9E) {
                DebugLogger.e(TAG, "not a frame start: " + Device.debug(data));
                return;
            }
            frame = new byte[6 + ((data[4] & 0xff) | (data[5] & 0xff) << 8)];
            filled = 0;
        }
        int count = Math.min(length, frame.length - filled);
        System.arraycopy(data, 0, frame, filled, count);
        filled += count;
        if (filled < frame.length) return;

        byte[] whole = frame;
        frame = null;
        int sum = 0;
        for (int i = 2; i < whole.length; i++) sum += whole[i];
        if ((byte) sum != whole[1]) {
            DebugLogger.e(TAG, "checksum error: " + Device.debug(whole));
            return;
        }
        byte requestAck = (byte) ((whole[2] >> 7) & 0x01);
        parser.setCallbacks(handler);
        parser.paserResponse(new CmdBean(whole[3], requestAck, Arrays.copyOfRange(whole, 6, whole.length)));
    }
}
