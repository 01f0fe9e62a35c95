/*
 * Decodes frames from the band. paserResponse turns the command id into two uppercase hex digits
 * and calls the private receive0xXX method with that suffix by reflection. Each handler reads its
 * payload with a fresh Packparser, builds beans or enum values and reports them through the
 * CmdCallback taken from the CmdHandler. Many handlers then call sendResonse, which sends an ACK
 * through the handler's cmdSender only when the frame asked for one. setCallbacks must run before
 * the first frame, because handlers use both stored references; a few handlers also drive the
 * shared SoftwareManager, UIupdate and DfuUpdate instances for version data and transfers.
 */
package com.android.mltcode.blecorelib.bracelet.d3;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.DrinkWater;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.SleepRealData;
import com.android.mltcode.blecorelib.bean.SportOverData;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.bean.TemperatureBean;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.dfu.DfuUpdate;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.DisplayAbleMode;
import com.android.mltcode.blecorelib.mode.DisplayMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.MusicControlMode;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SexMode;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;
import com.android.mltcode.blecorelib.mode.TimeStyleMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.pack.Packparser;
import com.android.mltcode.blecorelib.utils.ContextUtil;
import com.android.mltcode.blecorelib.utils.DateUtils;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.blecorelib.utils.NumberUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps no per-frame state: each handler builds its own Packparser over its own payload, so frames
 * never share a read position.
 */
public class BandD3Parser {

    /**
     * Log tag used by most handlers; a few log under their own literal tags instead.
     */
    private final String TAG = "WristbandParser";

    /**
     * Receiver of every parsed result. It is null until setCallbacks runs, and any handler that
     * reaches a callback before then fails.
     */
    private CmdCallback callbacks;

    /**
     * Gives handlers access to cmdSender, used for ACKs, for follow-up commands after binding and
     * for passing the feature mask to CmdSender.
     */
    private CmdHandler commManager;

    /**
     * Both references come from the same handler, so calling this again replaces both together.
     */
    public void setCallbacks(CmdHandler communicationHanler) {
        this.callbacks = communicationHanler.getCallbacks();
        this.commManager = communicationHanler;
    }


    /**
     * Entry point for one decoded frame: the command id picks the handler by name, and the ack
     * flag and payload are passed through unchanged.
     */
    public void paserResponse(CmdBean cmdBean) {
        try {


            // Masking with 0xff turns a negative byte into its unsigned value: (byte) 0xA0 is -96,
            // masked it is 160, so toHexString gives "a0", not "ffffffa0". Upper-casing then
            // matches the method names.
            String hexCode = Integer.toHexString(cmdBean.getCmdId() & 0xff).toUpperCase();

            // Pads one-digit ids so they match the two-digit names: id 3 gives "3", which becomes
            // "03" and selects receive0x03.
            if (hexCode.length() == 1) hexCode = "0" + hexCode;

            // 按命令号反射调用对应的 receive0xXX 方法
            Method method = BandD3Parser.class.getDeclaredMethod("receive0x" + hexCode, byte.class, byte.class, byte[].class);

            // getDeclaredMethod finds private methods, and a call made from inside this class may
            // invoke them. Exceptions thrown by a handler, including those from a short payload or
            // an ordinal out of range, come back wrapped in InvocationTargetException.
            method.invoke(this, cmdBean.getCmdId(), cmdBean.getRequestAck(), cmdBean.getData());

            // Logged only after a handler returns normally. Unknown ids and failing handlers skip
            // this line.
            DebugLogger.d(TAG, "cmdId=" + cmdBean.getCmdId() + "; requestAck=" + cmdBean.getRequestAck() + ";hexCode=" + hexCode);
        } catch (NoSuchMethodException e) {
            // An id with no matching receive method is dropped. Only the stack trace is printed,
            // and no ACK is sent.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // The frame is abandoned wherever the handler stopped. An ACK sent before the failure,
            // as the handlers that acknowledge first do, has already gone out.
            e.printStackTrace();
        }
    }


    /**
     * Ids 0xA0 through 0xAF all route to receveTest, so each is acknowledged on request and
     * forwarded as a hex dump.
     */
    private void receive0xA0(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xA1(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xA2(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xA3(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xA4(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xA5(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xA6(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xA7(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }
    private void receive0xA8(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xA9(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xAA(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xAB(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xAC(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xAD(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xAE(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }

    private void receive0xAF(byte cmdId, byte requestId, byte[] data) {
        receveTest(cmdId, requestId, data);
    }


    /**
     * 代码命令的回应
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receveTest(byte cmdId, byte requestId, byte[] data) {
        // Acknowledges before reporting. The callback receives the flag true and the
        // comma-separated hex text built by debug.
        sendResonse(cmdId, requestId);
        callbacks.onTestDataReceived(true, debug(data));
    }


    /**
     * 用戶資料的更新
     */
    private void receive0x00(byte cmdId, byte requestId, byte[] data) {

        Packparser parser = new Packparser(data);
        // skip(0) leaves the parser at the first byte. The shared parsers further down pass their
        // dataIndex through the same call, and every caller here passes 0.
        parser.skip(0);
        Person person = new Person();
        // Five bytes in order: sex, age, walk unit, height, weight. Any nonzero sex byte maps to
        // FEMALE and zero maps to MALE.
        person.setSex(parser.readByteToInt() > 0 ? SexMode.FEMALE : SexMode.MALE);
        person.setAge(parser.readByteToInt());
        person.setWalkUnit(parser.readByteToInt());
        person.setHeight(parser.readByteToInt());
        person.setWeight(parser.readByteToInt());
        callbacks.onPersonReceived(person);
        sendResonse(cmdId, requestId);
    }

    /**
     * 鬧鬧的更新
     */
    private void receive0x03(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        // The leading byte is read and discarded. Five-byte alarm records follow until the parser
        // reports no more data.
        parser.readByteToInt();
        List<Alarm> alarmList = new ArrayList<>();
        while (parser.hasNext()) {
            int type = parser.readByteToInt();
            int mode = parser.readByteToInt();
            int hour = parser.readByteToInt();
            int min = parser.readByteToInt();
            int repeat = parser.readByteToInt();
            Alarm alarm = new Alarm();
            // type and mode are used as ordinals, so each must be below the size of ClockMode and
            // SwithMode. A larger value throws before onClockReceived and before the ACK.
            alarm.setType(ClockMode.values()[type]);
            alarm.setOpened(SwithMode.values()[mode]);
            alarm.setHour(hour);
            alarm.setMunite(min);
            alarm.setRepeat(repeat);
            alarmList.add(alarm);
        }
        callbacks.onClockReceived(alarmList);
        sendResonse(cmdId, requestId);
    }

    /**
     * 久坐提醒的更新
     */
    private void receive0x04(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);

        Longsit longsit = new Longsit();
        // The first byte is a SwithMode ordinal. Start and end times and the repeat byte are
        // stored as raw signed bytes, and the duration is the trailing readShortLH value.
        longsit.setMode(SwithMode.values()[parser.readByteToInt()]);
        longsit.setStartHour(parser.readByte());
        longsit.setStartMin(parser.readByte());
        longsit.setEndHour(parser.readByte());
        longsit.setEndMin(parser.readByte());
        longsit.setRepeat(parser.readByte());
        longsit.setDuration(parser.readShortLH());
        callbacks.onLongsitReceived(longsit);
        sendResonse(cmdId, requestId);
    }

    private void receive0x05(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);

        NotRemind notremind = new NotRemind();
        // Same layout as the long-sit frame without the repeat and duration fields.
        notremind.setOpened(SwithMode.values()[parser.readByteToInt()]);
        notremind.setStartHour(parser.readByte());
        notremind.setStartMin(parser.readByte());
        notremind.setEndHour(parser.readByte());
        notremind.setEndMin(parser.readByte());
        callbacks.onNotRemindReceied(notremind);
    }

    /**
     * 提醒方式的更新
     */
    private void receive0x06(byte cmdId, byte requestId, byte[] data) {
        // data[0] is read directly, so an empty payload throws before the callback. Bit 0 gives
        // the connect setting and bit 1 the disconnect setting, each mapped to ordinal 1 when set:
        // 0x03 sets both, 0x02 only the disconnect one.
        int flag = data[0];

        SwithMode connectMode = SwithMode.values()[(flag & 0x01) > 0 ? 1 : 0];
        SwithMode disconnectMode = SwithMode.values()[(flag & 0x02) > 0 ? 1 : 0];
        callbacks.onNoticeWaysReceived(connectMode, disconnectMode);
        sendResonse(cmdId, requestId);
    }

    /**
     * 更新翻腕關閉螢幕的更新
     */
    private void receive0x08(byte cmdId, byte requestId, byte[] data) {
        // Same bit layout as receive0x06: bit 0 is the flip-open setting and bit 1 the flip-close
        // setting, so 0x01 yields ordinal 1 for open and ordinal 0 for close.
        int flag = data[0];

        SwithMode flipOpen = SwithMode.values()[(flag & 0x01) > 0 ? 1 : 0];
        SwithMode flipClose = SwithMode.values()[(flag & 0x02) > 0 ? 1 : 0];
        callbacks.onGestureSwitchReceived(flipOpen, flipClose);
        sendResonse(cmdId, requestId);
    }

    /**
     * 帶內容的鬧鐘的更新
     */
    private void receive0x0F(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        // The leading count is consumed, but the loop runs on the bytes that remain. A record
        // needs seven bytes of fixed fields, followed by textLength bytes of text.
        int alarmCount = parser.readByteToInt();
        List<Alarm> alarmList = new ArrayList<>();
        while (parser.hasNextLength(7)) {
            Alarm alarm = new Alarm();
            int type = parser.readByteToInt();
            int mode = parser.readByteToInt();
            int hour = parser.readByteToInt();
            int min = parser.readByteToInt();
            int repeat = parser.readByteToInt();
            int vibrationTime = parser.readByteToInt();
            int textLength = parser.readByteToInt();

            // A zero text length leaves the content unset. With textLength 4, the next four bytes
            // are copied and decoded as GBK.
            if (textLength > 0) {
                byte[] nameBytes = new byte[textLength];
                for (int i = 0; i < textLength; i++) {
                    nameBytes[i] = parser.readByte();
                }
                try {
                    // If GBK were unavailable, the alarm would keep no content but would still be
                    // added to the list.
                    alarm.setContent(new String(nameBytes, "GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            alarm.setType(ClockMode.values()[type]);
            alarm.setOpened(SwithMode.values()[mode]);
            alarm.setHour(hour);
            alarm.setMunite(min);
            alarm.setRepeat(repeat);
            alarm.setVibrationTime(vibrationTime);
            alarmList.add(alarm);
        }
        callbacks.onClockReceived(alarmList);
        sendResonse(cmdId, requestId);
    }

    /**
     * 设置最大联系人条目
     */
    private void receive0x52(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        // The whole payload is one readShortLH value, the maximum number of contacts.
        callbacks.onContactMaxCountReceived(parser.readShortLH());
        sendResonse(cmdId, requestId);
    }

    /**
     * 版本信息的回应
     */
    private void receive0x28(byte cmdId, byte requestId, byte[] data) {
        // The raw payload goes to the callback unparsed, and no ACK is sent. A null payload is
        // passed on as null.
        if (data != null) {
            DebugLogger.d("receive0x28", "receive0x28 dataLen:" + data.length);
        }
        callbacks.onVersionInfo(data);
    }

    /**
     * 电量的回应
     */
    private void receive0x27(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        // Java evaluates arguments left to right, so the first byte is the BatteryMode ordinal and
        // the second is the level.
        callbacks.onBatteryReceived(BatteryMode.values()[parser.readByteToInt()], parser.readByteToInt());
        sendResonse(cmdId, requestId);
    }

    /**
     * 绑定手环到手机
     */
    private void receive0x61(byte cmdId, byte requestId, byte[] data) {

        // Dumps the whole bind payload before it is parsed.
        DebugLogger.d("DataReceiver", debug(data) + "++++++++++++++++");


        Packparser parser = new Packparser(data);
        parser.skip(0);
        String protocolVersion = null;
        String version = null;
        String uiVersion = null;
        // The result byte comes first. Version fields are parsed only when it is 0.
        int result = parser.readByteToInt();
        if (result == 0) {//版本的解析
            // Each version field is read only when enough bytes remain. A short payload leaves
            // that field null instead of throwing.
            if (parser.hasNextLength(3))
                protocolVersion = parserVerson(parser, 3);//協議的版本
            DebugLogger.e("BandD3Parser111", protocolVersion + "+++++" + data.length);
            if (parser.hasNextLength(10)) {//固件的版本
                // The firmware version is a ten-byte field. One byte after it is skipped before
                // the value that goes with the version into SoftwareManager.
                version = parserVerson(parser, 10);
                parser.skip(1);
                int currmaxUrl = 0;
                // Frames with protocol "2.6" and at least 26 bytes carry this value in two bytes;
                // all others use one byte. For example, protocol "2.5" reads a single byte even
                // from a long frame.
                if ("2.6".equals(protocolVersion) && data.length >= 26) {
                    currmaxUrl = parser.readShortLH();
                } else {
                    currmaxUrl = parser.readByteToInt();
                }

                DebugLogger.e("BandD3Parser111", currmaxUrl + "+++++");
                // Builds software info from the firmware string and that value, tags it with the
                // protocol version, and stores it in the shared SoftwareManager.
                SoftwareManager.SoftwareInfo info = SoftwareManager.parserFromDevice(version, currmaxUrl);
                info.setProtocolVersion(protocolVersion);
                SoftwareManager.getManager().deviceSoftwareInfo(info);
            }
            //解析固件支持的ANDROID端的功能集合
            int functionValue = parser.readIntLH();
            if (commManager.cmdSender instanceof CmdSender)
                ((CmdSender) commManager.cmdSender).setAvailableValue(functionValue);

            // The optional five-byte UI version is parsed by SoftwareManager and stored as the
            // device UI software info.
            if (parser.hasNextLength(5)) {// UI版本
                uiVersion = parserVerson(parser, 5);
                SoftwareManager.getManager().setDeviceUiSoftwareInfo(SoftwareManager.parserUiVersion(uiVersion));
            }
            DebugLogger.i(TAG, "verson=" + version);
        }

        // Clamps result bytes outside ResultMode to FAIL, so the ordinal lookup below cannot go
        // out of range whatever the band sends.
        if (result >= ResultMode.values().length)
            result = ResultMode.FAIL.ordinal();

        // Reported for every result. Afterwards the phone time is pushed and a battery read is
        // requested, before the bind frame is acknowledged.
        callbacks.onBindReceived(ResultMode.values()[result], version, uiVersion);
        commManager.cmdSender.setSystemTime();
        commManager.cmdSender.readBattery();
        sendResonse(cmdId, requestId);
    }

    /**
     * 版本信息的解析
     *
     * @param parser
     * @param length
     * @return
     */
    private String parserVerson(Packparser parser, int length) {
        // Consumes exactly length bytes and drops every zero byte, so '1','.','0',0,0 returns
        // "1.0", and a field of all zero bytes returns an empty string. The kept bytes are decoded
        // with the platform default charset.
        int value;
        ArrayList<Byte> bytes = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            value = parser.readByteToInt();
            if (value != 0) {//过滤0值
                bytes.add((byte) value);
            }
        }
        int i = 0;
        if (bytes.size() > 0) {
            byte[] nameBytes = new byte[bytes.size()];
            Iterator<Byte> iterator = bytes.iterator();
            while (iterator.hasNext()) {
                nameBytes[i++] = iterator.next();
            }
            return new String(nameBytes);
        } else {
            return "";
        }


    }

    /**
     * 软件设置表盘命令的回应
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0x19(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        // Three header bytes: the maximum, the current face and the number of free entries,
        // followed by that many entry bytes. The count is a signed byte, so a count of 0x80 or
        // more is negative and leaves the array null.
        byte maxWatchNumber = parser.readByte();
        byte curentWatchNumber = parser.readByte();
        byte freeWatchNumerMax = parser.readByte();
        byte[] freeWatchNumber = null;
        if (freeWatchNumerMax > 0) {
            freeWatchNumber = new byte[freeWatchNumerMax];
            for (int i = 0; i < freeWatchNumerMax; i++) {
                freeWatchNumber[i] = parser.readByte();
            }
        }
        callbacks.onWatchfaceReceived(maxWatchNumber, curentWatchNumber, freeWatchNumerMax, freeWatchNumber);

    }

    /**
     * 软件设置目标步数的回应
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0x01(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        // The whole payload is the step target as one readIntLH value. No ACK is sent.
        int target = parser.readIntLH();
        callbacks.onTargetReceived(target);
    }

    /**
     * 软件设置时间格式
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0x0D(byte cmdId, byte requestId, byte[] data) {
        // Each of the low seven bits of the first byte switches the TimeStyleMode with the same
        // ordinal: 0x05 turns on ordinals 0 and 2 and leaves the other five OFF.
        int bitIndex = data[0];
        ArrayList<TimeStyleItem> items = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            items.add(new TimeStyleItem().setMode((bitIndex & (0x01 << i)) > 0 ? SwithMode.ON : SwithMode.OFF).setStyleMode(TimeStyleMode.values()[i]));
        }
        callbacks.onTimeStyleReceived(items);
    }


    /**
     * 软件设置UI的回应
     *
     * @param cmdId
     * @param requestId
     * @param data
     */

    private void receive0x0C(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        List<DisplayItem> items = new ArrayList<>(16);
        // A 16-bit mask in a short, so bit 15 makes it negative. The test still works: 0x8000
        // becomes the int 0xFFFF8000, and masking with 1 << 15 gives 0x8000, which is greater than
        // zero.
        short bitIndex = parser.readShortLH();
        for (int i = 0; i < 16; i++) {
            // Creates one item for each DisplayMode ordinal 0 to 15, enabled when its bit is set.
            items.add(new DisplayItem().setEnabled((bitIndex & (0x01 << i)) > 0 ? DisplayAbleMode.ENABLE : DisplayAbleMode.DISABLE).setDisplayMode(DisplayMode.values()[i]));
        }
        // The count byte is consumed, but the loop below runs to the end of the payload.
        int number = parser.readByte();

        int displayIndex = 0;
        while (parser.hasNext()) {
            int index = parser.readByte();
            // Entries are one-based positions in the list, so 0, negative values and values above
            // 16 are skipped without using up a display index.
            if (index - 1 >= items.size() || index - 1 < 0)
                continue;
            // Valid entries get increasing indices in arrival order: entries 3, 1 give item 3
            // index 0 and item 1 index 1.
            items.get(index - 1).setIndex(displayIndex);
            items.get(index - 1).setDisplay(true);
            displayIndex++;
        }

        // The sort is stable and orders by index, so listed items end up in the order the band
        // sent them. Unlisted items keep DisplayItem's starting index.
        Collections.sort(items, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem o1, DisplayItem o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });

        callbacks.onDisplayItemsReceived(items);
    }


    /**************************************app 设置手机信息到手环的通知回应  ************************************************/


    /**
     * 软件消息提醒开关的回应
     *
     * @param cmdId
     * @param requestId
     */
    private void receive0x40(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        long bitIndex;
        // Payloads of four or more bytes carry a 32-bit mask, and shorter ones a 16-bit mask. Both
        // are held as long.
        if (data.length >= 4) {
            bitIndex = parser.readIntLHToLong();
        } else {
            bitIndex = parser.readShortLHToInt();
        }
        MessageMode[] modes = MessageMode.values();
        List<MsgSwith> items = new ArrayList<>(modes.length);
        for (int i = 0; i < modes.length; i++) {
            MsgSwith swith = new MsgSwith();
            swith.setType(modes[i]);
            if (swith.getType() == MessageMode.OTHER) {
                // MessageMode.OTHER always reads bit 31, whatever its ordinal. Every other mode
                // reads the bit equal to its ordinal, so ordinal 3 tests 0x08.
                swith.setMode((bitIndex & 0x80000000) > 0 ? SwithMode.ON : SwithMode.OFF);
            } else {
                swith.setMode((bitIndex & (1 << i)) > 0 ? SwithMode.ON : SwithMode.OFF);
            }
            items.add(swith);
        }
        callbacks.onMessageSwitchReceived(items);
    }

    /**
     * 软件全天心率开关的状态查询的回应
     *
     * @param cmdId
     * @param requestId
     */
    private void receive0x0B(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        // Switch state as a SwithMode ordinal, then a one-byte interval. The blood-oxygen,
        // temperature and heart-rate-alarm handlers below use the same layout.
        SwithMode mode = SwithMode.values()[parser.readByteToInt()];
        int requestTimeInterval = parser.readByteToInt();
        callbacks.onAlldayHeartrateReceived(mode, requestTimeInterval);
    }

    /**
     * 软件到天血氧开关的状态查询的回应
     *
     * @param cmdId
     * @param requestId
     */
    private void receive0x86(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        SwithMode mode = SwithMode.values()[parser.readByteToInt()];
        int requestTimeInterval = parser.readByteToInt();
        callbacks.onAlldayBoReceived(mode, requestTimeInterval);
    }

    /**
     * 软件到天血压开关的状态查询
     *
     * @param cmdId
     * @param requestId
     */
    private void receive0x12(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);

        SwithMode mode = SwithMode.values()[parser.readByteToInt()];
        // Unlike the neighbouring all-day handlers, the blood-pressure interval is a two-byte
        // readShortLHToInt value.
        int requestTimeInterval = parser.readShortLHToInt();
        callbacks.onAlldayBpReceived(mode, requestTimeInterval);
    }

    /**
     * 软件到天体温开关的状态查询的回应
     *
     * @param cmdId
     * @param requestId
     */
    private void receive0x1B(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        SwithMode mode = SwithMode.values()[parser.readByteToInt()];
        int requestTimeInterval = parser.readByteToInt();
        callbacks.onAlldayTempReceived(mode, requestTimeInterval);
    }

    /**
     * 软件心率告警开关的状态查询的回应
     *
     * @param cmdId
     * @param requestId
     */
    private void receive0x0A(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        SwithMode mode = SwithMode.values()[parser.readByteToInt()];
        // The second byte is the alarm threshold, not an interval.
        int thredHold = parser.readByteToInt();
        callbacks.onHeartrateAlarmReceived(mode, thredHold);
    }




    /**
     * 喝水提醒的更新
     */
    private void receive0x1D(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);

        DrinkWater drinkWater = new DrinkWater();
        // Same field order as the long-sit frame: mode ordinal, start and end times, repeat, then
        // a readShortLH duration.
        drinkWater.setMode(SwithMode.values()[parser.readByteToInt()]);
        drinkWater.setStartHour(parser.readByte());
        drinkWater.setStartMin(parser.readByte());
        drinkWater.setEndHour(parser.readByte());
        drinkWater.setEndMin(parser.readByte());
        drinkWater.setRepeat(parser.readByte());
        drinkWater.setDuration(parser.readShortLH());
        callbacks.onDrinkWaterReceived(drinkWater);
        sendResonse(cmdId, requestId);
    }



    /**
     * ACK回应
     */
    private void sendResonse(byte cmdId, byte requestAck) {
        // Only requestAck exactly 1 triggers an ACK, which echoes cmdId with status 0. Any other
        // value, including 0, sends nothing.
        if (requestAck == 0x01) commManager.cmdSender.sendACK(cmdId, (byte) 0x00);
    }


    /**
     * Exists so that id 0x32 dispatches instead of raising NoSuchMethodException. The frame is
     * accepted with no callback and no ACK.
     */
    private void receive0x32(byte cmdId, byte requestId, byte[] data) {
        // nothing
    }


    /******************************************* 0xC0************************************************************/
    /**
     * 准备开始Ota升级
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0xC1(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        // State 0 reports REJECT, state 1 starts a transfer, and any other value is ignored. No
        // ACK is sent.
        int state = parser.readByteToInt();
        if (state == 0) {//拒绝
            callbacks.onOtaUpdateReceived(OtaMode.REJECT, 0);
        } else if (state == 1) {
            // Both the static DFU flag and the shared DfuUpdate instance must be present to start
            // the DFU address scan. Otherwise the payload's pack size and offset configure
            // UIupdate, and the first chunk is written.
            if (CmdSender.isDFUMode && DfuUpdate.getDfuUpdate() != null) {
                DfuUpdate.getDfuUpdate().startScanDfuAddress();
            } else {
                int packsize = parser.readIntLH();
                int offset = parser.readIntLH();
                UIupdate.getUiUpdate().setPackMaxSize(packsize);
                UIupdate.getUiUpdate().setOffset(offset);
                UIupdate.getUiUpdate().writeNextData();
            }
        }
    }

    /**
     * 1.Ui 表盘发送到手环的回应
     * 2.ui ota 时发送的内容的回应
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0xC3(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        // Flag 0 is a face-data reply and 1 an OTA content reply. Both carry the offset the band
        // has reached.
        int flag = parser.readByteToInt();//0x00 -表盘数据回应 ; 0x01-ota 时发送的内容的回应
        int offset = parser.readIntLH();
        // For face data, setOffset returns the progress reported as PROGRESS. For OTA content the
        // offset is only stored. Either way writeNextData runs, so each reply moves the transfer
        // on by one chunk.
        if (flag == 0) {
            float pro = UIupdate.getUiUpdate().setOffset(offset);
            callbacks.onOtaUpdateReceived(OtaMode.PROGRESS, pro);
        } else {
            UIupdate.getUiUpdate().setOffset(offset);
        }
        UIupdate.getUiUpdate().writeNextData();

    }


    /**
     * 手环告诉手机继续传输Ui 包
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0xC4(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        // Only logs the flag. The transfer is moved on by receive0xC3, not here.
        int flag = parser.readByte();
        DebugLogger.d(TAG, "receive0xC4 " + flag);
        //0x01 继续传输
    }

    /**
     * 1.手环告诉手机Ui 传输完毕
     * 2.手环告诉手机Ota 传输完毕
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0xC5(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        // 0 reports FINISH with 100, and any other value reports ERROR with 0. setHeadLen runs in
        // both cases.
        int state = parser.readByteToInt();
        if (state == 0)
            callbacks.onOtaUpdateReceived(OtaMode.FINISH, 100);
        else
            callbacks.onOtaUpdateReceived(OtaMode.ERROR, 0);
        UIupdate.getUiUpdate().setHeadLen();
    }

    /**
     * 血氧测量命令
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0x26(byte cmdId, byte requestId, byte[] data) {
        // Delegates with offset 0, so the date header starts at the first byte.
        paserBloodOxygen(cmdId, requestId, data, 0);
    }

    private void paserBloodOxygen(byte cmdId, byte requestId, byte[] data, int dataIndex) {
        // Acknowledges before parsing, so the ACK goes out even if the payload turns out to be
        // short.
        sendResonse(cmdId, requestId);
        Packparser parser = new Packparser(data);
        parser.skip(dataIndex);
        // Header: year offset from 2000, month, day, count. 18, 3, 7 gives the date text
        // "2018-03-07".
        int yy = parser.readByteToInt() + 2000;
        int mm = parser.readByteToInt();
        int dd = parser.readByteToInt();
        int length = parser.readByteToInt();
        // A zero count returns without a callback. Otherwise the count only sizes the list, and
        // records are read until the data runs out.
        if (length <= 0) return;
        List<BloodOxygen> boLists = new ArrayList<>(length);
        while (parser.hasNext()) {
            BloodOxygen bo = new BloodOxygen();
            bo.setDate(String.format("%d-%02d-%02d", yy, mm, dd));
            // Each record is a readShortLH timestamp followed by one value byte.
            bo.setTimestamps(parser.readShortLH());
            bo.setValue(parser.readByteToInt());
            boLists.add(bo);
        }
        callbacks.onBloodOxygenReceived(boLists);
    }

    /**
     * 血压测量命令
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0x25(byte cmdId, byte requestId, byte[] data) {
        paserBloodPressure(cmdId, requestId, data, 0);
    }


    private void paserBloodPressure(byte cmdId, byte requestId, byte[] data, int dataIndex) {
        // Same header and flow as paserBloodOxygen. Each record adds a low byte and then a high
        // byte after the timestamp.
        sendResonse(cmdId, requestId);
        Packparser parser = new Packparser(data);
        parser.skip(dataIndex);
        int yy = parser.readByteToInt() + 2000;
        int mm = parser.readByteToInt();
        int dd = parser.readByteToInt();
        int length = parser.readByteToInt();
        if (length <= 0) return;
        List<BloodPressure> bpLists = new ArrayList<>(length);
        while (parser.hasNext()) {
            BloodPressure bp = new BloodPressure();
            bp.setDate(String.format("%d-%02d-%02d", yy, mm, dd));
            bp.setTimestamps(parser.readShortLH());
            bp.setLow(parser.readByteToInt());
            bp.setHigh(parser.readByteToInt());
            bpLists.add(bp);
        }


        callbacks.onBloodPressureReceived(bpLists);
    }


    /**
     * 心率测量
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0x24(byte cmdId, byte requestId, byte[] data) {
        paserHeartRate(cmdId, requestId, data, 0);
    }

    /**
     * 解析心率数据
     */
    private void paserHeartRate(byte cmdId, byte requestId, byte[] data, int dataIndex) {
        sendResonse(cmdId, requestId);
        Packparser parser = new Packparser(data);
        parser.skip(dataIndex);
        // Year, month and day here use signed readByte, unlike the other date headers. Month is
        // compared with Calendar.MONTH + 1 because Calendar months start at 0.
        int yy = parser.readByte() + 2000;
        byte mm = parser.readByte();
        byte dd = parser.readByte();
        int length = parser.readByteToInt();

        int isLocalTime = 0;
        int localDateTime = 0;
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.YEAR) == yy
                && calendar.get(Calendar.MONTH) + 1 == mm
                && calendar.get(Calendar.DAY_OF_MONTH) == dd) {
            // When the header date is today, records stamped after the current minute of the day
            // are dropped: at 14:30 localDateTime is 870, so a record stamped 900 is discarded.
            isLocalTime = 1;
            localDateTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        }

        // The today check runs before this count check, so a zero count returns without a callback
        // either way.
        if (length <= 0) return;
        List<Heartrate> heartrateArrayList = new ArrayList<>(length);
        while (parser.hasNext()) {
            Heartrate heartrate = new Heartrate();
            heartrate.setDate(String.format("%d-%02d-%02d", yy, mm, dd));
            heartrate.setTimestamps(parser.readShortLHToInt());
            heartrate.setHeartrate(parser.readByteToInt());
            if (isLocalTime == 0 || heartrate.getTimestamps() <= localDateTime) {
                heartrateArrayList.add(heartrate);
            }
        }
        callbacks.onHeartrateReceived(heartrateArrayList);
    }


    /*********************************运动数据的接收**************************/

    /**
     * 接收运动结果
     */
    private void receive0x2E(byte cmdId, byte requestId, byte[] data) {
        // Times from the band are shifted back by the zone in hours and then turned from seconds
        // into milliseconds: zone 8 subtracts 28800 seconds.
        int zone = ContextUtil.getTimeZoneHour();
        Packparser packparser = new Packparser(data);

        SportsReult result = new SportsReult();
        long startTime = packparser.readIntLH();
        result.setStartTime((startTime - zone * 60 * 60) * 1000l);

        // One byte is skipped. The sport mode is one-based on the wire, so value 1 becomes ordinal
        // 0.
        packparser.readByteToInt();
        SportsMode sportsMode = SportsMode.values()[packparser.readByteToInt() - 1];
        result.setSportsState(sportsMode);
        long endTime = packparser.readIntLH();
        result.setEndTime((endTime - zone * 60 * 60) * 1000l);
        result.setDuration(packparser.readIntLH());
        result.setStep(packparser.readIntLH());
        result.setDistance(packparser.readIntLH());
        result.setCalorie(packparser.readIntLH());
        result.setSportsTime(packparser.readIntLH());

        short speed100 = packparser.readShortLH();
        float speed = 0;

        try {
            // speed100 is in hundredths: 1234 formats as "12.34" and 5 as "0.05". A negative value
            // such as -150 formats as "-1.-50", which fails to parse and leaves speed at 0.
            speed = Float.valueOf(String.format("%d.%02d", speed100 / 100, speed100 % 100));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        result.setSpeed(speed);
        result.setPi(packparser.readShortLH());
        result.setBuping(packparser.readShortLH());
        result.setBufu(packparser.readShortLH());
        result.setMaxHeart(packparser.readByteToInt());
        result.setAvgHeart(packparser.readByteToInt());
        callbacks.onSportsResultReceiver(result);
        // The same workout is reported twice: once as a result and once as a one-element sync list
        // in SportOverData form.
        callbacks.onSyncSportsResultReceiver(Collections.singletonList(toOverData(result)));

        sendResonse(cmdId, requestId);
    }

    /** The same record as the workout summary that the band syncs (type = the mode's wire value). */
    private static SportOverData toOverData(SportsReult result) {
        SportOverData over = new SportOverData();
        over.setSportType(result.getSportsState().ordinal() + 1);
        over.setTimestamp(result.getStartTime());
        over.setDate(String.format("%tF", result.getStartTime()));
        over.setSportTime((short) result.getDuration());
        over.setMaxHeartRate(result.getMaxHeart());
        over.setAvgHeartRate(result.getAvgHeart());
        over.setCalories(result.getCalorie());
        over.setTotalDistance(result.getDistance());
        over.setAvgPace(result.getPi());
        over.setAvgCadence(result.getBuping());
        over.setAvgStride(result.getBufu());
        over.setStepNumber(result.getStep());
        return over;
    }

    /**
     * 接收  暂停心率数据
     */
    private void receive0x2F(byte cmdId, byte requestId, byte[] data) {
        // The start time is shifted like the workout result. The minute byte that follows is read
        // but not used for any record.
        int zone = ContextUtil.getTimeZoneHour();
        Packparser packparser = new Packparser(data);
        long startTime = packparser.readIntLH();
        startTime -= zone * 60 * 60;
        int minute = packparser.readByteToInt();
        List<Heartrate> hearts = new ArrayList<>();
        // Each record is a readIntLH minute of the day plus a heart-rate byte, guarded by
        // hasNextLength(5).
        while (packparser.hasNextLength(5)) {
            Heartrate heartrate = new Heartrate();
            int time = packparser.readIntLH();
            int hour = time / 60;
            int min = time % 60;
            // The hour is moved by the zone and wrapped into 0 to 23: 1000 minutes is 16:40, plus
            // 8 gives 24:40, which becomes 00:40, timestamp 40.
            hour += zone;
            if (hour >= 24) {
                hour -= 24;
            } else if (hour < 0) {
                hour += 24;
            }
            heartrate.setHeartrate(packparser.readByteToInt());
            heartrate.setTimestamps(hour * 60 + min);
            hearts.add(heartrate);
        }
        callbacks.onSportsHeartReceiver(startTime * 1000l, hearts);
        sendResonse(cmdId, requestId);
    }

    /**
     * 更新步频配速
     */
    private void receive0x31(byte cmdId, byte requestId, byte[] data) {
        int zone = ContextUtil.getTimeZoneHour();
        Packparser packparser = new Packparser(data);
        long time = packparser.readIntLH();
        time -= zone * 60 * 60;
        // The length byte only sizes the list. Values are readShortLH pairs read while two bytes
        // remain, and they are always reported as IMPERIAL.
        int length = packparser.readByteToInt();
        List<Integer> items = new ArrayList<>(length);
        while (packparser.hasNextLength(2)) {
            items.add((int) packparser.readShortLH());
        }
        callbacks.onSportsPeiSpeedReceive(SportsUnitMode.IMPERIAL, time * 1000l, items);
        sendResonse(cmdId, requestId);
    }

    /**
     * 接收  体温数据的命令
     */
    private void receive0x30(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        // Date header as in the other daily records. This loop runs exactly len times instead of
        // until the data ends.
        int yy = parser.readByte() + 2000;
        byte mm = parser.readByte();
        byte dd = parser.readByte();
        int len = parser.readByteToInt();
        String digitFormat = "%02d";
        List<TemperatureBean> temperatureBeans = new ArrayList<>();
        while (len > 0) {
            short hourMinutes = parser.readShortLH();
            // hourMinutes is the minute of the day: 615 gives 10:15.
            int hour = hourMinutes / 60;
            int minute = hourMinutes % 60;
            short temperature = parser.readShortLH();
            String temperatureStr = String.valueOf(temperature);

            // The temperature is in tenths, divided by 10 to one decimal rounding down: 365 gives
            // 36.5.
            float temperatureValue = NumberUtils.DivideToFloat(temperatureStr, "10", 1, RoundingMode.FLOOR);
            String dateFormat = "%d-" + digitFormat + "-" + digitFormat;
            String date = String.format(dateFormat, yy, mm, dd);
            String dateTime = String.format("%s " + digitFormat + ":" + digitFormat, date, hour, minute);

            TemperatureBean temperatureBean = new TemperatureBean();
            temperatureBean.setDate(date);
            temperatureBean.setHourMinutes(hourMinutes);
            temperatureBean.setTemperature(temperatureValue);
            // The timestamp is parsed by DateUtils from the text "year-MM-dd HH:mm" built above.
            temperatureBean.setTimestamps(DateUtils.getTimeLong(dateTime));

            temperatureBeans.add(temperatureBean);
            DebugLogger.d(TAG, "receive0x30: temperatureBean = " + new Gson().toJson(temperatureBean));

            len--;
        }

        callbacks.onSyncBodyTemperatureReceive(temperatureBeans);
        sendResonse(cmdId, requestId);
    }

    /**
     * 接收  设置运动状态
     */
    private void receive0x17(byte cmdId, byte requestId, byte[] data) {
        Packparser packparser = new Packparser(data);
        // The sport mode is one-based on the wire and the state is zero-based. Mode 2, state 1
        // gives ordinal 1 of each.
        int sportMode = packparser.readByteToInt() - 1;
        int sportState = packparser.readByteToInt();
        callbacks.onSportsStateChangeReceive(SportsMode.values()[sportMode], SportsState.values()[sportState]);
        sendResonse(cmdId, requestId);
    }

    /**
     * 接收  运动进行中信息
     */
    private void receive0x18(byte cmdId, byte requestId, byte[] data) {
        int zone = ContextUtil.getTimeZoneHour();
        Packparser parser = new Packparser(data);
        long time = parser.readIntLH();
        // The start time is shifted by the zone and later turned into milliseconds, as in
        // receive0x2E.
        time -= zone * 60 * 60;
        int duration = parser.readIntLH();
        int distance = parser.readIntLH();
        int calorie = parser.readIntLH();
        // Integer division drops the remainder: 2500 becomes 2.
        calorie /= 1000;
        short speed100 = parser.readShortLH();
        // Same hundredths format as the workout result: 725 becomes 7.25.
        float speed = Float.valueOf(String.format("%d.%02d", speed100 / 100, speed100 % 100));
        short pebSpeed = parser.readShortLH();
        int heartRate = parser.readByteToInt();

        SprotProcessBean processBean = new SprotProcessBean();

        processBean.setTimestamp(time * 1000l);
        processBean.setDuration(duration);
        processBean.setDistance(distance);
        processBean.setCalorie(calorie);
        processBean.setHeartRate(heartRate);
        processBean.setSpeed(speed);
        processBean.setPeiSpeed(pebSpeed);
        callbacks.onSportsProcessDataReceive(processBean);
        sendResonse(cmdId, requestId);
    }


    /**
     * 喝水提醒开关的回应
     */
    private void receive0x14(byte cmdId, byte requestId, byte[] data) {
        int mode = data[0];
        // Only values above 1 are clamped to 0 before the SwithMode lookup.
        mode = mode > 1 ? 0 : mode;
        callbacks.onDrinkWaterAlarmReceiver(SwithMode.values()[mode]);
        sendResonse(cmdId, requestId);
    }


    /**
     * 计步信息的更新
     */
    private void receive0x22(byte cmdId, byte requestId, byte[] data) {
        Packparser parser = new Packparser(data);
        // Date header, then records until the data ends: timestamp, a zero-based SportsMode
        // ordinal (unlike the one-based modes in 0x2E and 0x17), active time, steps, distance,
        // calories.
        int yy = parser.readByteToInt() + 2000;
        int mm = parser.readByteToInt();
        int dd = parser.readByteToInt();
        int count = parser.readByteToInt();

        List<Sports> sportsList = new ArrayList<>(count);

        Calendar localCalendar = Calendar.getInstance();
        int localYY = localCalendar.get(Calendar.YEAR);
        int localMM = localCalendar.get(Calendar.MONTH) + 1;
        int localDD = localCalendar.get(Calendar.DAY_OF_MONTH);
        int localHH = localCalendar.get(Calendar.HOUR_OF_DAY);
        int localII = localCalendar.get(Calendar.MINUTE);
        boolean localTime = localYY == yy && localMM == mm && localDD == dd;
        int time = localHH * 60 + localII;
        while (parser.hasNext()) {
            Sports sports = new Sports();
            sports.setDate(String.format("%d-%02d-%02d", yy, mm, dd));
            sports.setTimestamps(parser.readShortLH());
            sports.setMode(SportsMode.values()[parser.readByteToInt()]);
            sports.setSportsTime(parser.readShortLH());
            sports.setStep(parser.readIntLH());
            sports.setDistance(parser.readIntLH());
            sports.setCalorie(parser.readIntLH());

            // For today's date, records stamped after the current minute of the day are dropped,
            // as in paserHeartRate.
            if (!localTime || sports.getTimestamps() <= time) {
                sportsList.add(sports);
            }

        }
        // The callback fires only when at least one record is kept, but the frame is acknowledged
        // either way.
        if (!sportsList.isEmpty())
            callbacks.onSportsDataReceived(sportsList);
        sendResonse(cmdId, requestId);
    }

    /**
     * 睡眠时间信息更新
     */
    private void receive0x23(byte cmdId, byte requestId, byte[] data) {
        // Acknowledges first. Each record is a state-change point: minute timestamp and state.
        sendResonse(cmdId, requestId);
        Packparser parser = new Packparser(data);
        int yy = parser.readByteToInt() + 2000;
        int mm = parser.readByteToInt();
        int dd = parser.readByteToInt();
        int length = parser.readByteToInt();
        if (length <= 0) return;
        String dateStr = String.format("%d-%02d-%02d", yy, mm, dd);
        List<SleepRealData> realDataList = new ArrayList<>();
        while (parser.hasNext()) {
            int timestamps = parser.readShortLHToInt();
            int state = parser.readByteToInt();
            realDataList.add(new SleepRealData(dateStr, timestamps, state));
            DebugLogger.d(TAG, "sleep realData state:" + state + " time:" + timestamps);
        }

        // Sorted by time, so segments are built in order whatever order the band sent the points
        // in.
        Collections.sort(realDataList, new Comparator<SleepRealData>() {
            @Override
            public int compare(SleepRealData o1, SleepRealData o2) {
                return (int) (o1.getTimeMillis() - o2.getTimeMillis());
            }
        });

        SleepBean bean = new SleepBean();
        bean.setDate(dateStr);
        int len = realDataList.size();
        SleepRealData lastRealData = null;
        // Consecutive points form segments: each runs from one point to the next and takes the
        // earlier point's state. Three points give two segments, and a single point gives a bean
        // with none.
        for (int i = 0; i < len; i++) {
            SleepRealData sleepRealData = realDataList.get(i);
            if (i > 0) {
                Sleep sleep = new Sleep();
                sleep.setMode(SleepMode.values()[lastRealData.getState()]);
                sleep.setStartTimestamps(lastRealData.getTimestamps());
                sleep.setEndTimestamps(sleepRealData.getTimestamps());
                sleep.setDate(dateStr);
                bean.addSleep(sleep);
            }
            lastRealData = sleepRealData;
        }
        callbacks.onSleepDataReceived(bean);
    }

    /**
     * 事件到達的通知
     */
    private void receive0x21(byte cmdId, byte requestId, byte[] data) {
        // Acknowledges first. Only event 1 reaches the callback; 0, negative values and anything
        // above 1 are ignored.
        sendResonse(cmdId, requestId);
        int event = data[0];
        if (event <= 0) return;
        if (event > 1) return;
        callbacks.onSyncStatusReceived(SyncStatusMode.values()[event]);
    }

    /**
     * 測量停止或失敗
     *
     * @param cmdId
     * @param requestId
     * @param data
     */
    private void receive0xFF(byte cmdId, byte requestId, byte[] data) {

        // Null and empty payloads are ignored. For the two listed first-byte values, the
        // connection is dropped, and when the sender is a CmdSender its pending timeout is
        // removed.
        if (data != null && data.length >= 1) {
            int type = data[0] & 0xff;
            if (type == 0x62 || type == 0xA7) {
                callbacks.disConnectBle();
                if (commManager != null && commManager.cmdSender != null && commManager.cmdSender instanceof CmdSender) {
                    ((CmdSender) commManager.cmdSender).removeUnindTimeout();
                }
            }
        }
    }

    /**
     * 音乐控制
     */
    private void receive0x82(byte cmdId, byte requestId, byte[] data) {
        // The first byte is used directly as the MusicControlMode ordinal, and no ACK is sent.
        int control = data[0];
        callbacks.onMusicControl(MusicControlMode.values()[control]);
    }

    /**
     * 拍照命令
     */
    private void receive0x81(byte cmdId, byte requestId, byte[] data) {
        // Only 1 triggers the callback, but the frame is acknowledged for any value.
        int control = data[0];
        if (control == 0x01)
            callbacks.onTakePhotoReceived();
        sendResonse(cmdId, requestId);
    }

    /**
     * 寻找手机命令
     */
    private void receive0x80(byte cmdId, byte requestId, byte[] data) {
        // Same rule as the photo command: only 1 triggers the callback, and the ACK is sent
        // regardless.
        int control = data[0];
        if (control == 0x01)
            callbacks.onFindPhoneReceived();
        sendResonse(cmdId, requestId);
    }

    /**
     * 通话状态改变
     */
    private void receive0x83(byte cmdId, byte requestId, byte[] data) {
        // Acknowledges first. States above 1 are ignored; 0 and 1 become CallStatusMode ordinals.
        sendResonse(cmdId, requestId);
        int state = data[0];
        if (state > 1) return;
        callbacks.onCallStateChangeReceived(CallStatusMode.values()[state]);
    }

    /**
     * //设置展示单位
     */
    private void receive0x13(byte cmdId, byte requestId, byte[] data) {
        int unit = data[0];
        // Values above 1 fall back to 0 before the SportsUnitMode lookup.
        unit = unit > 1 ? 0 : unit;
        callbacks.onSportsUnitReceived(SportsUnitMode.values()[unit]);
        sendResonse(cmdId, requestId);
    }

    /**
     * Writes each byte as two uppercase hex digits plus a comma, masked so it is not
     * sign-extended: {0x0A, (byte) 0xFF} gives "0A,FF,". An empty array gives an empty string.
     */
    public String debug(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X,", b & 0xff));
        }
        return builder.toString();
    }

}
