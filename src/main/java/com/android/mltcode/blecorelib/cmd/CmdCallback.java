/*
 * One method per kind of report from the band. Because it extends DeviceControl.Callbacks, an
 * implementation also receives the connect, disconnect, link-loss, error and not-supported events.
 * Settings read back arrive as the beans of the bean package, records as lists of them and
 * switches as SwithMode values, while onVersionInfo and onWatchfaceReceived hand over raw bytes.
 */
package com.android.mltcode.blecorelib.cmd;

import com.android.mltcode.blecorelib.DeviceControl;
import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.DrinkWater;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.HistoryData;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.SportOverData;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.bean.TemperatureBean;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.MusicControlMode;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;

import java.util.List;

/** Everything the band reports, as parsed from its frames. */
public interface CmdCallback extends DeviceControl.Callbacks {
    void onPersonReceived(Person person);

    void onClockReceived(List<Alarm> data);

    void onLongsitReceived(Longsit longsit);

    void onDrinkWaterReceived(DrinkWater dw);

    void onNoticeWaysReceived(SwithMode callsms, SwithMode bleDevice);

    void onGestureSwitchReceived(SwithMode left, SwithMode right);

    void onDisplayItemsReceived(List<DisplayItem> list);

    void onTimeStyleReceived(List<TimeStyleItem> list);

    void onSportsDataReceived(List<Sports> sports);

    /**
     * One SleepBean carries every segment of a night, so the per-state totals come from its
     * getters, not from separate calls.
     */
    void onSleepDataReceived(SleepBean sleep);

    void onHeartrateReceived(List<Heartrate> list);

    void onBloodPressureReceived(List<BloodPressure> list);

    void onSyncBodyTemperatureReceive(List<TemperatureBean> list);

    void onMusicControl(MusicControlMode mode);

    void onBloodOxygenReceived(List<BloodOxygen> list);

    void onBatteryReceived(BatteryMode mode, int battery);

    void onBindReceived(ResultMode mode, String device, String address);

    void onFindPhoneReceived();

    void onTakePhotoReceived();

    void onContactMaxCountReceived(int count);

    /**
     * Hands over the version bytes as received, with no parsing; decoding them is up to the
     * handler.
     */
    void onVersionInfo(byte[] version);

    void onOtaUpdateReceived(OtaMode mode, float percent);

    void onTargetReceived(int target);

    /**
     * HistoryData has no fields, so this call carries only the fact that it happened.
     */
    void onHistoryDataReceived(HistoryData hd);

    void onNotRemindReceied(NotRemind notRemind);

    /**
     * Carries a switch and an int threshold together, as the all-day methods below do with an int
     * interval.
     */
    void onHeartrateAlarmReceived(SwithMode mode, int threshold);

    void onAlldayHeartrateReceived(SwithMode mode, int interval);

    void onAlldayBpReceived(SwithMode mode, int interval);

    /**
     * Gives three single bytes and the rest of the data raw; their meaning is left to the handler.
     */
    void onWatchfaceReceived(byte status, byte gram, byte group, byte[] data);

    void onAlldayBoReceived(SwithMode mode, int interval);

    void onAlldayTempReceived(SwithMode mode, int interval);

    void onMessageSwitchReceived(List<MsgSwith> list);

    void onSyncStatusReceived(SyncStatusMode syncStatusMode);

    void onTestDataReceived(boolean b, String s);

    void onCallStateChangeReceived(CallStatusMode callStatusMode);

    void onSportsUnitReceived(SportsUnitMode mode);

    void onDrinkWaterAlarmReceiver(SwithMode mode);

    void onSportsResultReceiver(SportsReult result);

    /**
     * Takes one long time for the whole list plus the Heartrate samples, and each sample still has
     * its own date and timestamps.
     */
    void onSportsHeartReceiver(long time, List<Heartrate> data);

    /**
     * Paces come as a List of boxed Integers, together with a SportsUnitMode and one long time for
     * the whole list.
     */
    void onSportsPeiSpeedReceive(SportsUnitMode mode,long time, List<Integer> data);

    /**
     * Delivers the live values of a running workout as one SprotProcessBean, whose toString labels
     * peiSpeed as pace.
     */
    void onSportsProcessDataReceive(SprotProcessBean data);

    void onSportsStateChangeReceive(SportsMode mode, SportsState state);

    void onSyncSportsResultReceiver(List<SportOverData> data);

    void disConnectBle();
}
