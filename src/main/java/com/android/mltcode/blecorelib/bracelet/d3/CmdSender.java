/*
 * Turns each band request into one or more Command objects aimed at a single GATT service, with
 * payload bytes from payload-building methods this class inherits, and queues them on the Device
 * given to the constructor. Nearly every request is an acknowledged write to the basic write
 * characteristic; sendUIBytes is the one exception and sends without a response. initCommands must
 * run before anything from the band can be read: it enables notifications on two characteristics,
 * and NotifyCallback then hands each incoming value to one of two separate decoders. Feature
 * support comes from the availableValue bitmask and the protocol version reported by
 * SoftwareManager. unbindDevice starts a main-thread timer that disconnects unless
 * removeUnindTimeout cancels it first.
 */
package com.android.mltcode.blecorelib.bracelet.d3;

import static com.android.mltcode.blecorelib.imp.Command.CommandType.ENABLE_NOTIFY;
import static com.android.mltcode.blecorelib.imp.Command.CommandType.WRITE;
import static com.android.mltcode.blecorelib.imp.Command.CommandType.WRITE_NO_RESPONSE;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.ContactBean;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.MusicInfo;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.bean.WeatherBean;
import com.android.mltcode.blecorelib.cmd.AvailableFunctions;
import com.android.mltcode.blecorelib.cmd.CmdSend;
import com.android.mltcode.blecorelib.dfu.DfuUpdate;
import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.imp.Command;
import com.android.mltcode.blecorelib.imp.Device;
import com.android.mltcode.blecorelib.imp.IDecoder;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.GearBoxDirectMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.NoticeLevelMode;
import com.android.mltcode.blecorelib.mode.ResetMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.mode.TakePhotoMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Each request method follows the same pattern: create a Command with Command.newInstance, set
 * service, characteristic, write type, payload and log tag, then pass it to bleManager.writeCmd.
 * Methods whose builder returns several packets queue one Command per packet, in list order, so
 * the band receives them in that sequence.
 */
public class CmdSender extends BandD3Pack implements CmdSend {
    /**
     * SERVICE_UUID is the service every Command here targets. BASIC_WRITE_UUID receives the
     * requests. BASIC_NOTIFY_UUID and BASIC_WRN_UUID are the two characteristics whose
     * notifications initCommands enables; their values go to mDecoder and mDecoder2 respectively.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("C2E6FD00-E966-1000-8000-BEF9C223DF6A");
    public static final UUID BASIC_NOTIFY_UUID = UUID.fromString("C2E6FD01-E966-1000-8000-BEF9C223DF6A");
    public static final UUID BASIC_WRITE_UUID = UUID.fromString("C2E6FD02-E966-1000-8000-BEF9C223DF6A");
    public static final UUID BASIC_WRN_UUID = UUID.fromString("C2E6FD03-E966-1000-8000-BEF9C223DF6A");
    /**
     * Receives every Command built here, and is the link the unbind timer disconnects.
     */
    public Device bleManager;
    /**
     * One callback instance is registered for both enable-notify commands; it tells the two
     * streams apart by the characteristic UUID of the command.
     */
    private NotifyCallback notifyCallback = new NotifyCallback();
    /**
     * Static, so it is shared by every CmdSender. nordicDfu sets it to true and setOtaFile sets it
     * to false.
     */
    public static boolean isDFUMode;
    /**
     * Language most recently passed to bindDevice.
     */
    private LanguageMode language;
    // Disconnects when the unbind timeout (message 0) fires
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the main Looper, so the disconnect runs on the main thread
            // whichever thread called unbindDevice.
            if (msg.what == 0) {
                bleManager.disconnect();
            }
        }
    };
    /**
     * Each decoder is built around its own BandD3Parser, so the two notification streams never
     * share a decoder or parser object. Either one can be replaced through setDecoder or
     * setDecoder2.
     */
    IDecoder mDecoder = null;
    IDecoder mDecoder2 = null;
    /**
     * Feature bitmask read by the AvailableFunctions methods. It stays 0 until setAvailableValue
     * is called, and with 0 every bit test fails, except the display-list check, which is
     * inverted.
     */
    private int availableValue;

    /**
     * Only creates the decoders. Nothing is sent to the band until a request method or
     * initCommands is called.
     */
    public CmdSender(Device manager) {
        bleManager = manager;
        setDecoder(new BandD3Decoder(new BandD3Parser()));
        setDecoder2(new BandD3Decoder(new BandD3Parser()));
    }

    /**
     * The AvailableFunctions object reads this field on every call, so a later update takes effect
     * without rebuilding that object.
     */
    public void setAvailableValue(int availableValue) {
        this.availableValue = availableValue;
    }

    @Override
    public void setPersonInfo(Person personInfo) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        // Sex is sent as its enum ordinal, so reordering that enum changes the byte the band
        // receives. The other fields are passed to the builder unchanged.
        command.data = getWritePersonInfoBytes(personInfo.getSex().ordinal(), personInfo.getAge(), personInfo.getWalkUnit(), personInfo.getHeight(), personInfo.getWeight());
        command.tag = "setPersonInfo";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readPersonInof() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadPersonInfoBytes();
        command.tag = "readPersonInof";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setSportTarget(int target) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getWriteSportTargetBytes(target);
        command.tag = "setSportTarget";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readSportTarget() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadSportTargetBytes();
        command.tag = "readSportTarget";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setSystemTime() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getWriteSysTimeBytes();
        command.tag = "setSystemTime";
        bleManager.writeCmd(command);
    }

    @Override
    public void setIs24HourTime(boolean is24Hour) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getWriteHourFormat(is24Hour);
        command.tag = "setSystemTime";
        bleManager.writeCmd(command);
    }

    @Override
    public void sendWeather(String cityName, int currentTemp, int pm25, List<WeatherBean> referenceWeather) {
        if (referenceWeather == null || referenceWeather.size() == 0) {
            return;
        }
        ArrayList<byte[]> data = getWriteWeatherBytes(cityName, currentTemp, pm25, referenceWeather);
        if (data == null) {
            return;
        }
        // A weather update can span several packets; each becomes its own Command, queued in the
        // builder's order.
        for (byte[] aData : data) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = WRITE;
            command.data = aData;
            command.tag = "sendWeather";
            bleManager.writeCmd(command);
        }
    }

    @Override
    public void setClock(List<Alarm> alarms) {
        List<byte[]> data;
        // Starts at 0 so that a failed lookup falls back to the plain alarm layout. An exception
        // while reading the software info, for example when none is available yet, is printed and
        // then ignored.
        int deviceSeq = 0;
        try {
            deviceSeq = SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A device whose software info reports sequence 1 takes the alarm layout that includes
        // vibration settings. Any other value, including the fallback 0, uses
        // getWriteAlarmInfoBytes.
        if (deviceSeq == 1) {
            data = getWriteAlarmInfoSetVibrationBytes(alarms);
        } else {
            data = getWriteAlarmInfoBytes(alarms);
        }
        for (byte[] singleMsg : data) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = WRITE;
            command.data = singleMsg;
            command.tag = "setClock";
            bleManager.writeCmd(command);
        }
    }

    @Override
    public boolean readClock() {
        byte[] bytes;
        // Uses the same sequence-1 rule as setClock, so reads and writes use matching layouts.
        // This method checks for null instead of catching exceptions.
        int deviceSeq = SoftwareManager.getManager().getDeviceSoftwareInfo() != null ? SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq() : 0;
        if (deviceSeq == 1) {
            bytes = getReadAlarmInfoSetVibrationBytes();
        } else {
            bytes = getReadAlarmInfoBytes();
        }
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = bytes;
        command.tag = "readClock";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setLongsit(Longsit longsit) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getSettingLongsitBytes(longsit);
        command.tag = "setLongsit";
        bleManager.writeCmd(command);
    }

    @Override
    public void setDrinkWater(Longsit longsit) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getSettingDrinkWaterBytes(longsit);
        command.tag = "setDrinkWater";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readLongsit() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadLongsitBytes();
        command.tag = "readLongsit";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public boolean readDrinkWater() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadDrinkWaterBytes();
        command.tag = "readDrinkWater";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setNoticeWays(SwithMode vibrationMode, SwithMode ringMode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getVibratBytes(vibrationMode.ordinal(), ringMode.ordinal());
        command.tag = "setNoticeWays";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readNoticeWays() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadVibratBytes();
        command.tag = "readNoticeWays";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setNoticeLevel(NoticeLevelMode level) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getVibratLevelBytes(level.ordinal());
        command.tag = "setNoticeLevel";
        bleManager.writeCmd(command);
    }

    @Override
    public void setNotRemind(NotRemind notRemind) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getNotremindBytes(notRemind);
        command.tag = "setNotRemind";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readNotRemind() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadNotremindBytes();
        command.tag = "readNotRemind";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setGestureEnable(SwithMode walk, SwithMode lift) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getWristBytes(walk.ordinal(), lift.ordinal());
        command.tag = "setGestureEnable";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readGestureEnable() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadWristBytes();
        command.tag = "readGestureEnable";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setReset(ResetMode resetMode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getResetFactoryBytes(resetMode.ordinal());
        command.tag = "setReset";
        bleManager.writeCmd(command);
    }

    @Override
    public void setHeartrateAlarm(SwithMode flag, int value) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getHeartRateAlarmBytes(flag.ordinal(), value);
        command.tag = "setHeartrateAlarm";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readHeartrateAlarm() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadHeartRateAlarmBytes();
        command.tag = "readHeartrateAlarm";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setAllDayHeartrate(SwithMode enable, int intervl) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getHeartRateAllDayBytes(enable.ordinal(), intervl);
        command.tag = "setAllDayHeartrate";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readAllDayHeartrate() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadHeartRateAllDayBytes();
        command.tag = "readAllDayHeartrate";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public boolean readAllDayBP() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadBPAllDayBytes();
        command.tag = "readAllDayBP";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setWatchface(byte wallpaperIndex, byte wallpaperColor, byte textColor, byte[] customImage) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getWatchfaceBytes(wallpaperIndex, wallpaperColor, textColor, customImage);
        command.tag = "setWatchface";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readWatchface() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadWatchfaceBytes();
        command.tag = "readWatchface";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setAllDayBO(SwithMode enable, int intervl) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getBOAllDayBytes(enable.ordinal(), intervl);
        command.tag = "setAllDayBO";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readAllDayBO() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadBOAllDayBytes();
        command.tag = "readAllDayBO";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setAllDayTEMP(SwithMode enable, int intervl) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getTEMPAllDayBytes(enable.ordinal(), intervl);
        command.tag = "setAllDayTEMP";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readAllDayTEMP() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadTEMPAllDayBytes();
        command.tag = "readAllDayTEMP";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public boolean readDisplayItems() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadDisplayBytes();
        command.tag = "readDisplayItems";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setDisplayItems(List<DisplayItem> displayItems) {
        // Sorts and then prunes the caller's list in place, so after the call it holds only
        // displayed items, ordered by index. Pass a copy if the original list must stay intact.
        Collections.sort(displayItems, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem lhs, DisplayItem rhs) {
                return lhs.getDisplayMode().ordinal() - rhs.getDisplayMode().ordinal();
            }
        });
        // One enable bit per item, in display mode order
        short displayEnable = 0;
        for (int i = 0; i < displayItems.size(); i++) {
            // Bit i comes from the enabled ordinal of the i-th item by display mode. For example,
            // three items with enabled ordinals 1, 0, 1 give 0b101, which is 5. The compound |=
            // narrows to short, so items past position 15 add no bits.
            displayEnable |= (displayItems.get(i).getEnabled().ordinal() & 0xFF) << i;
        }
        // Runs after the mask is built, so the mask covers every item while the payload lists only
        // items where isDisplay is true.
        Iterator<DisplayItem> it = displayItems.iterator();
        while (it.hasNext()) {
            DisplayItem item = it.next();
            if (!item.isDisplay()) {
                it.remove();
            }
        }
        // Reorders the remaining items by getIndex, so the packets follow each item's index rather
        // than its display mode.
        Collections.sort(displayItems, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem lhs, DisplayItem rhs) {
                return lhs.getIndex() - rhs.getIndex();
            }
        });
        // The mask and the ordered visible items go to the builder, and each returned packet is
        // queued in turn.
        List<byte[]> data = getDisplayBytes(displayEnable, displayItems);
        for (byte[] aData : data) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = WRITE;
            command.data = aData;
            command.tag = "setDisplayItems";
            bleManager.writeCmd(command);
        }
    }

    @Override
    public void setTimeStyle(List<TimeStyleItem> items) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getTimePageBytes(items);
        command.tag = "setTimeStyle";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readTimeStyle() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadTimePageBytes();
        command.tag = "readTimeStyle";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void syncData(SyncDataMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        // SyncDataMode.ALL is sent as 255 and every other mode as its ordinal; a mode with ordinal
        // 2, for example, is sent as 2.
        command.data = getSyncRealdateBytes(mode == SyncDataMode.ALL ? 255 : mode.ordinal());
        command.tag = "syncData";
        bleManager.writeCmd(command);
    }

    @Override
    public void synSportData(byte choice) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        // The choice byte is passed to the builder unchanged.
        command.data = getSyncFemaleRealdateBytes(choice);
        command.tag = "synSportData";
        bleManager.writeCmd(command);
    }

    @Override
    public void sendMessage(MessageMode mode, String content) {
        // MessageMode.OTHER is sent as 31 and every other mode as its ordinal. Long content can
        // come back as several packets, queued in order.
        List<byte[]> data = getNotifycationBytes(mode == MessageMode.OTHER ? 31 : mode.ordinal(), content);
        for (byte[] aData : data) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = WRITE;
            command.data = aData;
            command.tag = "sendMessage";
            bleManager.writeCmd(command);
        }
    }

    @Override
    public void sendMessage(MessageMode mode, SwithMode statu, String content) {
        // With the switch OFF this overload sends nothing; with ON it behaves exactly like the
        // two-argument form.
        if (statu == SwithMode.ON) {
            sendMessage(mode, content);
        }
    }

    @Override
    public void sendMessage(MessageMode msgMode, byte year, byte month, byte day, byte hour, byte minute, byte second, String sender, String content, String msg) {
        // Uses the same OTHER-to-31 mapping. The timestamp fields are the caller's bytes, passed
        // through unchanged, and each resulting packet is queued in order.
        List<byte[]> data = getMessageBytes(msgMode == MessageMode.OTHER ? 31 : msgMode.ordinal(), year, month, day, hour, minute, second, sender, content, msg, false);
        for (byte[] aData : data) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = WRITE;
            command.data = aData;
            command.tag = "sendMessage";
            bleManager.writeCmd(command);
        }
    }

    @Override
    public void setMessageSwitch(List<MsgSwith> switchs) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getMessagePushSwitchBytes(switchs);
        command.tag = "setMessageSwitch";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readMessageSwitch() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getMsgSwitchStateBytes();
        command.tag = "readMessageSwitch";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void bindDevice(boolean is24Hour, String userId, String macAddress, LanguageMode mode, String dataId) {
        DebugLogger.d("bindDevice", "userid=" + userId + " mac=" + macAddress);
        this.language = mode;
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getBindDeviceBytes(is24Hour, userId, macAddress, mode);
        command.delay = 0;
        command.tag = "bindDevice";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean unbindDevice(boolean isAuthorization) {
        // Sets BLEService.UserDisconnectedFlag before the request is queued.
        BLEService.UserDisconnectedFlag = true;
        // Clearing first keeps at most one pending timeout even if unbind is called repeatedly.
        // Message 0 then fires after 10000 ms (10 s) and disconnects unless removeUnindTimeout
        // runs first. The method returns true once the request is queued.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 10000);
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getUnBindDeviceBytes(isAuthorization);
        command.tag = "unbindDevice";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void findDevice() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getFindDeviceBytes();
        command.tag = "findDevice";
        bleManager.writeCmd(command);
    }

    @Override
    public void takePhoto(TakePhotoMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        // The mode's ordinal, cast to a byte, is the state sent.
        command.data = getWriteTakePhotoStateBytes((byte) mode.ordinal());
        command.tag = "takePhoto";
        bleManager.writeCmd(command);
    }

    @Override
    public void readBattery() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        // The battery request always uses the fixed argument 255.
        command.data = getWriteBattery((byte) 255);
        command.tag = "readBattery";
        bleManager.writeCmd(command);
    }

    /**
     * Cancels only the pending unbind disconnect (message 0), if there is one; calling it with
     * nothing pending has no effect.
     */
    public void removeUnindTimeout() {
        mHandler.removeMessages(0);
    }

    @Override
    public void setOtaFile(byte[] edata) {
        // Clears the DFU flag even when edata is null. Only non-null data starts the UI update,
        // which receives this sender and starts with sendStartUpdateUI.
        isDFUMode = false;
        if (edata == null) return;
        new UIupdate(this, edata).sendStartUpdateUI();
    }

    @Override
    public void initCommands() {
        // Both enable-notify commands carry notifyCallback, and this is how incoming values reach
        // the decoders. Until this runs, replies to the read methods are never decoded. The notify
        // characteristic is queued first, then the second one.
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_NOTIFY_UUID;
        command.type = ENABLE_NOTIFY;
        command.tag = "D3 enable notify";
        bleManager.writeCmd(notifyCallback, command);
        command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRN_UUID;
        command.type = ENABLE_NOTIFY;
        command.tag = "D3 enable wrn notify";
        bleManager.writeCmd(notifyCallback, command);
    }

    @Override
    public void sendACK(byte type, byte data) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getWriteResponseBytes(type, data);
        command.tag = "sendACK";
        bleManager.writeCmd(command);
    }

    @Override
    public void sendTestCommand(byte cmdType, byte[] customData) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getTestCommandBytes(cmdType, customData);
        command.tag = "sendTestCommand";
        bleManager.writeCmd(command);
    }

    @Override
    public void sendCheckHeartRate(SwithMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        // Shares getCheckHealthDataBytes with sendCheckBloodPressure; the first argument, 1 here
        // and 2 there, picks which measurement is requested.
        command.data = getCheckHealthDataBytes(1, mode);
        command.tag = "sendCheckHeartRate";
        bleManager.writeCmd(command);
    }

    @Override
    public void sendCheckBloodPressure(SwithMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getCheckHealthDataBytes(2, mode);
        command.tag = "sendCheckBloodPressure";
        bleManager.writeCmd(command);
    }

    /**
     * Public and the only request here sent as WRITE_NO_RESPONSE. The caller supplies the complete
     * packet bytes.
     */
    public void sendUIBytes(byte[] sendBytes) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE_NO_RESPONSE;
        command.data = sendBytes;
        command.tag = "sendUIBytes";
        bleManager.writeCmd(command);
    }

    @Override
    public void sendCheckBloodOxygen(SwithMode mode) {

    }

    @Override
    public void sendCheckBodyTemperature(SwithMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = checkTemperatureBytes(mode);
        command.tag = "readWatchInfo";
        bleManager.writeCmd(command);
    }

    @Override
    public void answerOrHangupCall(CallStatusMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        // Call status is sent as the CallStatusMode ordinal, cast to a byte.
        command.data = getAnswerOrHangupCallBytes((byte) mode.ordinal());
        command.tag = "answerOrHangupCall";
        bleManager.writeCmd(command);
    }

    @Override
    public void setSportsUnit(SportsUnitMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getSportUnitBytes(mode);
        command.tag = "setSportsUnit";
        bleManager.writeCmd(command);
    }

    @Override
    public void readSportsUnit() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = readSportUnitBytes();
        command.tag = "readSportsUnit";
        bleManager.writeCmd(command);
    }

    @Override
    public void setAllDayBP(SwithMode enable, short intervl) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getAlldayBpBytes(enable, intervl);
        command.tag = "setAlldayBpStatus";
        bleManager.writeCmd(command);
    }

    @Override
    public void setGearBoxData(GearBoxDirectMode mode, int value) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getGearBoxDataBytes(mode, value);
        command.tag = "setGearBoxData";
        bleManager.writeCmd(command);
    }

    @Override
    public void setDrinkWaterAlarm(SwithMode enable) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getDrinkWaterBytes(enable);
        command.tag = "setDrinkWaterAlarm";
        bleManager.writeCmd(command);
    }

    @Override
    public void readDrinkWaterAlarm() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = readDrinkWaterBytes();
        command.tag = "readDrinkWaterAlarm";
        bleManager.writeCmd(command);
    }

    @Override
    public void nordicDfu(String filePath) {
        // Sets the static DFU flag before starting. An existing DfuUpdate from getDfuUpdate is
        // reused as is; only when none exists is a new one built with this sender and filePath.
        isDFUMode = true;
        DfuUpdate update = DfuUpdate.getDfuUpdate();
        if (update == null) update = new DfuUpdate(this, filePath);
        update.startDfuMode();
    }

    @Override
    public void setSportsState(SportsMode mode, SportsState state) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getWriteSportsStateBytes(mode, state);
        command.tag = "setSportsState";
        bleManager.writeCmd(command);
    }

    @Override
    public void setGpsState(SwithMode enable, int meter, int calorie, int second, int step) {
        DebugLogger.d("setGpsState", String.format("distance=%d calorie=%d speed=%d peiSpeed=%d", meter, calorie, second, step));
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getWriteGpsInfoBytes(enable, meter, calorie, second, step);
        command.tag = "setGpsState";
        bleManager.writeCmd(command);
    }

    @Override
    public void syncSportResultData(int maxIndex) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getSyncSportResultDataBytes(maxIndex);
        command.tag = "syncSportResultData";
        bleManager.writeCmd(command);
    }

    @Override
    public void readSportState() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getReadSportsStateBytes();
        command.tag = "readSportState";
        bleManager.writeCmd(command);
    }

    @Override
    public void setLanguage(LanguageMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getWriteLanguageBytes((byte) mode.ordinal());
        command.tag = "setLanguage";
        bleManager.writeCmd(command);
    }

    /**
     * NotifyCallback reads this field at every notification, so a replacement decoder handles the
     * next value. With null, values from the notify characteristic are dropped.
     */
    public void setDecoder(IDecoder decoder) {
        mDecoder = decoder;
    }

    /**
     * Setting this to null makes NotifyCallback ignore the second stream.
     */
    public void setDecoder2(IDecoder decoder) {
        mDecoder2 = decoder;
    }

    /**
     * Created lazily by getAvailableFunctions and then kept for the life of this sender.
     */
    private AvailableFunctions mAvailableFunctions;

    @Override
    public AvailableFunctions getAvailableFunctions() {
        // Built on the first call and reused afterwards. Its methods read availableValue and the
        // protocol version on each call, so nothing is cached.
        if (mAvailableFunctions == null) {
            mAvailableFunctions = new AvailableFunctions() {
                @Override
                public boolean availableDisplayList() {
                    // Shift binds tighter than &, so this tests bit 15 (0x8000), and a clear bit
                    // means available. For example, availableValue 0 gives true and 0x8000 gives
                    // false.
                    return (availableValue & 1 << 15) == 0;
                }

                @Override
                public boolean availableWechatSports() {
                    // From protocol 22 on, bit 6 (0x40) decides. Older or unknown versions, which
                    // parse to 0, are treated as supported.
                    int protocolVersion = getProtocolVersion();
                    if (protocolVersion >= 22) {
                        return (availableValue & 1 << 6) > 0;
                    }
                    return true;
                }

                @Override
                public boolean availableBloodPress() {
                    // Protocol 22 and up checks bit 1 (0x2); earlier versions always report true.
                    int protocolVersion = getProtocolVersion();
                    if (protocolVersion >= 22) {
                        return (availableValue & 1 << 1) > 0;
                    }
                    return true;
                }

                @Override
                public boolean availableBloodOxygen() {
                    // Protocol 22 and up checks bit 2 (0x4); earlier versions always report true.
                    int protocolVersion = getProtocolVersion();
                    if (protocolVersion >= 22) {
                        return (availableValue & 1 << 2) > 0;
                    }
                    return true;
                }

                @Override
                public boolean availableTakaotalk() {
                    // Depends only on the protocol version, never on the bitmask.
                    return getProtocolVersion() >= 22;
                }

                @Override
                public boolean availableSportsUnit() {
                    // Three ranges: 20 and 21 always report true; 22 and up test bit 9 (0x200);
                    // below 20, including an unknown version of 0, report false. For example,
                    // version "2.0" gives true, while "2.2" with availableValue 0 gives false.
                    int protocolVersion = getProtocolVersion();
                    if (protocolVersion >= 20 && protocolVersion < 22) {
                        return true;
                    }
                    if (protocolVersion >= 22) {
                        return (availableValue & 1 << 9) > 0;
                    }
                    return false;
                }

                @Override
                public boolean availableSports() {
                    // Needs both protocol 22 or later and bit 13 (0x2000); for example, protocol
                    // 21 gives false even when the bit is set.
                    return getProtocolVersion() >= 22 && (availableValue & 1 << 13) > 0;
                }

                @Override
                public boolean availableAllDayCheckHeart() {
                    return true;
                }

                @Override
                public boolean availableInitiativeCheckHeart() {
                    return true;
                }

                @Override
                public boolean availableNotRemind() {
                    return true;
                }

                @Override
                public boolean availableLongSit() {
                    return true;
                }

                @Override
                public int maxClockCount() {
                    // A fixed limit for this band, independent of the bitmask and version.
                    return 8;
                }

                @Override
                public boolean canAddOrDelClock() {
                    return true;
                }

                @Override
                public boolean availableTimeStyle() {
                    return false;
                }

                @Override
                public boolean availableDinkWater() {
                    // Protocol 21 exactly reports true, 22 and up test bit 7 (0x80), and anything
                    // else reports false.
                    int protocolVersion = getProtocolVersion();
                    if (protocolVersion == 21) {
                        return true;
                    } else if (protocolVersion >= 22) {
                        return (availableValue & 1 << 7) > 0;
                    }
                    return false;
                }

                @Override
                public boolean availableHourMode() {
                    return false;
                }

                @Override
                public boolean availableUIupdate() {
                    return true;
                }

                @Override
                public boolean availableWeather() {
                    // Tests bit 5 (0x20) whatever the protocol version.
                    return (availableValue & 1 << 5) > 0;
                }

                @Override
                public boolean availableGearBox() {
                    // True only when software info exists and reports device sequence 5; missing
                    // info gives false.
                    SoftwareManager.SoftwareInfo info = SoftwareManager.getManager().getDeviceSoftwareInfo();
                    if (info == null) {
                        return false;
                    }
                    if (info.getDeviceSeq() == 5) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean availableGmailSnapchat() {
                    // Checked against the parsed version, so "2.3" (23) qualifies and "2.2" (22)
                    // does not.
                    return getProtocolVersion() >= 23;
                }
            };
        }
        return mAvailableFunctions;
    }

    // Protocol version string without dots, e.g. "2.2" -> 22
    private int getProtocolVersion() {
        // Removes every dot before parsing, so "2.2.1" becomes 221 and counts as above both 22 and
        // 23. A missing or empty version gives 0, and a non-numeric one is printed and also gives
        // 0.
        SoftwareManager.SoftwareInfo info = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (info == null || TextUtils.isEmpty(info.getProtocolVersion())) {
            return 0;
        }
        try {
            return Integer.parseInt(info.getProtocolVersion().replaceAll("\\.", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void sendMusicData(MusicInfo musicInfo) {
        // A null result from the builder sends nothing; otherwise each packet is queued in order.
        ArrayList<byte[]> musicInfoBytes = getMusicWriteBytes(musicInfo);
        if (musicInfoBytes == null) {
            return;
        }
        for (byte[] aData : musicInfoBytes) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = WRITE;
            command.data = aData;
            command.tag = "sendMusicData";
            bleManager.writeCmd(command);
        }
    }

    @Override
    public void getContactMaxCount() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = WRITE;
        command.data = getContactMaxCountBytes();
        command.tag = "getContactMaxCount";
        bleManager.writeCmd(command);
    }

    @Override
    public void synContact(List<ContactBean> contactBeen) {
        // The builder returns a list of packet lists; they are sent outer list first, each inner
        // list in its own order, as one flat sequence of Commands. A null result sends nothing.
        List<List<byte[]>> contactByte = sysContactBytes(contactBeen);

        if (contactByte == null) {
            return;
        }

        for (List<byte[]> ls : contactByte) {
            for (byte[] bytes : ls) {
                Command command = Command.newInstance();
                command.serviceUUID = SERVICE_UUID;
                command.characteristicUUID = BASIC_WRITE_UUID;
                command.type = WRITE;
                command.data = bytes;
                command.tag = "synContact";
                bleManager.writeCmd(command);
            }
        }

    }

    /**
     * Gets the success callback for both enable-notify commands. It routes each characteristic
     * value by the UUID of the command that registered it.
     */
    private final class NotifyCallback implements Command.Callback {

        @Override
        public void success(CmdHandler handler, Command command, Object response) {
            // Ignores callbacks without a command or whose response is not a
            // BluetoothGattCharacteristic, so only raw characteristic values reach the decoders.
            if (command == null || response == null || !(response instanceof BluetoothGattCharacteristic))
                return;
            // The whole value, its length and the CmdHandler are passed to mDecoder. The value is
            // logged only after decoding, and only while a decoder is set.
            if (command.characteristicUUID.equals(BASIC_NOTIFY_UUID)) {
                if (mDecoder != null) {
                    byte[] value = ((BluetoothGattCharacteristic) response).getValue();
                    mDecoder.decode(value.length, value, handler);
                    DebugLogger.d("WristbandParser", "接收到消息：" + Device.debug(value));
                }
            } else if (BASIC_WRN_UUID.equals(command.characteristicUUID)) {
                // Values from the second characteristic are dropped when mDecoder2 is null;
                // otherwise they are decoded the same way as the first stream.
                if (mDecoder2 == null) return;
                byte[] value = ((BluetoothGattCharacteristic) response).getValue();
                mDecoder2.decode(value.length, value, handler);
                DebugLogger.d("WristbandParser", "接收到消息22：" + Device.debug(value));
            }
        }

        @Override
        public void error(CmdHandler handler, Command command, String error) {

        }

        @Override
        public boolean timeout(CmdHandler handler, Command command) {
            return false;
        }
    }

}
