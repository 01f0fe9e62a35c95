/*
 * Builds the command packets that the phone sends to a band. Most public methods encode their
 * arguments into a small payload and pass it to getWriteBytes. getWriteBytes gets a flag byte from
 * flagStatus, and fillBody then adds a six-byte header: the 0x9e marker, a checksum, the flag
 * byte, the command code and the payload length. Payloads over 14 bytes produce packets over 20
 * bytes, and getWriteBytesArray cuts those into 20-byte chunks to be sent in order. Read requests
 * reuse the command code of the matching write, with no payload and the response bit set. The
 * static seq counter is shared by every instance and advances once per packet built.
 */
package com.android.mltcode.blecorelib.bracelet.d3;

import android.text.TextUtils;
import android.util.Log;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.ContactBean;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.MusicInfo;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.bean.WeatherBean;
import com.android.mltcode.blecorelib.bean.WeatherInfoBean;
import com.android.mltcode.blecorelib.mode.GearBoxDirectMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.pack.Packparser;
import com.android.mltcode.blecorelib.utils.ContextUtil;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class BandD3Pack {
    /**
     * Packet sequence counter shared by all instances; flagStatus reads it and then increments it,
     * so each built packet takes the next value.
     */
    private static int seq = 0;

    /**
     * Lays out marker, checksum slot, flag, command and a two-byte length, followed by the
     * payload, so the result is always payload length plus 6 bytes; a null payload yields a bare
     * 6-byte header.
     */
    private static byte[] fillBody(byte version, byte command, byte[] data) {
        short dataLength = (data == null ? 0 : (short) data.length);
        byte[] body = new byte[dataLength + 6];
        Packparser writer = new Packparser(body);
        writer.writeByte((byte) 0x9e);
        // Leaves byte 1 empty because the checksum can only be known after the payload has been
        // summed.
        writer.skip(1);
        writer.writeByte(version);
        writer.writeByte(command);
        writer.writeShortLH(dataLength);
        // The checksum is the byte-truncated sum of the flag, the command, both length bytes and
        // every payload byte; the 0x9e marker is not included. For example, flag 0x08, command
        // 0x06 and payload {1, 2} (length bytes summing to 2) give 0x08+0x06+2+1+2 = 0x13.
        byte sum = (byte) (body[2] + body[3] + body[4] + body[5]);
        if (dataLength > 0) {
            for (int i = 0; i < data.length; i++) {
                sum += data[i];
                writer.writeByte(data[i]);
            }

        }
        // Written last so that it covers all the bytes added above.
        body[1] = (byte) (sum & 0xff);
        return body;
    }

    /**
     * Bit 7 marks a request that needs a response, bit 1 is the auto heart-rate flag, bit 2 is set
     * by callers for oversized payloads, and bits 3 to 6 carry the sequence. With isNeedResponse
     * true and seq 3, the result is 0x80 | (3 << 3) = 0x98.
     */
    private static byte flagStatus(boolean isAutoMeasureHr, boolean isNeedResponse, boolean isACK) {
        byte flag = 0x00;
        if (isNeedResponse) {
            flag |= 1 << 7;
        }
        if (isAutoMeasureHr) {
            flag |= 1 << 1;
        }
        if (isACK) {
            flag |= 1 << 2;
        }
        // seq % 15 stays in 0 to 14, so after shifting left by 3 it fits in bits 3 to 6 (at most
        // 0x70) without touching the other flags.
        flag |= (seq % 15) << 3;//蓝牙序号
        seq++;
        return flag;
    }

    public byte[] getWriteBytes(byte command, byte[] data, boolean isAutoMeasureHr) {
        return getWriteBytes(command, data, isAutoMeasureHr, false);
    }

    public byte[] getWriteBytes(byte command, byte[] data, boolean isAutoMeasureHr, boolean isNeedResponse) {
        short dataLength = (data == null ? 0 : (short) data.length);
        // The bit named isACK is set exactly when the payload exceeds 14 bytes, that is, when the
        // 6-byte header plus the payload will not fit in one 20-byte frame.
        byte sequence = flagStatus(isAutoMeasureHr, isNeedResponse, dataLength > 14);
        return fillBody(sequence, command, data);
    }

    public ArrayList<byte[]> getWriteBytesArray(byte command, byte[] data, boolean isAutoMeasureHr) {
        return getWriteBytesArray(command, data, isAutoMeasureHr, false);
    }

    public ArrayList<byte[]> getWriteBytesArray(byte command, byte[] data, boolean isAutoMeasureHr, boolean isNeedResponse) {
        byte[] body = getWriteBytes(command, data, isAutoMeasureHr, isNeedResponse);
        // Chunks of 20 bytes, with the last chunk taking the remainder; a 45-byte packet gives
        // ceil(2.25) = 3 chunks of 20, 20 and 5 bytes. The checksum and flag apply to the whole
        // packet, not to each chunk.
        int frameNumber = (int) (Math.ceil((float) body.length / 20));
        ArrayList<byte[]> packageData = new ArrayList<>(frameNumber);
        for (int i = 0; i < frameNumber; i++) {
            int startPosition = i * 20;  //开始的位置
            int endPosition = startPosition + 20;
            if (i == (frameNumber - 1)) {
                endPosition = body.length;
            }
            int dataLength = endPosition - startPosition;
            byte[] sendData = new byte[dataLength];
            System.arraycopy(body, startPosition, sendData, 0, dataLength);
            packageData.add(sendData);
        }
        return packageData;
    }

    public byte[] getWritePersonInfoBytes(int gender, int age, int height,
                                          int weight, int stepLength) {
        // Six bytes are sent, but only five are filled, so the last byte is always zero; each
        // value is cut to its low 8 bits.
        byte[] data = new byte[6];
        data[0] = (byte) gender;
        data[1] = (byte) (age);
        data[2] = (byte) (height);
        data[3] = (byte) (weight);
        data[4] = (byte) (stepLength);
        return getWriteBytes((byte) 0x00, data, false);
    }

    public byte[] getReadPersonInfoBytes() {
        // Read form of command 0x00: no payload and the response bit set. The other getRead/read
        // methods follow the same pattern with their own command codes.
        return getWriteBytes((byte) 0x00, null, false, true);
    }

    public byte[] getWriteSportTargetBytes(int targetType) {
        byte[] data = new byte[4];
        new Packparser(data).writeIntLH(targetType);
        return getWriteBytes((byte) 0x01, data, false);
    }

    public byte[] getReadSportTargetBytes() {
        return getWriteBytes((byte) 0x01, null, false, true);
    }

    public byte[] getWriteSysTimeBytes() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at zero, so 1 is added to send January as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // The year takes two bytes, low byte first, followed by one byte each for month, day,
        // hour, minute and second.
        byte data[] = new byte[]{(byte) (year & 0xff),
                (byte) ((year >> 8) & 0xff), (byte) month, (byte) day,
                (byte) hour, (byte) minute, (byte) second};
        return getWriteBytes((byte) 0x02, data, false);
    }

    public byte[] getWriteHourFormat(boolean is24Hour) {
        byte[] data = new byte[1];
        data[0] = (byte) (is24Hour ? 0 : 1);
        return getWriteBytes((byte) 0x15, data, false);
    }

    public ArrayList<byte[]> getWriteAlarmInfoBytes(List<Alarm> alarms) {
        // One count byte, then 5 bytes per alarm. Two alarms give 11 bytes and fit one packet;
        // three alarms give 16 bytes, a 22-byte packet split into 20 + 2.
        byte[] data = new byte[alarms.size() * 5 + 1];
        data[0] = (byte) alarms.size();
        for (int i = 0, pos = 1; i < alarms.size(); i++) {
            Alarm alarm = alarms.get(i);
            // Enum ordinals go on the wire as they are, so reordering the constants of these enums
            // changes the values the band receives.
            data[pos++] = (byte) alarm.getType().ordinal();
            data[pos++] = (byte) alarm.getOpened().ordinal();
            data[pos++] = (byte) alarm.getHour();
            data[pos++] = (byte) alarm.getMunite();
            data[pos++] = (byte) alarm.getRepeat();
        }
        // Either branch builds exactly one packet and takes one sequence number; the first branch
        // only differs in splitting it into frames.
        if (data.length > 14) {
            return getWriteBytesArray((byte) 0x03, data, false);
        } else {
            ArrayList<byte[]> arrayDatas = new ArrayList<>();
            arrayDatas.add(getWriteBytes((byte) 0x03, data, false));
            return arrayDatas;
        }
    }

    public byte[] getReadAlarmInfoBytes() {
        return getWriteBytes((byte) 0x03, null, false, true);
    }

    /**
     * Same 8-byte layout as getSettingDrinkWaterBytes; only the command code differs (0x04 here,
     * 0x1D there).
     */
    public byte[] getSettingLongsitBytes(Longsit sit) {
        byte[] data = new byte[8];
        data[0] = (byte) sit.getMode().ordinal();
        data[1] = sit.getStartHour();
        data[2] = sit.getStartMin();
        data[3] = sit.getEndHour();
        data[4] = sit.getEndMin();
        data[5] = sit.getRepeat();
        // Duration is sent as two bytes, low byte first, so values above 65535 lose their upper
        // bits.
        data[6] = (byte) (sit.getDuration() & 0xff);
        data[7] = (byte) ((sit.getDuration() >> 8) & 0xff);
        return getWriteBytes((byte) 0x04, data, false);
    }
    public byte[] getSettingDrinkWaterBytes(Longsit sit) {
        byte[] data = new byte[8];
        data[0] = (byte) sit.getMode().ordinal();
        data[1] = sit.getStartHour();
        data[2] = sit.getStartMin();
        data[3] = sit.getEndHour();
        data[4] = sit.getEndMin();
        data[5] = sit.getRepeat();
        data[6] = (byte) (sit.getDuration() & 0xff);
        data[7] = (byte) ((sit.getDuration() >> 8) & 0xff);
        return getWriteBytes((byte)0x1D, data, false);
    }

    public byte[] getReadLongsitBytes() {
        return getWriteBytes((byte) 0x04, null, false, true);
    }
    public byte[] getReadDrinkWaterBytes() {
        return getWriteBytes((byte) 0x1D, null, false, true);
    }

    public byte[] getVibratBytes(int callvoice, int msgvoice) {
        byte[] data = new byte[1];
        Packparser writer = new Packparser(data);
        // Packs both settings into one byte through Packparser.writeBit8, msgvoice at position 0
        // and callvoice at position 1; the two calls differ in their last argument. getWristBytes
        // packs its two values the same way.
        writer.writeBit8((byte) (msgvoice), 0, false);
        writer.writeBit8((byte) (callvoice), 1, true);
        return getWriteBytes((byte) 0x06, data, false);
    }

    public byte[] getReadVibratBytes() {
        return getWriteBytes((byte) 0x06, null, false, true);
    }

    public byte[] getNotremindBytes(NotRemind sit) {
        byte[] data = new byte[5];
        data[0] = (byte) sit.getOpened().ordinal();
        data[1] = (byte) sit.getStartHour();
        data[2] = (byte) sit.getStartMin();
        data[3] = (byte) sit.getEndHour();
        data[4] = (byte) sit.getEndMin();
        return getWriteBytes((byte) 0x05, data, false);
    }

    public byte[] getReadNotremindBytes() {
        return getWriteBytes((byte) 0x05, null, false, true);
    }

    public byte[] getVibratLevelBytes(int vibratLevel) {
        byte[] data = new byte[]{(byte) vibratLevel};
        return getWriteBytes((byte) 0x07, data, false);
    }

    public byte[] getWristBytes(int hand, int isRHand) {
        byte[] data = new byte[1];
        Packparser writer = new Packparser(data);
        writer.writeBit8((byte) (hand), 0, false);
        writer.writeBit8((byte) (isRHand), 1, true);
        return getWriteBytes((byte) 0x08, data, false);
    }

    public byte[] getReadWristBytes() {
        return getWriteBytes((byte) 0x08, null, false, true);
    }

    public byte[] getResetFactoryBytes(int reset) {
        byte[] data = new byte[]{(byte) reset};
        return getWriteBytes((byte) 0x09, data, false);
    }

    public byte[] getHeartRateAlarmBytes(int isOpen, int maxValue) {
        byte[] data = new byte[]{(byte) isOpen, (byte) maxValue};
        return getWriteBytes((byte) 0x0a, data, false);
    }

    public byte[] getReadHeartRateAlarmBytes() {
        return getWriteBytes((byte) 0x0a, null, false, true);
    }

    public byte[] getHeartRateAllDayBytes(int isOpen, int interval) {
        // Only the low byte of interval is sent, so 300 arrives as 44. getBOAllDayBytes and
        // getTEMPAllDayBytes use the same two-byte shape.
        byte[] data = new byte[]{(byte) isOpen,
                (byte) (interval & 0xff)};
        return getWriteBytes((byte) 0x0b, data, false);
    }

    public byte[] getReadHeartRateAllDayBytes() {
        return getWriteBytes((byte) 0x0b, null, false, true);
    }

    public byte[] getAlldayBpBytes(SwithMode mode,
                                   short interval) {

        // Unlike the heart-rate interval, this interval is sent as two bytes, low byte first.
        byte[] data = new byte[]{(byte) mode.ordinal(),
                (byte) (interval & 0xff), (byte) ((interval >> 8) & 0xff)};
        return getWriteBytes((byte) 0x12, data, false);
    }

    public byte[] getReadBPAllDayBytes() {
        return getWriteBytes((byte) 0x12, null, false, true);
    }

    public byte[] getWatchfaceBytes(byte command, byte index, byte length,
                                    byte[] data) {
        byte[] sendData = null;
        // Returns null for a null or empty payload; no packet is built in that case and no
        // sequence number is taken.
        if (data != null && data.length > 0) {
            byte[] value = new byte[data.length + 3];
            value[0] = command;
            value[1] = index;
            value[2] = length;
            for (int i = 0; i < data.length; i++) {
                value[i + 3] = data[i];
            }
            sendData = getWriteBytes((byte) 0x19, value, false);
        }
        return sendData;
    }

    public byte[] getReadWatchfaceBytes() {
        return getWriteBytes((byte) 0x19, null, false, true);
    }

    public byte[] getBOAllDayBytes(int isOpen, int interval) {
        byte[] data = new byte[]{(byte) isOpen,
                (byte) (interval & 0xff)};
        return getWriteBytes((byte) 0x86, data, false);
    }

    public byte[] getReadBOAllDayBytes() {
        return getWriteBytes((byte) 0x86, null, false, true);
    }

    public byte[] getTEMPAllDayBytes(int isOpen, int interval) {
        byte[] data = new byte[]{(byte) isOpen,
                (byte) (interval & 0xff)};
        return getWriteBytes((byte) 0x1b, data, false);
    }

    public byte[] getReadTEMPAllDayBytes() {
        return getWriteBytes((byte) 0x1b, null, false, true);
    }

    public ArrayList<byte[]> getDisplayBytes(short mask,
                                             List<DisplayItem> displays) {
        int length = displays.size();
        // The buffer is sized for every item plus 3 header bytes and is trimmed later. With 5
        // items of which 3 are shown, it is 8 bytes long, ends with index 6, gets data[2] = 3 and
        // is cut to 6 bytes.
        byte[] data = new byte[length + 3];
        data[0] = (byte) (mask & 0xff);
        data[1] = (byte) ((mask >> 8) & 0xff);
        int index = 3;
        for (int i = 0; i < length; i++) {
            if (displays.get(i).isDisplay()) {
                // Display modes are sent 1-based, ordinal + 1, and hidden items are skipped
                // entirely rather than sent as zero.
                data[index] = (byte) (displays.get(i).getDisplayMode().ordinal() + 1);
                index++;
            }
        }
        data[2] = (byte) (index - 3);
        // Sent through getWriteListBytes, which sets the auto heart-rate flag only when the
        // payload is over 14 bytes.
        return getWriteListBytes((byte) 0x0c, Arrays.copyOf(data, index));
    }

    public byte[] getReadDisplayBytes() {
        return getWriteBytes((byte) 0x0c, null, false, true);
    }

    public byte[] getTimePageBytes(List<TimeStyleItem> styles) {
        byte[] data = new byte[2];
        for (int i = 0; i < styles.size(); i++) {
            // Item i contributes its mode ordinal shifted left by i into the first byte, so
            // ordinals 1, 0, 1 give 0b101 = 5; bits past position 7 are lost when the result is
            // stored as a byte, and data[1] is always zero.
            data[0] |= styles.get(i).getMode().ordinal() << i;
        }
        return getWriteBytes((byte) 0x0d, data, false);
    }

    public byte[] getReadTimePageBytes() {
        return getWriteBytes((byte) 0x0d, null, false, true);
    }

    public byte[] getCheckHealthDataBytes(int type, SwithMode mode) {
        byte[] data = new byte[2];
        data[0] = (byte) type;
        data[1] = (byte) mode.ordinal();
        return getWriteBytes((byte) 0x2a, data, false);
    }

    public byte[] getSyncRealdateBytes(int mode) {
        byte[] data = new byte[]{(byte) mode};
        return getWriteBytes((byte) 0x20, data, false);
    }

    public byte[] getSyncFemaleRealdateBytes(int mode) {
        byte[] data = new byte[]{(byte) mode};
        return getWriteBytes((byte) 0x31, data, false);
    }

    public byte[] getMessagePushSwitchBytes(List<MsgSwith> switchs) {
        byte[] data;
        // Up to 16 switches use a 2-byte bit field; more than 16 use 4 bytes.
        if (switchs.size() > 0x10) {
            data = new byte[4];
        } else {
            data = new byte[2];
        }
        Packparser packparser = new Packparser(data);
        int all = 0;
        for (MsgSwith swith : switchs) {
            if (swith.getMode() == SwithMode.ON) {
                // Each switch that is ON sets the bit at its type ordinal, while OTHER sets bit
                // 31. Switching on ordinals 0 and 3 gives 9.
                all |= (swith.getType() == MessageMode.OTHER) ? Integer.MIN_VALUE : (1 << swith.getType().ordinal());
            }
        }
        DebugLogger.d("MessagePush", "getMessagePushSwitchBytes data.length=" + data.length);
        if (data.length == 4) {
            packparser.writeIntLH(all);
        } else {
            // The 2-byte form keeps only bits 0 to 15, so the OTHER bit is sent only when the
            // 4-byte form was chosen.
            packparser.writeShortLH((short) (0xffff & all));
        }
        DebugLogger.d("MessagePush", "getMessagePushSwitchBytes value=" + all);
        return getWriteBytes((byte) 0x40, data, false);
    }

    public byte[] getMsgSwitchStateBytes() {
        return getWriteBytes((byte) 0x40, null, false, true);
    }

    public ArrayList<byte[]> getNotifycationBytes(int type, String content) {
        ArrayList<byte[]> commands = new ArrayList<>();
        try {
            // Call-state types become command 0x42 with a single byte, 1 for idle and 0 for
            // off-hook, and ignore content; every other type becomes command 0x41.
            if (type == MessageMode.CALL_IDLE.ordinal()) {
                commands = getWriteBytesArray((byte) 0x42, new byte[]{0x01}, false);
            } else if (type == MessageMode.CALL_OFFHOOK.ordinal()) {
                commands = getWriteBytesArray((byte) 0x42, new byte[]{0x00}, false);
            } else {
                // content must be non-null here. The payload is the type byte, the UTF-8 length as
                // two bytes (low byte first) and then the text, so "Hi" gives 5 bytes and one
                // packet.
                byte[] contentUTF = content.getBytes("UTF-8");
                int length = contentUTF.length;
                byte[] data = new byte[length + 3];
                data[0] = (byte) type;
                data[1] = (byte) (length & 0xff);
                data[2] = (byte) ((length >> 8) & 0xff);
                System.arraycopy(contentUTF, 0, data, 3, length);
                if (data.length > 14) {
                    commands = getWriteBytesArray((byte) 0x41, data, false);
                } else {
                    commands.add(getWriteBytes((byte) 0x41, data, false));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If UTF-8 is not available, an empty list is returned.
        return commands;
    }


    public ArrayList<byte[]> getMessageBytes(int type, byte year, byte month, byte day, byte hour,
                                             byte min, byte second, String sender, String content,
                                             String msg, boolean isNeedResponses) {
        ArrayList<byte[]> commands = new ArrayList<>();
        try {
            // Null or empty strings stay as empty arrays and are sent with a zero length.
            byte[] senderUTF = new byte[]{};
            byte[] contentUTF = new byte[]{};
            byte[] msgUTF = new byte[]{};
            if (sender != null && !TextUtils.isEmpty(sender)) {
                senderUTF = sender.getBytes("UTF-8");
            }
            if (content != null && !TextUtils.isEmpty(content)) {
                contentUTF = content.getBytes("UTF-8");
            }
            if (msg != null && !TextUtils.isEmpty(msg)) {
                msgUTF = msg.getBytes("UTF-8");
            }
            int senderUTFLength = senderUTF.length;
            int contentUTFLength = contentUTF.length;
            int msgLength = msgUTF.length;
            int position = 3;
            // The fixed part is 13 bytes: type 1, sender length 2, time 6, content length 2 and
            // message length 2. A 3-byte sender, an empty content and a 2-byte message give 18
            // bytes, which is over 14 and is therefore sent in frames.
            byte[] data = new byte[13 + senderUTFLength + contentUTFLength + msgLength];
            data[0] = (byte) type;
            data[1] = (byte) (senderUTFLength & 0xff);
            data[2] = (byte) ((senderUTFLength >> 8) & 0xff);
            System.arraycopy(senderUTF, 0, data, position, senderUTFLength);
            position += senderUTFLength;
            data[position++] = year;
            data[position++] = month;
            data[position++] = day;
            data[position++] = hour;
            data[position++] = min;
            data[position++] = second;
            data[position++] = (byte) (contentUTFLength & 0xff);
            data[position++] = (byte) ((contentUTFLength >> 8) & 0xff);
            System.arraycopy(contentUTF, 0, data, position, contentUTFLength);
            position += contentUTFLength;
            data[position++] = (byte) (msgLength & 0xff);
            data[position++] = (byte) ((msgLength >> 8) & 0xff);
            int index = position;
            System.arraycopy(msgUTF, 0, data, index, msgLength);
            index += msgLength;
            Log.d("testtest", position + "==========" + index);
            if (data.length > 14) {
                // The caller's isNeedResponses decides the response bit for both the split form
                // and the single-packet form.
                commands = getWriteBytesArray((byte) 0x44, data, false, isNeedResponses);
            } else {
                commands.add(getWriteBytes((byte) 0x44, data, false, isNeedResponses));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns null on an encoding failure, whereas getNotifycationBytes returns an empty
            // list in that case.
            return null;
        }
        return commands;
    }

    public byte[] getBindDeviceBytes(boolean is24, String userId,
                                     String phoneMac, LanguageMode mode) {
        byte data[] = new byte[13];
        Packparser packparser = new Packparser(data);
        // Bit 1 is set for English and bit 2 for the 12-hour format; the remaining 12 bytes are a
        // 6-byte user id followed by a 6-byte phone address.
        byte temp = (byte) (mode == LanguageMode.EN ? 1 << 1 : 0);
        temp |= (byte) (is24 ? 0 : 1 << 2);
        packparser.writeByte(temp);
        try {
            // parseLong runs before any byte is written, so a non-numeric or null userId leaves
            // the writer at offset 1 for the fallback. A userId of "258" is written as 0x02, 0x01,
            // 0, 0, 0, 0.
            long userIdValue = Long.parseLong(userId);
            packparser.writeByte((byte) (userIdValue & 0xff));
            packparser.writeByte((byte) ((userIdValue >> 8) & 0xff));
            packparser.writeByte((byte) ((userIdValue >> 16) & 0xff));
            packparser.writeByte((byte) ((userIdValue >> 24) & 0xff));
            packparser.writeByte((byte) ((userIdValue >> 32) & 0xff));
            packparser.writeByte((byte) ((userIdValue >> 40) & 0xff));
        } catch (Exception e) {
            // When the id cannot be parsed, the colon-separated hex parts of phoneMac take its
            // place, or the bytes 0 to 5 are used if phoneMac has no colon.
            if (!TextUtils.isEmpty(phoneMac) && phoneMac.contains(":")) {
                String str[] = phoneMac.split(":");
                for (String item : str) {
                    packparser.writeByte(Integer.valueOf(item, 16).byteValue());
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    packparser.writeByte((byte) i);
                }
            }
        }
        // The address block is always written, either from the hex parts of phoneMac or as 0 to 5.
        if (!TextUtils.isEmpty(phoneMac) && phoneMac.contains(":")) {
            String str[] = phoneMac.split(":");
            for (String item : str) {
                packparser.writeByte(Integer.valueOf(item, 16).byteValue());
            }
        } else {
            for (int i = 0; i < 6; i++) {
                packparser.writeByte((byte) i);
            }
        }
        return getWriteBytes((byte) 0x60, data, false);
    }

    public byte[] getUnBindDeviceBytes(boolean isAutoUnbind) {
        // The third argument is isAutoMeasureHr, so this packet has bit 1 of the flag byte set;
        // getWriteBattery does the same.
        return getWriteBytes((byte) (isAutoUnbind ? 0x62 : 0xa7), null, true);
    }

    public byte[] getFindDeviceBytes() {
        byte value[] = new byte[1];
        return getWriteBytes((byte) 0x80, value, false);
    }

    public byte[] syncPhoneBook(byte type) {
        byte value[] = new byte[1];
        value[0] = type;
        return getWriteBytes((byte) 0x88, value, false);
    }

    public byte[] getWriteTakePhotoStateBytes(byte state) {
        byte value[] = new byte[1];
        value[0] = state;
        return getWriteBytes((byte) 0x81, value, false);
    }

    public byte[] getWriteBattery(byte battery) {
        byte value[] = new byte[1];
        value[0] = battery;
        return getWriteBytes((byte) 0x29, value, true);
    }

    public byte[] getWriteResponseBytes(byte command, byte reCode) {
        byte data[] = new byte[2];
        data[0] = command;
        data[1] = reCode;
        // Command 0xff echoes a received command code together with a result code.
        return getWriteBytes((byte) 0xff, data, false);
    }

    public byte[] getTestCommandBytes(byte command, byte[] data) {
        return getWriteBytes(command, data, false);
    }

    public byte[] getWriteArrayBytes(byte type, byte[] data) {
        return getWriteBytes(type, data, false);
    }

    public ArrayList<byte[]> getWriteListBytes(byte type, byte data[]) {
        // Up to 14 payload bytes give a single packet. Anything longer is split into frames, and
        // in that case the auto heart-rate flag is passed as true.
        if (data.length <= 14) {
            ArrayList<byte[]> commands = new ArrayList<>();
            commands.add(getWriteArrayBytes(type, data));
            return commands;
        } else {
            return getWriteBytesArray(type, data, true);
        }
    }

    public byte[] getAnswerOrHangupCallBytes(byte anwser) {
        byte value[] = new byte[1];
        value[0] = anwser;
        return getWriteBytes((byte) 0x83, value, false);
    }

    public byte[] checkTemperatureBytes(SwithMode open) {
        byte value[] = new byte[2];
        value[0] = 0x08;
        value[1] = (byte) open.ordinal();
        return getWriteBytes((byte) 0x2d, value, false);
    }

    public ArrayList<byte[]> getWriteAlarmInfoSetVibrationBytes(List<Alarm> alarms) {
        byte[] data = new byte[1];
        // A null or empty list sends a single zero count byte.
        if (alarms != null && alarms.size() > 0) {
            int wordSize = 0;
            for (Alarm alarm : alarms) {
                wordSize += getContentWordSize(alarm.getContent());
            }
            // Each alarm takes 7 fixed bytes plus its GBK content. wordSize is measured with the
            // same encoding, so the buffer matches the bytes written. One alarm with 4 content
            // bytes needs 1 + 7 + 4 = 12 bytes.
            data = new byte[alarms.size() * 7 + 1 + wordSize];
            data[0] = (byte) alarms.size();
            for (int i = 0, pos = 1; i < alarms.size(); i++) {
                Alarm alarm = alarms.get(i);
                data[pos++] = (byte) alarm.getType().ordinal();
                data[pos++] = (byte) alarm.getOpened().ordinal();
                data[pos++] = (byte) alarm.getHour();
                data[pos++] = (byte) alarm.getMunite();
                data[pos++] = (byte) alarm.getRepeat();
                data[pos++] = (byte) alarm.getVibrationTime();
                String content = alarm.getContent();
                // An empty content is sent as a zero length byte; otherwise one length byte is
                // written, followed by the GBK bytes.
                if (TextUtils.isEmpty(content)) {
                    data[pos++] = 0;
                } else {
                    try {
                        byte[] temp = content.getBytes("GBK");
                        data[pos++] = (byte) temp.length;
                        for (byte b : temp) {
                            data[pos++] = b;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // Twelve bytes stay in one packet, while 15 or more are split into 20-byte frames.
        if (data.length <= 14) {
            ArrayList<byte[]> alarmInfoBytes = new ArrayList<>(1);
            alarmInfoBytes.add(getWriteBytes((byte) 0x0f, data, false));
            return alarmInfoBytes;
        } else {
            return getWriteBytesArray((byte) 0x0f, data, false);
        }

    }

    public ArrayList<byte[]> getWriteWeatherBytes(String cityName, int currentTemp, int pm25, List<WeatherBean> weatherBeans) {
        byte[] data = null;
        try {
            int size = weatherBeans.size();
            // At most four days are encoded; any further beans are ignored.
            size = size > 4 ? 4 : size;
            byte[] cityNameBytes = cityName.getBytes("utf-8");
            // A 6-byte city name with 5 beans gives 2 + 6 + 4 * 6 = 32 bytes: name length, name,
            // day count, then 6 bytes per day.
            data = new byte[2 + cityNameBytes.length + size * 6];
            int position = 0;
            data[position++] = (byte) cityNameBytes.length;
            System.arraycopy(cityNameBytes, 0, data, 1, cityNameBytes.length);
            position = 1 + cityNameBytes.length;
            data[position++] = (byte) size;
            for (int i = 0; i < size; i++) {
                WeatherBean bean = weatherBeans.get(i);
                int dayStart = position;
                position += 6;
                // Each day holds the weather index, pm25 as two bytes (low byte first), the
                // current temperature, and the low and high values; pm25 and the current
                // temperature repeat in every day.
                data[dayStart] = (byte) ContextUtil.getWeatherIndex(bean.weather);
                data[dayStart + 1] = (byte) (pm25 & 0xff);
                data[dayStart + 2] = (byte) ((pm25 >> 8) & 0xff);
                data[dayStart + 3] = (byte) currentTemp;
                data[dayStart + 4] = (byte) ContextUtil.toInt(bean.low, currentTemp);
                data[dayStart + 5] = (byte) ContextUtil.toInt(bean.high, currentTemp);
                Log.d("weatherData", ContextUtil.toInt(bean.low, currentTemp) + "--------------" + ContextUtil.toInt(bean.high, currentTemp));
                Log.d("weatherData", bean.low + "=====" + bean.high);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // Always goes through the splitting path; a short payload still comes back as a single
        // frame.
        return getWriteBytesArray((byte) 0x2b, data, false);
    }

    public ArrayList<byte[]> getWriteWeatherBytes(List<WeatherInfoBean> weatherInfoBeans) {
        ArrayList<byte[]> weatherDatas = new ArrayList<>();
        try {
            byte[] weatherData;
            // Four header bytes hold the issue time, taken from the first bean only, followed by 8
            // bytes per day. Three days give 28 bytes, which are sent in frames.
            weatherData = new byte[weatherInfoBeans.size() * 8 + 4];
            // An empty list throws here. The catch below absorbs it, and an empty list is
            // returned.
            weatherData[0] = weatherInfoBeans.get(0).getIssuedMonth();
            weatherData[1] = weatherInfoBeans.get(0).getIssuedDay();
            weatherData[2] = weatherInfoBeans.get(0).getIssuedHour();
            weatherData[3] = weatherInfoBeans.get(0).getIssuedMinute();
            byte[] data = new byte[weatherInfoBeans.size() * 8];
            for (int i = 0; i < weatherInfoBeans.size(); i++) {
                WeatherInfoBean weatherInfoBean = weatherInfoBeans.get(i);
                data[i * 8] = weatherInfoBean.getWeatherYear();
                data[i * 8 + 1] = weatherInfoBean.getWeatherMonth();
                data[i * 8 + 2] = weatherInfoBean.getWeatherDay();
                data[i * 8 + 3] = weatherInfoBean.getWeatherType();
                data[i * 8 + 4] = weatherInfoBean.getTempSymbol();
                data[i * 8 + 5] = weatherInfoBean.getTemp();
                data[i * 8 + 6] = weatherInfoBean.getMaxTemp();
                data[i * 8 + 7] = weatherInfoBean.getMinTemp();
            }
            System.arraycopy(data, 0, weatherData, 4,
                    weatherInfoBeans.size() * 8);

            if (weatherData.length > 14) {
                weatherDatas = getWriteBytesArray((byte) 0x84, weatherData, false);
            } else {
                weatherDatas.add(getWriteBytes((byte) 0x84, weatherData, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherDatas;
    }

    /**
     * Returns the GBK byte length of the content, or 0 when the content is empty or the encoding
     * is unavailable.
     */
    private int getContentWordSize(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        } else {
            try {
                return content.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                return 0;
            }
        }

    }

    public byte[] getReadAlarmInfoSetVibrationBytes() {
        return getWriteBytes((byte) 0x0f, null, false, true);
    }

    public byte[] getSportUnitBytes(SportsUnitMode mode) {
        return getWriteBytes((byte) 0x13, new byte[]{(byte) mode.ordinal()}, false);
    }

    public byte[] readSportUnitBytes() {
        return getWriteBytes((byte) 0x13, null, false, true);
    }

    public byte[] getGearBoxDataBytes(GearBoxDirectMode mode, int step) {
        // Step is sent as four bytes, low byte first, after the direction ordinal.
        return getWriteBytes((byte) 0x11, new byte[]{(byte) mode.ordinal(), (byte) (step & 0xff), (byte) ((step >> 8) & 0xff), (byte) ((step >> 16) & 0xff), (byte) ((step >> 24) & 0xff)}, false, false);
    }

    public byte[] getDrinkWaterBytes(SwithMode mode) {
        return getWriteBytes((byte) 0x14, new byte[]{(byte) mode.ordinal()}, false);
    }

    public byte[] readDrinkWaterBytes() {
        return getWriteBytes((byte) 0x14, null, false, true);
    }

    public byte[] getDfuModeBytes(boolean isNeedResponse) {
        return getWriteBytes((byte) 0xC0, null, false, isNeedResponse);
    }

    public byte[] getWriteLanguageBytes(byte languageType) {
        return getWriteBytes((byte) 0x16, new byte[]{languageType}, false, false);
    }

    public byte[] getWriteSportsStateBytes(SportsMode mode, SportsState state) {
        // The decimal 23 is 0x17, the same code that getReadSportsStateBytes reads; the sport mode
        // is sent 1-based.
        return getWriteBytes((byte) 23, new byte[]{(byte) (mode.ordinal() + 1), (byte) state.ordinal()}, false, false);
    }

    public byte[] getReadSportsStateBytes() {
        return getWriteBytes((byte) 0x17, null, false, true);
    }

    public byte[] getWriteGpsInfoBytes(SwithMode mode, int paceMode, int distance, int speed, int altitude) {
        byte[] data = new byte[]{};
        return getWriteBytes((byte) 0x18, data, false, false);
    }

    public byte[] getSyncSportResultDataBytes(int id) {
        // Shares command 0x2D with checkTemperatureBytes; this one sends a 1-byte payload and that
        // one sends 2 bytes.
        return getWriteBytes((byte) 0x2D, new byte[]{(byte) id}, false, false);
    }

    public ArrayList<byte[]> getMusicWriteBytes(MusicInfo musicInfo) {
        // Always goes through the splitting path, whatever the size of the music payload.
        return getWriteBytesArray((byte) 0x1F, musicInfo.getData(), false);
    }


    public byte[] getContactMaxCountBytes() {
        return getWriteBytes((byte) 0x52, null, false, true);
    }

    /**
     * @return List<List<byte[]>> 每个ContactBean对应一个Array<byte[]>
     */
    public List<List<byte[]>> sysContactBytes(List<ContactBean> contacts) {
        try {
            List<List<byte[]>> datas = new ArrayList<>();
            int count = contacts.size();
            for (int i = 0; i < contacts.size(); i++) {
                ContactBean bean = contacts.get(i);
                byte[] senderUTF = bean.name.getBytes("UTF-8");
                byte[] numberName = bean.number.getBytes("UTF-8");

                // Buffer size is two 2-byte counters, one length byte and the name, then one
                // length byte and the number.
                SendPacketOper oper = new SendPacketOper(2 + 2 + 1
                        + senderUTF.length + 1 + numberName.length);
                // Each packet carries the total contact count and this contact's 1-based position,
                // so the band can tell when the last contact has arrived.
                oper.writeByLittle((short) count);
                oper.writeByLittle((short) (i + 1));
                oper.write((byte) senderUTF.length);
                oper.write(senderUTF);
                oper.write((byte) numberName.length);
                oper.write(numberName);
                // Each contact becomes its own command 0x50 packet with its own sequence number,
                // framed with the auto heart-rate flag set.
                datas.add(getWriteBytesArray((byte) 0x50, oper.getData(), true));
            }
            return datas;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
