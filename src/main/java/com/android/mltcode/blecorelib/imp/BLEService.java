/*
 * Connects a BLE device manager to the app. The service registers itself as the command callback
 * on the device manager, receives each decoded device event through the CmdCallback methods, and
 * passes most of them on to listeners registered through its binder. Listeners are stored by
 * callback method name in callbackMap and called by reflection, so a listener needs only a public
 * method with the matching name and parameter types, not an interface. Connection lifecycle
 * events, bind results and errors are posted on the default EventBus instead. The find-phone and
 * call-state events also act on the phone itself by vibrating, playing a sound, or answering or
 * ending calls. onCreate must run first: it sets the static context used by initializeManager, the
 * telecom calls and the sound player, and it creates the binder.
 */
package com.android.mltcode.blecorelib.imp;

import android.content.Context;
import android.telecom.TelecomManager;
import android.util.Log;

import com.android.mltcode.blecorelib.BlueService;
import com.android.mltcode.blecorelib.DeviceControl;
import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.DrinkWater;
import com.android.mltcode.blecorelib.bean.EvenMessage;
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
import com.android.mltcode.blecorelib.cmd.CmdCallback;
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
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.blecorelib.utils.SoundUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends BlueService for the connection lifecycle and implements CmdCallback, so the device
 * manager can hand each parsed event straight to this instance. The static fields are shared by
 * every BLEService and can be read without an instance.
 */
public class BLEService extends BlueService implements CmdCallback {
    private static final String TAG = "BLEService";
    public  static Boolean APP_CALL_IS_FORM_NAME = false;
    /**
     * Starts true. Only a successful bind in onBindReceived sets it to false, and onLinklossOccur
     * sets it back to true. Because it is static, its value outlives any single service instance.
     */
    public  static Boolean LINKLOSS = true;
    /**
     * Set in initializeManager. onDeviceConnected reads the connected device from it, so it must
     * be initialized before a connection is reported.
     */
    public Device bleManager;
    private  String addr = "00:00:00:00";
    /**
     * Maps a callback method name, such as "onSleepDataReceived", to the listeners that want that
     * event. Each dispatcher looks up its own method name here, so listeners stored under a key
     * spelled differently are never called. Neither the map nor its lists are synchronized, and
     * the field is public, so code outside the binder can change them too.
     */
    public HashMap<String, List<Object>> callbackMap = new HashMap<>();
    /**
     * Static so that getContext can serve callers without an instance. It stays null until
     * onCreate assigns it, and any later onCreate overwrites it.
     */
    private static Context context;
   public static boolean UserDisconnectedFlag = false;
    /**
     * Binder handed to bound clients. It gives them the service instance and lets them register
     * listeners by method name without implementing any interface.
     */
    public class myLocalBinder extends BlueService.LocalBinder{
        public BLEService getService() {
            return BLEService.this;
        }

        /**
         * Adds obj under the given method name and creates the list on first use. A listener
         * already in the list (by equals) is not added again, so each event still calls it once.
         * Example: calling addCallback("onTargetReceived", a) twice leaves the list as [a].
         */
        public void addCallback(String method,Object obj){
            List<Object> list = callbackMap.get(method);
            if (list == null){
                list = new ArrayList<>();
                callbackMap.put(method, list);
            }else if (list.contains(obj))
                return;
            list.add(obj);
            DebugLogger.d(TAG, "addCallback " + method );
        }

        /**
         * Removes one matching occurrence of obj. An unknown key or an unregistered listener makes
         * this a no-op. The list stays in the map even when it becomes empty, and dispatchers then
         * simply loop zero times. The debug line is written even when nothing was removed.
         */
        public void removeCallback(String method,Object obj){
            List<Object> list = callbackMap.get(method);
            if (list != null){
                list.remove(obj);
            }
            DebugLogger.d(TAG, "removeCallback " + method );
        }
    }


    /**
     * Created in onCreate. disConnectBle relies on it.
     */
    myLocalBinder binder ;

    /**
     * Returns the context saved by onCreate, or null before the first onCreate.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Forwards the person record to every listener registered under "onPersonReceived". getMethod
     * finds only public methods with the exact name and parameter types, so a listener must
     * declare a public onPersonReceived(Person). Every dispatcher below repeats this pattern with
     * its own name and types.
     */
    @Override
    public void onPersonReceived(Person person) {
        DebugLogger.d(TAG, "onPersonReceived");
        List<Object> list = callbackMap.get("onPersonReceived");
        if (list != null){
            // Listeners are called in registration order. Each failure is printed and the loop
            // moves on, so one listener that lacks the method or throws from it (wrapped in
            // InvocationTargetException) does not stop the rest. If a listener adds or removes a
            // callback for this same key while being called, the for-each iterator can throw
            // ConcurrentModificationException, which is thrown outside the try and is not caught.
            for (Object object : list){

                try {
                    Method method =  object.getClass().getMethod("onPersonReceived",Person.class);
                    method.invoke(object,person);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the alarm list. Generic types are erased at run time, so the lookup uses
     * List.class. The listener's parameter must therefore be declared exactly as List (with any
     * type argument), not as ArrayList or Collection.
     */
    @Override
    public void onClockReceived(List<Alarm> data) {
        DebugLogger.d(TAG, "onClockReceived");
        List<Object> list = callbackMap.get("onClockReceived");
        if (list != null){
            for (Object object : list){

                try {
                    Method method =  object.getClass().getMethod("onClockReceived", List.class);
                    method.invoke(object,data);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the long-sit reminder settings to listeners declaring a public
     * onLongsitReceived(Longsit).
     */
    @Override
    public void onLongsitReceived(Longsit longsit) {
        DebugLogger.d(TAG, "onLongsitReceived");
        List<Object> list = callbackMap.get("onLongsitReceived");
        if (list != null){
            for (Object object : list){

                try {
                    Method method =  object.getClass().getMethod("onLongsitReceived", Longsit.class);
                    method.invoke(object,longsit);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the drink-water settings. A null dw is passed through as a null argument, because
     * invoke accepts null for a reference parameter.
     */
    @Override
    public void onDrinkWaterReceived(DrinkWater dw) {
        DebugLogger.d(TAG, "onDrinkWaterReceived");
        List<Object> list = callbackMap.get("onDrinkWaterReceived");
        if (list != null){
            for (Object object : list){

                try {
                    Method method =  object.getClass().getMethod("onDrinkWaterReceived", DrinkWater.class);
                    method.invoke(object,dw);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards two switch states in one call. Both parameters have the same type, so a swapped
     * order would still match the lookup. The order given to invoke (callsms first, then
     * bleDevice) is therefore the only thing tying each value to the listener's parameter.
     */
    @Override
    public void onNoticeWaysReceived(SwithMode callsms, SwithMode bleDevice) {
        DebugLogger.d(TAG, "onNoticeWaysReceived");
        List<Object> list = callbackMap.get("onNoticeWaysReceived");
        if (list != null){
            for (Object object : list){

                try {
                    Method method =  object.getClass().getMethod("onNoticeWaysReceived", SwithMode.class, SwithMode.class);
                    method.invoke(object,callsms, bleDevice);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same two-SwithMode shape as onNoticeWaysReceived: left is passed first and right
     * second.
     */
    @Override
    public void onGestureSwitchReceived(SwithMode left, SwithMode right) {
        DebugLogger.d(TAG, "onGestureSwitchReceived");
        List<Object> list = callbackMap.get("onGestureSwitchReceived");
        if (list != null){
            for (Object object : list){

                try {
                    Method method =  object.getClass().getMethod("onGestureSwitchReceived", SwithMode.class,SwithMode.class);
                    method.invoke(object,left,right);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the display items. The listener list is named listeners because a local named list
     * would clash with the parameter, and the dispatchers below keep this naming.
     */
    @Override
    public void onDisplayItemsReceived(List<DisplayItem> list) {
        DebugLogger.d(TAG, "onDisplayItemsReceived");
        List<Object> listeners = callbackMap.get("onDisplayItemsReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onDisplayItemsReceived", List.class);
                    method.invoke(object,list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the time style items, looked up with the erased List type.
     */
    @Override
    public void onTimeStyleReceived(List<TimeStyleItem> list) {
        DebugLogger.d(TAG, "onTimeStyleReceived");
        List<Object> listeners = callbackMap.get("onTimeStyleReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onTimeStyleReceived", List.class);
                    method.invoke(object,list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards a batch of sports records. There is no size check, so an empty list is still
     * delivered to every listener.
     */
    @Override
    public void onSportsDataReceived(List<Sports> sports) {
        DebugLogger.d(TAG, "onSportsDataReceived");
        List<Object> listeners = callbackMap.get("onSportsDataReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSportsDataReceived", List.class);
                    method.invoke(object,sports);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards a single sleep record to listeners declaring onSleepDataReceived(SleepBean).
     */
    @Override
    public void onSleepDataReceived(SleepBean sleep) {
        DebugLogger.d(TAG, "onSleepDataReceived");
        List<Object> listeners = callbackMap.get("onSleepDataReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSleepDataReceived", SleepBean.class);
                    method.invoke(object,sleep);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards heart-rate samples. Every listener receives the same list reference, so changes one
     * listener makes to it are seen by the listeners called after it.
     */
    @Override
    public void onHeartrateReceived(List<Heartrate> list) {
        DebugLogger.d(TAG, "onHeartrateReceived");
        List<Object> listeners = callbackMap.get("onHeartrateReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onHeartrateReceived", List.class);
                    method.invoke(object,list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards blood pressure readings, looked up with the erased List type.
     */
    @Override
    public void onBloodPressureReceived(List<BloodPressure> list) {
        DebugLogger.d(TAG, "onBloodPressureReceived");
        List<Object> listeners = callbackMap.get("onBloodPressureReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onBloodPressureReceived", List.class);
                    method.invoke(object,list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards body temperature records. The key and method name end in "Receive" with no trailing
     * d, and listeners must use that exact spelling.
     */
    @Override
    public void onSyncBodyTemperatureReceive(List<TemperatureBean> list) {
        DebugLogger.d(TAG, "onSyncBodyTemperatureReceive");
        List<Object> listeners = callbackMap.get("onSyncBodyTemperatureReceive");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSyncBodyTemperatureReceive", List.class);
                    method.invoke(object,list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards a music control command from the device. The service does not act on the command
     * itself, so any playback change is up to the listeners.
     */
    @Override
    public void onMusicControl(MusicControlMode mode) {
        DebugLogger.d(TAG, "onMusicControl");
        List<Object> listeners = callbackMap.get("onMusicControl");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onMusicControl", MusicControlMode.class);
                    method.invoke(object,mode);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards blood oxygen readings, looked up with the erased List type.
     */
    @Override
       public void onBloodOxygenReceived(List<BloodOxygen> list) {
        DebugLogger.d(TAG, "onBloodOxygenReceived");
        List<Object> listeners = callbackMap.get("onBloodOxygenReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onBloodOxygenReceived", List.class);
                    method.invoke(object,list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the battery level in the superclass before dispatching, so the value is recorded even
     * when no listener is registered.
     */
    @Override
    public void onBatteryReceived(BatteryMode mode, int battery) {
        super.setBattery(battery);

        DebugLogger.d(TAG, "onBatteryReceived");
        List<Object> listeners = callbackMap.get("onBatteryReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    // Primitive parameters are looked up as int.class, so the listener must
                    // declare int, not Integer. invoke unboxes battery for the call.
                    Method method =  object.getClass().getMethod("onBatteryReceived", BatteryMode.class, int.class);
                    method.invoke(object,mode,battery);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bind results are posted on EventBus rather than sent to callbackMap listeners. On SUCCESS,
     * LINKLOSS is cleared and onBonded runs first, so subscribers receive a Bonded event before
     * the BindSucc event. Any other mode posts only BindSucc, which carries the mode so
     * subscribers can tell the outcomes apart.
     */
    @Override
    public void onBindReceived(ResultMode mode, String device, String address) {
        if(mode ==  ResultMode.SUCCESS){
            LINKLOSS = false;
            onBonded();//绑定成功调用
        }

        DebugLogger.d(TAG, "onBindReceived");
        // Posted for every mode, including SUCCESS, with the device name and address exactly as
        // received.
        EventBus.getDefault().post(new EvenMessage.BLEConnect.BindSucc(mode,device,address));
    }

    /**
     * Notifies listeners, then alerts on the phone itself whether or not any listener is
     * registered. The wake lock and vibrator are inherited fields. The wake lock is taken with a
     * timeout of 30*1000 = 30 000 ms. The vibrate pattern starts with a delay and then alternates
     * on and off: 2000 ms wait, then 1000 ms buzz, five times over, for 15 000 ms in all. A repeat
     * index of -1 plays the pattern once, so it ends within the wake lock's timeout.
     */
    @Override
    public void onFindPhoneReceived() {
        DebugLogger.d(TAG, "onFindPhoneReceived");
        List<Object> listeners = callbackMap.get("onFindPhoneReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onFindPhoneReceived");
                    method.invoke(object);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // 获取唤醒锁；
        mWakelock.acquire(30*1000);
        // 震动，然后播放声音；
        vibrator.vibrate(new long[] { 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000 }, -1);
        // Playback starts after vibration has begun. Any exception from the sound player is
        // printed here, so it cannot escape to whoever delivered the callback.
        try {
            SoundUtil.getUtil(context).playFind();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards a take-photo request. getMethod with no parameter types matches only a no-argument
     * onTakePhotoReceived().
     */
    @Override
    public void onTakePhotoReceived() {
        DebugLogger.d(TAG, "onTakePhotoReceived");
        List<Object> listeners = callbackMap.get("onTakePhotoReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onTakePhotoReceived");
                    method.invoke(object);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the device's contact count limit to listeners declaring
     * onContactMaxCountReceived(int).
     */
    @Override
    public void onContactMaxCountReceived(int count) {
        DebugLogger.d(TAG, "onContactMaxCountReceived");
        List<Object> listeners = callbackMap.get("onContactMaxCountReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onContactMaxCountReceived", int.class);
                    method.invoke(object,count);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the raw version bytes without parsing them. byte[] is not an Object[], so invoke
     * treats it as one argument instead of spreading it as varargs, and the listener receives the
     * whole array.
     */
    @Override
    public void onVersionInfo(byte[] version) {
        DebugLogger.d(TAG, "onVersionInfo");
        List<Object> listeners = callbackMap.get("onVersionInfo");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onVersionInfo", byte[].class);
                    method.invoke(object,version);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Forwards OTA progress. percent is boxed for invoke and unboxed again, and the lookup uses
     * float.class, so the listener must declare a primitive float.
     */
    @Override
    public void onOtaUpdateReceived(OtaMode mode, float percent) {
        DebugLogger.d(TAG, "onOtaUpdateReceived");
        List<Object> listeners = callbackMap.get("onOtaUpdateReceived");
        if (listeners != null){
            for (Object object : listeners){
                try {
                    Method method =  object.getClass().getMethod("onOtaUpdateReceived", OtaMode.class, float.class);
                    method.invoke(object,mode,percent);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the target value reported by the device as a primitive int.
     */
    @Override
    public void onTargetReceived(int target) {
        DebugLogger.d(TAG, "onTargetReceived");
        List<Object> listeners = callbackMap.get("onTargetReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onTargetReceived", int.class);
                    method.invoke(object,target);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onHistoryDataReceived(HistoryData hd) {
    }

    /**
     * Forwards the NotRemind settings. The key and method name keep the spelling "Receied", and
     * listeners must match it exactly.
     */
    @Override
    public void onNotRemindReceied(NotRemind notRemind) {
        DebugLogger.d(TAG, "onNotRemindReceied");
        List<Object> listeners = callbackMap.get("onNotRemindReceied");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onNotRemindReceied", NotRemind.class);
                    method.invoke(object,notRemind);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the heart-rate alarm switch with its threshold. mode comes first in both the lookup
     * and the call.
     */
    @Override
    public void onHeartrateAlarmReceived(SwithMode mode, int threshold) {
        DebugLogger.d(TAG, "onHeartrateAlarmReceived");
        List<Object> listeners = callbackMap.get("onHeartrateAlarmReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onHeartrateAlarmReceived", SwithMode.class, int.class);
                    method.invoke(object,mode,threshold);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the all-day heart-rate switch and its interval. onAlldayBpReceived,
     * onAlldayBoReceived and onAlldayTempReceived share this (SwithMode, int) shape and differ
     * only in method name.
     */
    @Override
    public void onAlldayHeartrateReceived(SwithMode mode, int interval) {

        DebugLogger.d(TAG, "onAlldayHeartrateReceived");
        List<Object> listeners = callbackMap.get("onAlldayHeartrateReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onAlldayHeartrateReceived", SwithMode.class, int.class);
                    method.invoke(object,mode,interval);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the all-day Bp switch and its interval.
     */
    @Override
    public void onAlldayBpReceived(SwithMode mode, int interval) {

        DebugLogger.d(TAG, "onAlldayBpReceived");
        List<Object> listeners = callbackMap.get("onAlldayBpReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onAlldayBpReceived", SwithMode.class, int.class);
                    method.invoke(object,mode,interval);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards a watch face reply. The three leading values are looked up as byte.class, so the
     * listener must declare primitive byte for status, gram and group, then byte[] for data, in
     * that order.
     */
    @Override
    public void onWatchfaceReceived(byte status, byte gram, byte group, byte[] data) {

        DebugLogger.d(TAG, "onWatchfaceReceived");
        List<Object> listeners = callbackMap.get("onWatchfaceReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onWatchfaceReceived", byte.class, byte.class, byte.class, byte[].class);
                    method.invoke(object,status,gram,group,data);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the all-day Bo switch and its interval.
     */
    @Override
    public void onAlldayBoReceived(SwithMode mode, int interval) {

        DebugLogger.d(TAG, "onAlldayBoReceived");
        List<Object> listeners = callbackMap.get("onAlldayBoReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onAlldayBoReceived", SwithMode.class, int.class);
                    method.invoke(object,mode,interval);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the all-day temperature switch and its interval.
     */
    @Override
    public void onAlldayTempReceived(SwithMode mode, int interval) {


        DebugLogger.d(TAG, "onAlldayTempReceived");
        List<Object> listeners = callbackMap.get("onAlldayTempReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onAlldayTempReceived", SwithMode.class, int.class);
                    method.invoke(object,mode,interval);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the per-message switches as one list, looked up with the erased List type.
     */
    @Override
    public void onMessageSwitchReceived(List<MsgSwith> list) {
        DebugLogger.d(TAG, "onMessageSwitchReceived");
        List<Object> listeners = callbackMap.get("onMessageSwitchReceived");
        if (listeners != null){
            for (Object object : listeners){
                try {
                    Method method =  object.getClass().getMethod("onMessageSwitchReceived", List.class);
                    method.invoke(object,list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the sync status reported by the device. The service keeps no sync state of its own.
     */
    @Override
    public void onSyncStatusReceived(SyncStatusMode syncStatusMode) {
        DebugLogger.d(TAG, "onSyncStatusReceived");
        List<Object> listeners = callbackMap.get("onSyncStatusReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSyncStatusReceived", SyncStatusMode.class);
                    method.invoke(object,syncStatusMode);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards a test flag and text. The flag is looked up as boolean.class, so a listener
     * declaring Boolean would not match.
     */
    @Override
    public void onTestDataReceived(boolean b, String s) {
        DebugLogger.d(TAG, "onTestDataReceived");
        List<Object> listeners = callbackMap.get("onTestDataReceived");
        if (listeners != null){
            for (Object object : listeners){
                try {
                    Method method =  object.getClass().getMethod("onTestDataReceived", boolean.class,String.class);
                    method.invoke(object,b,s);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts on the phone instead of notifying listeners. ANSWER accepts the ringing call and HANGUP
     * ends the call. Any other mode, including null, is ignored, because the == comparisons simply
     * fail.
     */
    @Override
    public void onCallStateChangeReceived(CallStatusMode callStatusMode) {
        if (callStatusMode == CallStatusMode.ANSWER){
            acceptCall();
        }else if (callStatusMode == CallStatusMode.HANGUP){
            rejectCall();
        }
    }

    /**
     * Forwards the sports unit setting to listeners declaring
     * onSportsUnitReceived(SportsUnitMode).
     */
    @Override
    public void onSportsUnitReceived(SportsUnitMode mode) {
        DebugLogger.d(TAG, "onSportsUnitReceived");
        List<Object> listeners = callbackMap.get("onSportsUnitReceived");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSportsUnitReceived", SportsUnitMode.class);
                    method.invoke(object,mode);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the drink-water alarm switch. Its key ends in "Receiver", unlike
     * onDrinkWaterReceived, so the two need separate registrations.
     */
    @Override
    public void onDrinkWaterAlarmReceiver(SwithMode mode) {
        DebugLogger.d(TAG, "onDrinkWaterAlarmReceiver");
        List<Object> listeners = callbackMap.get("onDrinkWaterAlarmReceiver");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onDrinkWaterAlarmReceiver", SwithMode.class);
                    method.invoke(object,mode);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards one sports result. The listener's parameter type must be SportsReult as spelled.
     */
    @Override
    public void onSportsResultReceiver(SportsReult result) {
        DebugLogger.d(TAG, "onSportsResultReceiver");
        List<Object> listeners = callbackMap.get("onSportsResultReceiver");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSportsResultReceiver", SportsReult.class);
                    method.invoke(object,result);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards sports heart data with its time. time is looked up as long.class, so a listener
     * declaring Long would not match.
     */
    @Override
    public void onSportsHeartReceiver(long time, List<Heartrate> data) {
        DebugLogger.d(TAG, "onSportsHeartReceiver");
        List<Object> listeners = callbackMap.get("onSportsHeartReceiver");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSportsHeartReceiver",long.class  ,List.class);
                    method.invoke(object,time,data);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards only time and data. The lookup is (long, List) and mode is not passed, so the
     * listener declares onSportsPeiSpeedReceive(long, List) with no SportsUnitMode parameter.
     */
    @Override
    public void onSportsPeiSpeedReceive(SportsUnitMode mode,long time, List<Integer> data) {
        DebugLogger.d(TAG, "onSportsPeiSpeedReceive");
        List<Object> listeners = callbackMap.get("onSportsPeiSpeedReceive");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSportsPeiSpeedReceive",long.class ,List.class);
                    method.invoke(object,time,data);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards one sports process record, typed SprotProcessBean as spelled.
     */
    @Override
    public void onSportsProcessDataReceive(SprotProcessBean data) {
        DebugLogger.d(TAG, "onSportsProcessDataReceive");
        List<Object> listeners = callbackMap.get("onSportsProcessDataReceive");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSportsProcessDataReceive",SprotProcessBean.class);
                    method.invoke(object,data);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * Forwards a sports mode together with its new state, in that order.
     */
    @Override
    public void onSportsStateChangeReceive(SportsMode mode, SportsState state) {
        DebugLogger.d(TAG, "onSportsStateChangeReceive");
        List<Object> listeners = callbackMap.get("onSportsStateChangeReceive");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSportsStateChangeReceive", SportsMode.class, SportsState.class);
                    method.invoke(object,mode,state);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the synced sports results, looked up with the erased List type.
     */
    @Override
    public void onSyncSportsResultReceiver(List<SportOverData> data) {
        DebugLogger.d(TAG, "onSyncSportsResultReceiver");
        List<Object> listeners = callbackMap.get("onSyncSportsResultReceiver");
        if (listeners != null){
            for (Object object : listeners){

                try {
                    Method method =  object.getClass().getMethod("onSyncSportsResultReceiver", List.class);
                    method.invoke(object,data);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ends the current call through TelecomManager, using the context saved by onCreate. Before
     * onCreate the context is null, so the call throws, and the catch turns that into a log line.
     */
    public void  rejectCall() {
        try {
            // Failures (no telecom service, no ANSWER_PHONE_CALLS permission) are only logged.
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            tm.endCall();
        } catch (Exception ex) {
            DebugLogger.d(TAG, ex.getMessage());
        }
    }

    /**
     * Answers the ringing call in the same way. Unlike rejectCall, a failure here is logged with
     * its full stack trace through Log.d rather than just its message.
     */
    public void acceptCall() {
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            tm.acceptRingingCall();
        } catch (Exception ex) {
            Log.d(TAG, "", ex);
        }
    }

    /**
     * Assigns the static context before super.onCreate, so it is already set for anything the
     * superclass does during creation.
     */
    @Override
    public void onCreate(Context context) {
        BLEService.context = context;
        super.onCreate(context);
         // The binder exists only after onCreate has run. Until then binder is null, which
         // disConnectBle checks for.
         binder = new myLocalBinder();
    }
    /**
     * Supplies the manager the superclass works with. It fetches the Device for the stored context
     * and registers this service as its callback, so the CmdCallback methods above receive its
     * events, then returns it. It reads the static context, so it must run after onCreate has
     * assigned it.
     */
    @Override
    protected DeviceControl<CmdCallback> initializeManager() {
        bleManager = Device.getManagerInstance(context);
        bleManager.setManagerCallbacks(this);
       DebugLogger.i(TAG, "initializeManager");
        return bleManager;
    }
    /**
     * The superclass handles the connection first. The device's name and address are then stored
     * before the Connected event is posted, so subscribers reacting to that event find them
     * already set. GetConnectedDevice must return a device here, because its result is
     * dereferenced directly, twice.
     */
    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        super.setmDeviceName( bleManager.GetConnectedDevice().getName());
        super.setmDeviceAddress( bleManager.GetConnectedDevice().getAddress());
        DebugLogger.d(TAG, "onDeviceConnected");
        EventBus.getDefault().post(new EvenMessage.BLEConnect.Connected());
    }

    /**
     * Lets the superclass handle the disconnect, then posts a Disconnected event. Unlike
     * onLinklossOccur, it leaves LINKLOSS unchanged.
     */
    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        DebugLogger.d(TAG, "onDeviceDisconnected");
        EventBus.getDefault().post(new EvenMessage.BLEConnect.Disconnected());
    }

    /**
     * Sets the static LINKLOSS flag and posts a LinkLoss event after the superclass has handled
     * the loss.
     */
    @Override
    public void onLinklossOccur() {
        super.onLinklossOccur();
        LINKLOSS  = true;
        DebugLogger.d(TAG, "onLinklossOccur");
        EventBus.getDefault().post(new EvenMessage.BLEConnect.LinkLoss());
    }

    /**
     * Also called from onBindReceived on a successful bind. Each call posts a new Bonded event, so
     * every bind success adds one more event.
     */
    @Override
    public void onBonded() {
        super.onBonded();
        DebugLogger.d(TAG, "onBonded");
        EventBus.getDefault().post(new EvenMessage.BLEConnect.Bonded());
    }

    /**
     * Posts the error with the code first and the message second, the reverse of this method's
     * parameter order.
     */
    @Override
    public void onError(String message, int errorCode) {
        super.onError(message, errorCode);
        DebugLogger.d(TAG, "onError");
        EventBus.getDefault().post(new EvenMessage.BLEConnect.Error(errorCode,message));
    }

    /**
     * Posts a NotSupported event after the superclass has handled it.
     */
    @Override
    public void onDeviceNotSupported() {
        super.onDeviceNotSupported();
        DebugLogger.d(TAG, "onDeviceNotSupported");
        EventBus.getDefault().post(new EvenMessage.BLEConnect.NotSupported());
    }

    /**
     * Delegates to the binder's disconnect. Before onCreate there is no binder, and the call does
     * nothing.
     */
    @Override
    public void disConnectBle() {
        if (binder != null){
            binder.disconnect();
        }
    }

}
