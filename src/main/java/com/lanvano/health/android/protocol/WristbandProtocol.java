/*
 * Builds the packets sent to the data server and reads the ones it pushes back. makeLoginPacket
 * frames the app's version text under type 0x1100. makeDataPackets groups stored rows into chunks
 * sized against MAX_SIZE with subPacket. makeSubPacket then frames each chunk under type 0x1102
 * with its index and the chunk count, keeping the chunk map in mapLists so answers can be matched
 * to rows. decodeRecivePacket turns a pushed packet into a list holding one OfflineMsg, or an
 * empty list.
 */
package com.lanvano.health.android.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.protocol.msg.OfflineMsg;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.Increaser;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.BCDUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WristbandProtocol extends Protocols {

    private static final String TAG = "EnergycarsProtocols";

    /**
     * Of the flags read by decodeRecivePacket, only this one becomes a message, an OfflineMsg.
     */
    static final short FLAG_OFFLINE = (short) 0xCC01;
    static final short FLAG_CHAT    = (short) 0x1001;    //云端聊天

    /**
     * Byte budget per data packet, checked in subPacket against the row bytes plus 20 fixed bytes.
     */
    private static final int MAX_SIZE = 1000;

    /**
     * Chunks of the last makeSubPacket call, keyed by index; DataUploader reads it to find which
     * rows an answer covers. It stays null until a call gets past the SN checks.
     */
    public HashMap<Short, _SubPacket> mapLists;

    public WristbandProtocol(Context context) {
        super(context);
    }

    @Override
    public byte[] makeLoginPacket() {
        byte[] bytesWX = getVersionDesBytes();
        // The buffer is sized 10 bytes beyond the version text, which goes in behind its byte
        // length written as a short.
        SendPacketOper sendPacketOper = new SendPacketOper(10 + bytesWX.length);
        sendPacketOper.write(Calendar.getInstance());
        sendPacketOper.write(Increaser.increase_login());
        sendPacketOper.write((short) bytesWX.length);
        sendPacketOper.write(bytesWX);
        byte[] bytes = sendPacketOper.getData();
        return createPacket(createHeader((short) 0x1100, (short) bytes.length, getDeviceIdentfy()), bytes);
    }

    /**
     * 获取app 版本号描述
     */
    private byte[] getVersionDesBytes() {
        String pName = mContext.getPackageName();
        // Falls back to the text unknow when the package lookup fails.
        String versionName = "unknow";
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(pName, 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        byte[] bytes = null;
        try {
            // GBK bytes, so the length short in the login packet counts bytes, not characters; if
            // the encoding is missing the result is an empty array, not null.
            bytes = versionName.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (bytes == null) bytes = new byte[0];
        return bytes;
    }

    /**
     * Returns null for a null or empty list, and makeSubPacket can return null as well, so callers
     * must check before sending.
     */
    public List<byte[]> makeDataPackets(List<ProtocolModelItem> protocolModelItems) {
        if (protocolModelItems == null || protocolModelItems.isEmpty()) {
            return null;
        }
        HashMap<Short, _SubPacket> map = subPacket(protocolModelItems);
        return makeSubPacket(map);
    }

    /**
     * Groups the rows, in list order, into chunks keyed 0, 1, 2 and so on; each row costs its data
     * plus a 2-byte code, each chunk 20 fixed bytes, the 4 and 10 of them matching the int member
     * id and the BCD device id written by makeSubPacket.
     */
    private HashMap<Short, _SubPacket> subPacket(List<ProtocolModelItem> list) {
        HashMap<Short, _SubPacket> hashMap = new HashMap<>();   //键值拆包
        List<ProtocolModelItem> subList = new ArrayList<ProtocolModelItem>();
        short listIndex = 0;
        int length = 0;
        int tempLength = 0;
        for (ProtocolModelItem items : list) {
            length += 2;
            int itemLength = items.getData().length;
            tempLength += itemLength;
            // With data of 300, 300 and 400 bytes, the third row gives 1000 + 6 + 20 = 1026 >
            // 1000, so chunk 0 is closed with 600 data bytes, 4 code bytes and 20 fixed bytes, 624
            // in all.
            if (tempLength + length + 6 + 4 + 10 > MAX_SIZE) {//最大长度包含包头
                _SubPacket subPacket = new _SubPacket();
                // Takes back the row that overflowed: its data and its 2 code bytes leave the
                // total.
                subPacket.length = tempLength - itemLength + length - 2 + 6 + 4 + 10;   //这里加入2字节的 short 表示类型
                subPacket.lists.addAll(subList);
                hashMap.put(listIndex, subPacket);
                subList.clear();
                // The item that did not fit starts the next chunk with its 2-byte code.
                length = 2;
                tempLength = itemLength;
                listIndex++;
            }

            // The row is added after the check, so it opens the new chunk; in the example chunk 1
            // ends as 400 + 2 + 20 = 422.
            subList.add(items);
        }
        // Closes the last, partly filled chunk; for an empty list nothing is added and the map
        // stays empty.
        if (!subList.isEmpty()) {
            _SubPacket subPacket = new _SubPacket();
            subPacket.length = tempLength + length + 6 + 4 + 10;
            subPacket.lists.addAll(subList);
            hashMap.put(listIndex, subPacket);
            subList.clear();
        }
        return hashMap;
    }

    private List<byte[]> makeSubPacket(HashMap<Short, _SubPacket> map) {
        if (map == null || map.isEmpty() || TextUtils.isEmpty(getBraceletSN())) {
            return null;
        }

        // getBraceletSN falls back to the stored MAC, so equality means no SN other than the MAC
        // is known for the band, and nothing is sent.
        if (Settings.bracelet().getString("key_latst_connected_mac","").equals(getBraceletSN())){
            return null;
        }

        // Kept before framing, so answers to these packets can be matched to their chunk by index.
        this.mapLists = map;
        List<byte[]> byteDatas = new ArrayList<>();
        // Every packet's header carries the chunk count and its own index, since a HashMap does
        // not iterate in key order.
        short countLength = (short) map.size();
        Iterator<Map.Entry<Short, _SubPacket>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Short, _SubPacket> entry = iterator.next();
            short index = entry.getKey();
            _SubPacket subPacket = entry.getValue();
            int length = subPacket.length;
            List<ProtocolModelItem> subList = subPacket.lists;
            // Sized by the length computed in subPacket.
            SendPacketOper sendPacketOper = new SendPacketOper(length);
            sendPacketOper.write(Calendar.getInstance());
            // A missing or non-numeric user id is sent as 0.
            int memberId = 0;
            try {
                memberId = Integer.parseInt(UserBean.getInstance().userid);
            } catch (Exception e) {
            }
            sendPacketOper.write(memberId);
            // The SN is packed as BCD into 10 bytes.
            sendPacketOper.write(BCDUtil.str2Bcd(getBraceletSN(), 10));   //deviceId
            for (ProtocolModelItem item : subList) {
                // Each row's code goes through ModelCode to the 2-byte type written ahead of its
                // data.
                sendPacketOper.write(ModelCode.getInstance(Integer.valueOf(item.getCode())).shortValue());
                sendPacketOper.write(item.getData());
            }
            byte[] bytes = sendPacketOper.getData();
            byteDatas.add(createPacket(createHeader((short) 0x1102, (short) bytes.length, countLength, index, getDeviceIdentfy()), bytes));
        }
        return byteDatas;
    }

    /**
     * Static, so callers need no instance; returns the SN the user profile records for the last
     * connected MAC, else that MAC, or an empty string when none is stored.
     */
    public static String getBraceletSN() {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");

        String sn = UserBean.getInstance().getBandDeviceSN(mac);
        DebugLogger.d(TAG, "sn=" + sn);
        if (!TextUtils.isEmpty(sn)) {
            mac = sn;
        }
        return mac;
    }

    /**
     * One chunk: its rows and the byte length budgeted for its body.
     */
    public class _SubPacket {
        public int length;
        public List<ProtocolModelItem> lists = new ArrayList<ProtocolModelItem>();
    }

    @Override
    public List<ReciveMsg> decodeRecivePacket(byte[] data) {
        List<ReciveMsg> list = new ArrayList<ReciveMsg>();
        // Skips the first 6 bytes, reads a short flag, then a UTF-8 text whatever the flag; flag
        // -1 ends with an empty list, FLAG_OFFLINE gives one OfflineMsg carrying the text, and any
        // other flag is logged and dropped.
        RecPacketOper oper = new RecPacketOper(data, data.length);

        byte[] s = new byte[6];
        oper.readPacket(s, 6);
        short flag = oper.readShort();
        StringBuffer _content = new StringBuffer();
        oper.readSpecialStrW_utf8(_content);
        String content = _content.toString();
        DebugLogger.d(TAG, "--content-->" + content);

        DebugLogger.i(TAG, "flag:" + String.valueOf(flag));
        if (flag == -1) {
            DebugLogger.d(TAG, "read data complete,dataSize is:" + list.size());
        } else if (flag == FLAG_OFFLINE) { //离线通知
            OfflineMsg offlinMsg = new OfflineMsg();
            offlinMsg.content = content;
            list.add(offlinMsg);
        } else {

            DebugLogger.d(TAG, "unknow!!!");
        }
        return list;
    }
}
