package com.lanvano.health.android.protocol;

import android.content.Context;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.BCDUtil;
import com.lanvofen.commcenter.utils.ContextUtil;

import java.util.List;

/**
 * Frames of the data-server socket: a HEADER_SIZE-byte header (command, body length, packet
 * count, packet index, then the phone's id as 8 BCD bytes), followed by the body.
 */
public abstract class Protocols {

    public static final int HEADER_SIZE = 16;

    protected Context mContext;

    public Protocols(Context context) {
        mContext = context;
    }

    public abstract byte[] makeLoginPacket();

    public abstract List<ReciveMsg> decodeRecivePacket(byte[] data);

    public byte[] createHeader(short cmd, short bodyLen, byte[] deviceId) {
        return createHeader(cmd, bodyLen, (short) 1, (short) 0, deviceId);
    }

    public byte[] createHeader(short cmd, short bodyLen, short count, short index, byte[] deviceId) {
        SendPacketOper oper = new SendPacketOper(HEADER_SIZE);
        oper.write(cmd);
        oper.write(bodyLen);
        oper.write(count);
        oper.write(index);
        oper.write(deviceId);
        return oper.getData();
    }

    public byte[] createPacket(byte[] header, byte[] body) {
        byte[] packet = new byte[header.length + body.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(body, 0, packet, header.length, body.length);
        return packet;
    }

    /** The phone's id as 8 BCD bytes. */
    public byte[] getDeviceIdentfy() {
        return BCDUtil.str2Bcd(ContextUtil.getDeviceId(mContext), 8);
    }
}
