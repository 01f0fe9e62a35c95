/*
 * Declares every operation the app can ask of the band: settings that are pushed, read requests,
 * measurement triggers, notices and music forwarded to it, binding, data sync and firmware
 * transfer. Device builds its CmdSender implementation and hands it out through getCmdSender only
 * while the link is ready, so a caller gets null before service discovery succeeds and after the
 * link drops. The read methods return a boolean and the set methods return nothing; neither
 * returns the band's values. The one exception is getAvailableFunctions, which returns an object.
 */
package com.android.mltcode.blecorelib.cmd;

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

import java.util.List;

/** The commands the app sends to the band. */
public interface CmdSend {
    void setPersonInfo(Person personInfo);

    boolean readPersonInof();

    void setSportTarget(int target);

    boolean readSportTarget();

    void setSystemTime();

    void setIs24HourTime(boolean is24Hour);

    void sendWeather(String cityName, int currentTemp, int pm25, List<WeatherBean> referenceWeather);

    void setClock(List<Alarm> alarms);

    boolean readClock();

    void setLongsit(Longsit longsit);

    void setDrinkWater(Longsit longsit);

    boolean readLongsit();

    boolean readDrinkWater();

    void setNoticeWays(SwithMode vibrationMode, SwithMode ringMode);

    boolean readNoticeWays();

    void setNoticeLevel(NoticeLevelMode level);

    void setNotRemind(NotRemind notRemind);

    boolean readNotRemind();

    void setGestureEnable(SwithMode walk, SwithMode lift);

    boolean readGestureEnable();

    void setReset(ResetMode resetMode);

    void setHeartrateAlarm(SwithMode flag, int value);

    boolean readHeartrateAlarm();

    void setAllDayHeartrate(SwithMode enable, int intervl);

    boolean readAllDayHeartrate();

    boolean readAllDayBP();

    /**
     * The wallpaper index and the two colours are single bytes, so a caller converting from int
     * must keep each value within a byte's range.
     */
    void setWatchface(byte wallpaperIndex, byte wallpaperColor, byte textColor, byte[] customImage);

    boolean readWatchface();

    void setAllDayBO(SwithMode enable, int intervl);

    boolean readAllDayBO();

    void setAllDayTEMP(SwithMode enable, int intervl);

    boolean readAllDayTEMP();

    boolean readDisplayItems();

    void setDisplayItems(List<DisplayItem> displayItems);

    void setTimeStyle(List<TimeStyleItem> items);

    boolean readTimeStyle();

    void syncData(SyncDataMode mode);

    void synSportData(byte choice);

    void sendMessage(MessageMode mode, String content);

    void sendMessage(MessageMode mode, SwithMode statu, String content);

    /**
     * The timestamp arrives as separate byte fields, each limited to -128..127. A four-digit year
     * cannot be passed as it is; it must be reduced to whatever form the implementation encodes
     * before the call.
     */
    void sendMessage(MessageMode msgMode, byte year, byte month, byte day, byte hour, byte minute, byte second, String sender, String content, String msg);

    void setMessageSwitch(List<MsgSwith> switchs);

    boolean readMessageSwitch();

    void bindDevice(boolean is24Hour, String userId, String macAddress, LanguageMode mode, String dataId);

    boolean unbindDevice(boolean isAuthorization);

    void findDevice();

    void takePhoto(TakePhotoMode mode);

    void readBattery();

    void setOtaFile(byte[] edata);

    void initCommands();

    /**
     * Both the type and the data are single bytes, so any wider value is truncated by the caller's
     * cast.
     */
    void sendACK(byte type, byte data);

    void sendTestCommand(byte cmdType, byte[] customData);

    void sendCheckHeartRate(SwithMode mode);

    void sendCheckBloodPressure(SwithMode mode);

    void sendCheckBloodOxygen(SwithMode mode);

    void sendCheckBodyTemperature(SwithMode mode);

    void answerOrHangupCall(CallStatusMode mode);

    void setSportsUnit(SportsUnitMode mode);

    void readSportsUnit();

    /**
     * Unlike setAllDayBO and setAllDayTEMP, which take an int interval, this takes a short.
     * Callers holding an int need an explicit narrowing cast, which silently wraps values above
     * 32767.
     */
    void setAllDayBP(SwithMode enable, short intervl);

    void setGearBoxData(GearBoxDirectMode mode, int value);

    void setDrinkWaterAlarm(SwithMode enable);

    void readDrinkWaterAlarm();

    void nordicDfu(String filePath);

    void setSportsState(SportsMode mode, SportsState state);

    void setGpsState(SwithMode enable, int meter, int calorie, int second, int step);

    /**
     * The sport-result sync takes an int bound, while synSportData takes only a single choice
     * byte.
     */
    void syncSportResultData(int maxIndex);

    void readSportState();

    void setLanguage(LanguageMode mode);

    /**
     * The only member that returns a result object rather than void or a boolean.
     */
    AvailableFunctions getAvailableFunctions();

    void sendMusicData(MusicInfo musicInfo);

    void getContactMaxCount();

    void synContact(List<ContactBean> contactBeen);
}
