/*
 * Runs the home screen of a companion app for a wrist band. It shows steps, sleep, heart rate,
 * blood pressure and the last workout for today or a chosen day, reading them from LitePal tables
 * through DataSupport. It also receives the band's data callbacks, stores each record and queues
 * new ones for upload with DataUploader. onCreate registers the fragment as a named
 * BraceletManager callback target, an EventBus subscriber and a broadcast receiver, then starts
 * auto-connect; onDestroy undoes these. Connection events lead to binding, and a successful bind
 * saves the band's MAC, which the heart-rate, blood-pressure and sleep queries filter on.
 */
package com.lanvofen.sector.s03.fragment;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.SportOverData;
import com.android.mltcode.blecorelib.bean.SportResultState;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.bean.TemperatureBean;
import com.android.mltcode.blecorelib.bean.WeatherBean;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MusicControlMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SexMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.scanner.Scanner;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.BaseFragment;
import com.lanvano.health.android.activity.BindDeviceActivity;
import com.lanvano.health.android.activity.BloodPressureActivity;
import com.lanvano.health.android.activity.BodyTempActivity;
import com.lanvano.health.android.activity.HeartRateActivity;
import com.lanvano.health.android.activity.MyActivity;
import com.lanvano.health.android.activity.OtaActivity;
import com.lanvano.health.android.activity.SleepActivity;
import com.lanvano.health.android.activity.SportDetailActivity;
import com.lanvano.health.android.activity.SportsHistoryActivity;
import com.lanvano.health.android.activity.SportsRecorderActivity;
import com.lanvano.health.android.activity.StepActivity;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.BodyTemperatureRowItem;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsOverDataItem;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.entity.SportNameAndIcon;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.event.EvenActingMessag;
import com.lanvano.health.android.event.EventMessageType;
import com.lanvano.health.android.manager.AMLocationManager;
import com.lanvano.health.android.music.MusicControlManager;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvano.health.android.protocol.model.BloodOxygenModel;
import com.lanvano.health.android.protocol.model.BloodPressureModel;
import com.lanvano.health.android.protocol.model.HeartRateModel;
import com.lanvano.health.android.protocol.model.SleepModel;
import com.lanvano.health.android.protocol.model.SportsResultModel;
import com.lanvano.health.android.protocol.model.StepModel;
import com.lanvano.health.android.service.DataUploader;
import com.lanvano.health.android.service.ScanBleService;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.Constant;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.TimeUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.initLocalData;
import com.lanvano.health.android.view.CircleProgressBar;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.StepCalendarView;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.sector.s03.App;
import com.lanvofen.sector.s03.HomeActivity;
import com.lanvofen.sector.s03.R;
import com.lanvofen.usermanage.base.BaseResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Listens for clicks on every tile of the layout. The public band handlers below carry the same
 * names as the strings passed to addCallback in addCallabcks, so a handler and its string are
 * changed together.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MainFragment";
    private TextView tvStep;
    private TextView tvDistance;
    private TextView tvTarget;
    private TextView tvCalorie;
    private TextView tvConnectState;
    View layoutView;
    private CircleProgressBar stepProgress;
    private TextView tvStepTime;
    private TextView tvSleepValueHr;
    private TextView tvSleepValueMin;
    private TextView tvHrTime;
    private TextView tvHrValue;
    private TextView tvBpTime;
    private TextView tvBpValue;
    private TextView tvSportDate;
    private TextView tvSportDistance;
    private TextView tvSportSpeed;
    private TextView tvSportDuration;
    private TextView tvSportCalorie;
    private TextView tvStepTime2;
    private ImageView ivStepTimeNext;
    private ImageView ivStepTimePre;
    /**
     * Step count last shown on the ring. onTargetReceived uses it to redraw the percentage when
     * only the target changes, and showDisConnectedView resets it to 0.
     */
    private int curStep;
    /**
     * Clock time from TimeUtils at which the band last reported SyncStatusMode.FINISH; this
     * fragment only writes it.
     */
    private String syncTimes;
    /**
     * Last mode passed to syncData. syncBraceletData sends CLOSE only while this is ALL, so
     * onPause closes a full sync but not a single-type sync started by a tile click.
     */
    private SyncDataMode mSyncMode;

    /**
     * Broadcast actions that onSportsStateChangeReceive sends when the band reports a workout
     * starting, pausing or stopping.
     */
    public static final String ACTION_START_SPORTS = "com.mltocde.setcor.s03.startsport";
    public static final String ACTION_PAUSE_SPORTS = "com.mltocde.setcor.s03.pausesport";
    public static final String ACTION_FINISH_SPORTS = "com.mltocde.setcor.s03.finishsport";
    /**
     * What-codes for myHandler. The connect timeout uses what 0, which has no constant of its own.
     */
    private final int MSG_BIND_DEVICE = 1;
    private final int MSG_REFRESH_TIMEOUT = 2;
    private final int MSG_UPDATE_LOCATION = 3;
    /**
     * One hour in milliseconds, the period of the MSG_UPDATE_LOCATION loop that asks HomeActivity
     * for a new location.
     */
    private final int updateLocationTime = 60 * 60 * 1000;
    /**
     * Time of the last weather request; the location branch of mReceiver drops a request that
     * comes less than 2000 ms after this.
     */
    private long getWeatherTime = 0;
    /**
     * Lets the weather path run even when the band's function list does not report weather
     * support; it starts true and the shown code never assigns it.
     */
    Boolean isSupportWeather = true;

    /**
     * Runs before onCreateView, so nothing here touches a view. The band callbacks, the broadcast
     * receiver and the EventBus registration made here are undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogger.e(TAG, "onCreate");
        bindService();
        registerRecever();
        EventBus.getDefault().register(this);

        // Clearing before posting leaves exactly one MSG_UPDATE_LOCATION pending; the handler
        // re-arms itself each time it fires.
        myHandler.removeMessages(MSG_UPDATE_LOCATION);
        myHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION, updateLocationTime);
    }

    /**
     * 更新UI
     */
    private void updateUI(String mac) {
        // The config lookup runs only for a non-empty MAC; onResume passes an empty string, so it
        // is skipped there.
        if (!TextUtils.isEmpty(mac)) {
            try {
                HashMap<Integer, Boolean> baseStatusMap = (HashMap<Integer, Boolean>) initLocalData.getConfig(mac).get("KEY_BASESTATUS");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Today's date as the string compared with the date column in the queries below; both
        // header labels are reset to today.
        String systemDate = DateUtils.getSystemDataATime();
        tvStepTime.setText(DateUtils.getSystemDataATimeByDDMMYYYY());
        String tvStepStr = getDateString(DateUtils.getSystemDataATime());
        tvStepTime2.setText(tvStepStr);

        // Newest row of the day by timestamps. Steps are matched on date alone, while the
        // heart-rate and blood-pressure queries also match the band's MAC.
        List<SportsRowItem> list = DataSupport.order("timestamps desc").where("date=?", systemDate)
                .find(SportsRowItem.class);
        if (list != null && list.size() > 0) {
            initStep(list.get(0));
        } else {
            initStep(null);
        }

        // Without a saved MAC the queries look for rows whose mac equals the empty string.
        String lastMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        List<HeartrateRowItem> hrList = DataSupport.order("timestamps desc").where("date=? and mac=?", systemDate, lastMac).find(HeartrateRowItem.class);
        if (hrList != null && hrList.size() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // todayDate uses the yyyy-MM-dd pattern so it can be compared with the stored date
            // string; a match means the day is still running and later rows must be filtered.
            String todayDate = sdf.format(new Date());
            if (todayDate.equals(systemDate)) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                boolean isInit = false;

                // Rows come newest first and timestamps counts minutes since midnight, so the
                // first row not later than the current hour and minute wins. At 14:05 a row with
                // 850 (14:10) is skipped, and a row with 845 passes because 845/60 = 14 equals the
                // hour and 845%60 = 5 is not above 5.
                for (HeartrateRowItem rb : hrList) {
                    int rH = rb.getTimestamps() / 60;
                    int rM = rb.getTimestamps() % 60;

                    if (rH < hour) {
                        initHeartRate(rb);
                        isInit = true;
                        break;
                    } else if (rH == hour && rM <= min) {
                        initHeartRate(rb);
                        isInit = true;
                        break;
                    }
                }
                // No row at or before the current minute, so the tile shows dashes stamped with
                // the current time.
                if (!isInit) {
                    initHeartRate(null);
                }
            } else {
                // For a day that is not today every row is in the past, so the newest one is
                // shown.
                initHeartRate(hrList.get(0));
            }
        } else {
            initHeartRate(null);
        }
        // Same newest-but-not-future choice as for heart rate, applied to the blood-pressure rows
        // of the same day and MAC.
        List<BloodPRowItem> bpList = DataSupport.order("timestamps desc").where("date=? AND mac=?", systemDate, lastMac)
                .find(BloodPRowItem.class);
        if (bpList != null && bpList.size() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String todayDate = sdf.format(new Date());
            if (todayDate.equals(systemDate)) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                boolean isInit = false;
                // Rows are newest first here too, so the loop stops at the first row whose hour
                // and minute are not after the clock.
                for (BloodPRowItem rb : bpList) {
                    int rH = rb.getTimestamps() / 60;
                    int rM = rb.getTimestamps() % 60;

                    if (rH < hour) {
                        initBloodPressure(rb);
                        isInit = true;
                        break;
                    } else if (rH == hour && rM <= min) {
                        initBloodPressure(rb);
                        isInit = true;
                        break;
                    }

                }
                if (!isInit) {
                    initBloodPressure(null);
                }
            } else {
                initBloodPressure(bpList.get(0));
            }
        } else {
            initBloodPressure(null);
        }

        // Sleep is read for today, whatever day the header showed before this refresh.
        initSleep(DateUtils.getSystemDataATime());

        // Redraws the connection label and re-arms or cancels the connect timeout.
        initConnectStatus();

        // Reads the newest stored workout for the band's serial and fills the workout card; with
        // none stored the card keeps its current text.
        SportsReult item = getLastSportResult();
        updateLastSportsUi(item);

    }

    /**
     * Turns a yyyy-MM-dd date into the label under the header. Today and yesterday become
     * localized words and any other day its dd/MM/yyyy form. If parsing throws, the input string
     * is shown unchanged.
     */
    private String getDateString(String date) {
        String sDate = null;
        if (date.equals(DateUtils.getSystemDataATime())) {
            sDate = getString(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            sDate = getString(R.string.yesterday);
        } else {
            SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                sDate = sf.format(DateUtils.parseYMDToDate(date));
            } catch (Exception e) {
                sDate = date;
                e.printStackTrace();
            }
        }
        return sDate;
    }

    /**
     * Any refresh outcome cancels the pending refresh-timeout message, and only REFRESH_FINISH
     * stores the current time as the last upload time in Settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMessageEvent(EvenActingMessag message) {
        myHandler.removeMessages(MSG_REFRESH_TIMEOUT);
        if (message.getType() == EventMessageType.REFRESH_FINISH) {
            Settings.bracelet().putLong("key_last_upload_timemillis", System.currentTimeMillis());
        } else if (message.getType() == EventMessageType.REFRESH_FAIL) {

        }
    }

    /**
     * Handler built with the default constructor, so it runs on the looper of the thread that
     * creates the fragment. It serves three delayed jobs: the 120 s connect timeout (what 0), the
     * 15 s bind retry (MSG_BIND_DEVICE) and the hourly location refresh (MSG_UPDATE_LOCATION).
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Connect timeout posted by initConnectStatus. If the band is still not connected when
            // it fires, the label changes from connecting to disconnected.
            if (msg.what == 0) {
                // The fragment can be detached when the delay ends; getActivity() is then null and
                // the remaining checks would throw.
                if (getActivity() == null) {
                    return;
                }

                // isFinishing guards against writing to a screen that is already closing.
                if (!BraceletManager.getManager().isConnected() && !getActivity().isFinishing()) {
                    tvConnectState.setVisibility(View.VISIBLE);
                    tvConnectState.setText(R.string.disconnected);
                    return;
                }

            } else if (msg.what == MSG_BIND_DEVICE) {
                // Retries only while the link is up but the band has not confirmed the bind.
                // sendBindCmd posts this message again, so retries repeat every 15 s until
                // isBonded is true or the link drops.
                if (BraceletManager.getManager().isConnected() && !BraceletManager.getManager().isBonded()) {
                    try {
                        sendBindCmd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == MSG_UPDATE_LOCATION) {
                // Asks HomeActivity for a fresh location and schedules the next run in one hour.
                // If the cast or the call throws, the exception is caught before the re-post, so
                // no further run is scheduled.
                try {
                    DebugLogger.d("HomeActivity", "mHandler  startLocation++++++++" + msg.what);
                    ((HomeActivity) getActivity()).startLocation();
                    myHandler.removeMessages(MSG_UPDATE_LOCATION);
                    myHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION, updateLocationTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sets the connection label from three inputs: a live connection, whether a band MAC was ever
     * saved, and the adapter state. Only the connecting case arms the 120 s timeout.
     */
    private void initConnectStatus() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String lastMac = Settings.bracelet().getString("key_latst_connected_mac", "");

        // Cancels an older timeout first, so repeated calls keep at most one what-0 message
        // pending.
        myHandler.removeMessages(0);

        if (BraceletManager.getManager().isConnected()) {
            tvConnectState.setVisibility(View.VISIBLE);
            tvConnectState.setText(R.string.connected);
            // battery is static and holds the level last received from the band; it is passed back
            // through onBatteryReceived when the label shows connected.
            if (battery > 0) {
                onBatteryReceived(BatteryMode.CHARGING, battery);
            }
        } else {
            // A band was never saved, so the label is hidden rather than showing disconnected.
            if (TextUtils.isEmpty(lastMac)) {
                tvConnectState.setVisibility(View.GONE);
                return;
            }
            // With no adapter or the adapter off no reconnect can happen, so disconnected is shown
            // without a timeout.
            if (adapter == null || !adapter.isEnabled()) {
                tvConnectState.setVisibility(View.VISIBLE);
                tvConnectState.setText(R.string.disconnected);
            } else {
                // The adapter is on and a MAC is saved, so a reconnect is expected; if it has not
                // happened within 120000 ms, what 0 switches the label to disconnected.
                tvConnectState.setVisibility(View.VISIBLE);
                tvConnectState.setText(R.string.connecting1);
                myHandler.sendEmptyMessageDelayed(0, 120000L);
            }
        }

        String lastDeviceName = Settings.bracelet().getString("key_latst_connected_name", "");
    }

    /**
     * Each return to the screen redraws every tile from the database and asks a connected band for
     * a full sync; onPause then sends the matching CLOSE. The notification collector is also
     * checked on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLogger.e(TAG, "onResume");

        updateUI("");
        syncBraceletData(SyncDataMode.ALL);
        NotificationService.ensureCollectorRunning(getActivity());
    }

    /**
     * CLOSE goes out only if the last sync request was ALL; see syncBraceletData.
     */
    @Override
    public void onPause() {
        super.onPause();
        DebugLogger.e(TAG, "onPause");
        syncBraceletData(SyncDataMode.CLOSE);
    }

    /**
     * Undoes the registrations made in onCreate. unregisterReceiver is called on the activity, so
     * the fragment must still be attached at this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogger.e(TAG, "onDestroy");
        unbindService();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Registers the band callbacks and then starts connecting to the saved band, if there is one.
     */
    private void bindService() {
        addCallabcks();
        startAutoConnect();
    }

    /**
     * Removes only the band callbacks; the Bluetooth link itself stays up.
     */
    private void unbindService() {
        removeCallbacks();
    }

    /**
     * Registers this fragment under fifteen callback names, each matching a public method below.
     * removeCallbacks lists the same fifteen names; a name added here but not there would stay
     * registered after onDestroy.
     */
    private void addCallabcks() {
        BraceletManager.getManager().addCallback("onSportsDataReceived", this);
        BraceletManager.getManager().addCallback("onSleepDataReceived", this);
        BraceletManager.getManager().addCallback("onHeartrateReceived", this);
        BraceletManager.getManager().addCallback("onBloodPressureReceived", this);
        BraceletManager.getManager().addCallback("onBloodOxygenReceived", this);
        BraceletManager.getManager().addCallback("onBatteryReceived", this);
        BraceletManager.getManager().addCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().addCallback("onTargetReceived", this);
        BraceletManager.getManager().addCallback("onSportsResultReceiver", this);
        BraceletManager.getManager().addCallback("onSportsStateChangeReceive", this);
        BraceletManager.getManager().addCallback("onSyncBodyTemperatureReceive", this);
        BraceletManager.getManager().addCallback("onMusicControl", this);
        BraceletManager.getManager().addCallback("onSyncSportsResultReceiver", this);
        BraceletManager.getManager().addCallback("onVersionInfo", this);
    }

    private void removeCallbacks() {
        BraceletManager.getManager().removeCallback("onSportsDataReceived", this);
        BraceletManager.getManager().removeCallback("onSleepDataReceived", this);
        BraceletManager.getManager().removeCallback("onHeartrateReceived", this);
        BraceletManager.getManager().removeCallback("onBloodPressureReceived", this);
        BraceletManager.getManager().removeCallback("onBloodOxygenReceived", this);
        BraceletManager.getManager().removeCallback("onBatteryReceived", this);
        BraceletManager.getManager().removeCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onTargetReceived", this);
        BraceletManager.getManager().removeCallback("onSportsResultReceiver", this);
        BraceletManager.getManager().removeCallback("onSportsStateChangeReceive", this);
        BraceletManager.getManager().removeCallback("onSyncBodyTemperatureReceive", this);
        BraceletManager.getManager().removeCallback("onMusicControl", this);
        BraceletManager.getManager().removeCallback("onSyncSportsResultReceiver", this);
        BraceletManager.getManager().removeCallback("onVersionInfo", this);
    }

    /**
     * The profile and sports-history tiles open without any Bluetooth check. Every other tile
     * first needs an adapter that is switched on. While no band MAC is saved and none is
     * connected, such a click only asks HomeActivity for location permission.
     */
    @Override
    public void onClick(View v) {
        DebugLogger.d(TAG, "Device connect status isConnected=" + BraceletManager.getManager().isConnected() + "  isBond="
                + BraceletManager.getManager().isBonded());

        if (v.getId() == R.id.head_iv) {
            startActivity(new Intent(getActivity(), MyActivity.class));
            return;
        } else if (v.getId() == R.id.ll_sport) {
            startActivity(new Intent(getActivity(), SportsHistoryActivity.class));
            return;
        }

        // Without Bluetooth hardware the remaining tiles, including the date arrows, do nothing.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }
        // enable() turns the adapter on asynchronously and the click is dropped. The user taps
        // again once it is on, and mReceiver starts auto-connect when STATE_ON arrives.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
            return;
        }
        //蓝牙地址为空，未绑定手环的情况下，才弹出定位的授权
        String lastMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (TextUtils.isEmpty(lastMac) && !BraceletManager.getManager().isConnected()) {
            ((HomeActivity) getActivity()).requstLocationPermissions2();
        } else {
            switch (v.getId()) {
                case R.id.step_ll:
                    startActivity(new Intent(getActivity(), StepActivity.class));
                    break;
                case R.id.ll_sleep:
                    // isBandDevice shows a toast and blocks the page when no band MAC is saved;
                    // the step page has no such guard.
                    if (!isBandDevice()) {
                        return;
                    }
                    // Asks a connected band for fresh sleep data before the page opens; the data
                    // arrives later through onSleepDataReceived.
                    syncBraceletData(SyncDataMode.SLEEP);
                    startActivity(new Intent(getActivity(), SleepActivity.class));
                    break;
                case R.id.ll_hr:
                    if (!isBandDevice()) {
                        return;
                    }
                    // Same pattern for heart rate: the sync request goes out, then the detail page
                    // opens without waiting for the data.
                    syncBraceletData(SyncDataMode.HEARTRATE);
                    startActivity(new Intent(getActivity(), HeartRateActivity.class));
                    break;
                case R.id.ll_bp:
                    if (!isBandDevice()) {
                        return;
                    }
                    syncBraceletData(SyncDataMode.BLOODPRESSURE);
                    startActivity(new Intent(getActivity(), BloodPressureActivity.class));
                    break;
                // The temperature page only needs a saved band; no sync request is sent first.
                case R.id.ll_temp:
                    if (!isBandDevice()) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), BodyTempActivity.class));
                    break;
                // The header date opens a calendar, and the arrows move one day back or forward.
                // All three reload the tiles through searchStep.
                case R.id.tv_step_time:
                    showChoiceDateDailog();
                    break;
                case R.id.iv_time_next:
                    preOrNext(true);
                    break;
                case R.id.iv_time_pre:
                    preOrNext(false);
                    break;

                default:
                    break;
            }
        }

    }

    //日期选择框
    private void showChoiceDateDailog() {
        // Inflated without a parent because CustomDialog hosts the view; the dialog closes as soon
        // as a day is picked.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_calendar3, null);
        final CustomDialog calendarDialog = new CustomDialog(getActivity());
        calendarDialog.setContentView(contentView);

        StepCalendarView mStepCalendarView = (StepCalendarView) contentView.findViewById(R.id.calendar_view);

        mStepCalendarView.setListener(new StepCalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Both strings format month as the listener gives it, with no +1, so the listener
                // must report it 1-based for the yyyy-MM-dd key to match stored dates. Day 5 of
                // month 3 gives 05/03 followed by the four-digit year in the header.
                String date = String.format("%04d-%02d-%02d", year, month, day);
                String dateStr = String.format("%02d/%02d/%04d", day, month, year);
                searchStep(date, dateStr);

                calendarDialog.dismiss();

            }
        });
        calendarDialog.setCanceledOnTouchOutside(true);
        calendarDialog.show();


    }

    /**
     * Parses the date shown in the header, moves it one day in the chosen direction and reloads
     * every tile through searchStep. The header text is the only record of the selected day, so it
     * must stay in dd/MM/yyyy form. A parse failure leaves the screen unchanged.
     */
    private void preOrNext(boolean next) {
        String stepTimeStr = tvStepTime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        try {
            // The parsed date is midnight of the shown day, and the arithmetic below works from
            // that instant.
            mCalendar.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(stepTimeStr));

            long time = 0;
            if (next) {
                long systemTime = System.currentTimeMillis();
                long mCalendarTime = mCalendar.getTimeInMillis();
                //如果查询最新的日期，则提示不支持
                if (systemTime - mCalendarTime < android.text.format.DateUtils.DAY_IN_MILLIS) {
                    ToastUtils.showShort(getActivity(), R.string.no_suppert_search);
                    return;
                }
                time = mCalendar.getTimeInMillis() + android.text.format.DateUtils.DAY_IN_MILLIS;
            } else {
                time = mCalendar.getTimeInMillis() - android.text.format.DateUtils.DAY_IN_MILLIS;
            }
            Date mDate = new Date();
            mDate.setTime(time);

            // The same instant is formatted twice, once as the yyyy-MM-dd query key and once as
            // the dd/MM/yyyy header text.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(mDate);
            String dateStr = new SimpleDateFormat("dd/MM/yyyy").format(mDate);
            searchStep(date, dateStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same tile logic as updateUI, but for any chosen date: date is the yyyy-MM-dd query key and
     * dateStr the dd/MM/yyyy header text. When a day has no usable heart-rate or blood-pressure
     * row, the time label shows dateStr instead of the current time, so an empty tile names the
     * day being viewed.
     */
    private void searchStep(String date, String dateStr) {
        tvStepTime.setText(dateStr);
        String sDate = getDateString(date);

        tvStepTime2.setText(sDate);

        // As in updateUI, steps are looked up by date only, with no MAC filter.
        List<SportsRowItem> list = DataSupport.order("timestamps desc").where("date=?", date).find(SportsRowItem.class);
        if (list != null && list.size() > 0) {
            initStep(list.get(0));
        } else {
            initStep(null);
        }

        String lastMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        List<HeartrateRowItem> hrList = DataSupport.order("timestamps desc").where("date=? and mac=?", date, lastMac).find(HeartrateRowItem.class);
        if (hrList != null && hrList.size() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String todayDate = sdf.format(new Date());
            // Only today needs the not-in-the-future check; a past day shows its newest row
            // directly.
            if (todayDate.equals(date)) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                boolean isInit = false;

                for (HeartrateRowItem rb : hrList) {
                    int rH = rb.getTimestamps() / 60;
                    int rM = rb.getTimestamps() % 60;

                    if (rH < hour) {
                        initHeartRate(rb);
                        isInit = true;
                        break;
                    } else if (rH == hour && rM <= min) {
                        initHeartRate(rb);
                        isInit = true;
                        break;
                    }
                }
                if (!isInit) {
                    initHeartRate(null, dateStr);
                }
            } else {
                initHeartRate(hrList.get(0));
            }
        } else {
            // No rows at all for that day and MAC: the tile shows dashes with the viewed day as
            // its time label.
            initHeartRate(null, dateStr);
        }
        List<BloodPRowItem> bpList = DataSupport.order("timestamps desc").where("date=? AND mac=?", date, lastMac)
                .find(BloodPRowItem.class);
        if (bpList != null && bpList.size() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String todayDate = sdf.format(new Date());
            if (todayDate.equals(date)) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                boolean isInit = false;
                for (BloodPRowItem rb : bpList) {
                    int rH = rb.getTimestamps() / 60;
                    int rM = rb.getTimestamps() % 60;

                    if (rH < hour) {
                        initBloodPressure(rb);
                        isInit = true;
                        break;
                    } else if (rH == hour && rM <= min) {
                        initBloodPressure(rb);
                        isInit = true;
                        break;
                    }

                }
                if (!isInit) {
                    initBloodPressure(null, dateStr);
                }
            } else {
                initBloodPressure(bpList.get(0));
            }
        } else {
            initBloodPressure(null, dateStr);
        }
        // Unlike updateUI, sleep follows the selected date here.
        initSleep(date);
    }

    /**
     * Static, and its toast uses the application context, so it works without a fragment instance.
     * It returns false only when no band MAC has been saved.
     */
    public static boolean isBandDevice() {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (TextUtils.isEmpty(mac)) {
            ToastUtils.showShort(App.getAPP(), R.string.please_band_device);
            return false;
        }
        return true;
    }

    /**
     * Uses a step target of 5000 when the band never sent one. The percentage uses integer
     * division: 3456 steps toward 5000 gives 345600/5000 = 69%, and a count above the target shows
     * more than 100%.
     */
    private void initStep(SportsRowItem item) {
        int target = Settings.bracelet().getInt("key_target", 5000);
        stepProgress.setMaxProgress(target);
        tvTarget.setText(String.format("%s %d", getString(R.string.target), target));

        // No row for the day: the values and the ring reset to zero, while the target line set
        // above stays.
        if (item == null) {
            tvDistance.setText(ContextUtil.getDistanceValueUnit2(0));
            tvCalorie.setText("0kcal");
            tvStep.setText("0");
            stepProgress.setProgress(0);
            tvTargetPrecent.setText("0%");
            return;
        }

        curStep = item.getStep();
        stepProgress.setProgress(curStep);
        tvTargetPrecent.setText(curStep * 100 / target + "%");
        tvStep.setText(String.valueOf(curStep));
        tvDistance.setText(ContextUtil.getDistanceValueUnit2(item.getDistance()));
        // The stored calorie value is divided by 1000 with truncation, so 2750 shows 2kcal and
        // anything under 1000 shows 0kcal.
        if (item.getCalorie() < 1000) {
            tvCalorie.setText("0kcal");
        } else {
            tvCalorie.setText(item.getCalorie() / 1000 + "kcal");
        }

    }

    private TextView tvTargetPrecent;
    private TextView tvBattery;
    /**
     * Static, so the last level survives a new fragment instance; onBatteryReceived writes it and
     * initConnectStatus reads it.
     */
    private static int battery;
    /**
     * Last result queued for upload. onSportsResultReceiver uploads again only when the start time
     * differs, so a result delivered twice is queued once.
     */
    private SportsReult lastSportsResult;

    /**
     * Shows the sleep duration in minutes split into hours and minutes: 452 gives 7 and 32. A null
     * date shows dashes, and a date with no row for the band shows 0 and 0.
     */
    private void initSleep(String date) {
        if (date != null) {
            String lastMac = Settings.bracelet().getString("key_latst_connected_mac", "");
            // No order clause is given, so if several rows match, the first one the database
            // returns is shown.
            List<SleepRowItem> list = DataSupport.where("date=? AND mac=?", date, lastMac).find(SleepRowItem.class);
            if (list != null && list.size() > 0) {
                SleepRowItem item = list.get(0);
                tvSleepValueHr.setText(String.valueOf(item.getSleepDuration() / 60));
                tvSleepValueMin.setText(String.valueOf(item.getSleepDuration() % 60));
            } else {
                tvSleepValueHr.setText(String.valueOf(0));
                tvSleepValueMin.setText(String.valueOf(0));
            }
        } else {
            tvSleepValueHr.setText("--");
            tvSleepValueMin.setText("--");
        }
    }

    /**
     * Overload for the live view: an empty tile gets the current time in dd/MM/HH:mm form.
     */
    private void initHeartRate(HeartrateRowItem item) {
        SimpleDateFormat sf = new SimpleDateFormat("dd/MM/HH:mm");
        String dateStr = sf.format(new Date());
        initHeartRate(item, dateStr);
    }

    /**
     * The time label is dd/MM of the row's date followed by the minute-of-day as HH:mm; timestamps
     * 845 gives 14:05. If the stored date fails to parse, the current time is shown instead.
     */
    private void initHeartRate(HeartrateRowItem item, String dateStr) {

        if (item == null) {
            tvHrValue.setText("--");
            tvHrTime.setText(dateStr);
            return;
        }
        tvHrValue.setText(String.valueOf(item.getHeartrate()));
        StringBuffer sb = new StringBuffer();
        SimpleDateFormat sf;
        try {
            sf = new SimpleDateFormat("dd/MM");
            sb.append(sf.format(DateUtils.parseYMDToDate(item.getDate())));
            sb.append("/");
            sb.append(String.format("%02d:%02d", item.getTimestamps() / 60, item.getTimestamps() % 60));
        } catch (ParseException e) {
            e.printStackTrace();
            sb.append(new SimpleDateFormat("dd/MM/HH:mm").format(new Date()));
        }
        tvHrTime.setText(sb.toString());
    }

    /**
     * Overload for the live view: an empty blood-pressure tile gets the current time as its label.
     */
    private void initBloodPressure(BloodPRowItem item) {
        SimpleDateFormat sf = new SimpleDateFormat("dd/MM/HH:mm");
        String dateStr = sf.format(new Date());

        initBloodPressure(item, dateStr);
    }

    private void initBloodPressure(BloodPRowItem item, String dateStr) {

        if (item == null) {
            tvBpValue.setText("--/--");
            tvBpTime.setText(dateStr);
            return;
        }
        // Low is printed before high, so a reading of 120 high and 80 low reads 80/120.
        tvBpValue.setText(String.format("%d/%d", item.getLow(), item.getHigh()));
        SimpleDateFormat sf;
        StringBuffer sb = new StringBuffer();
        try {
            sf = new SimpleDateFormat("dd/MM");
            sb.append(sf.format(DateUtils.parseYMDToDate(item.getDate())));
            sb.append("/");
            sb.append(String.format("%02d:%02d", item.getTimestamps() / 60, item.getTimestamps() % 60));
        } catch (ParseException e) {
            e.printStackTrace();
            sb.append(new SimpleDateFormat("dd/MM/HH:mm").format(new Date()));
        }

        tvBpTime.setText(sb.toString());
    }

    /**
     * 不在绑定界面且不在升级模式时回到首页，并刷新连接状态
     */
    private void showDisConnectedView() {
        // Every connection event passes through here, including a successful connect. Unless the
        // bind screen or a firmware update (OtaActivity.isDfuMode) is in front, the app returns to
        // home. Then the step count is reset and the label is refreshed.
        if (!(ActivityCollector.getActivity() instanceof BindDeviceActivity)) {
            if (!OtaActivity.isDfuMode) {
                ActivityCollector.forwardToHome();
            }
        }
        curStep = 0;
        initConnectStatus();
    }

    /**
     * On a new link, if Settings asks for system pairing (key_is_need_pair) and the device is not
     * yet bonded, createBond starts pairing. The bind command then waits for the BOND_BONDED
     * broadcast in mReceiver; otherwise it goes out at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(EvenMessage.BLEConnect.Connected obj) {
        // Without a command sender nothing can be sent, so the event is only logged.
        if (BraceletManager.getManager().getCmdSender() != null) {
            DebugLogger.e("onConnectionStateChange", "BluetoothGatt status=2 onDeviceConnected !!!!");

            BluetoothDevice mBluetoothDevice = BraceletManager.getManager().getConnectedDevice();
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return;
            }
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            // A null set of bonded devices counts as not bonded.
            boolean isBonded = bondedDevices != null ? bondedDevices.contains(mBluetoothDevice) : false;
            boolean isNeedPair = Settings.bracelet().getBoolean("key_is_need_pair", false);
            String braceletName = Settings.bracelet().getString(
                    "key_latst_connected_name", "");

            if (isNeedPair && !isBonded) {
                mBluetoothDevice.createBond();
            } else {
                sendBindCmd();
            }
            showDisConnectedView();
        } else {
            DebugLogger.e("onConnectionStateChange", "cmdsender is null");
        }
    }

    /**
     * Initialises the sender's commands and sends bind with a 24-hour-clock flag, the phone's
     * device id, the local MAC, the language and the saved band MAC. It arms MSG_BIND_DEVICE for
     * 15 s even when no sender exists, so myHandler keeps retrying while the link is up and the
     * band is not bonded.
     */
    private void sendBindCmd() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().initCommands();
            String language = getResources().getConfiguration().locale.getLanguage();
            // Chinese is chosen only when the locale language is exactly zh; every other language
            // maps to English.
            LanguageMode languageMode = language.equals("zh") ? LanguageMode.CH : LanguageMode.EN;
            String IMEI = com.lanvofen.commcenter.utils.ContextUtil.getDeviceId(getActivity());
            // bindDevice receives !is12Time, which is true when the phone uses a 24-hour clock.
            boolean is12Time = !DateFormat.is24HourFormat(getActivity());
            BraceletManager
                    .getManager()
                    .getCmdSender()
                    .bindDevice(!is12Time, IMEI, com.android.mltcode.blecorelib.utils.ContextUtil.getLocalMacAddress(),
                            languageMode,
                            Settings.bracelet().getString("key_latst_connected_mac", ""));
        }
        myHandler.removeMessages(MSG_BIND_DEVICE);
        myHandler.sendEmptyMessageDelayed(MSG_BIND_DEVICE, 15000);
    }

    /**
     * Besides the shared disconnect handling, blanks the step, heart-rate and blood-pressure
     * tiles; link loss, error and not-supported below keep the last values on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(EvenMessage.BLEConnect.Disconnected obj) {
        showDisConnectedView();
        initStep(null);
        initHeartRate(null);
        initBloodPressure(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinklossOccur(EvenMessage.BLEConnect.LinkLoss obj) {
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(EvenMessage.BLEConnect.Error obj) {
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotSupported(EvenMessage.BLEConnect.NotSupported obj) {
        showDisConnectedView();
    }

    /**
     * One instance for each thread: the band's callbacks parse on their own thread while the UI
     * thread parses sports and sleep, and SimpleDateFormat holds mutable state.
     */
    private ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * Handles the band's step records on the UI thread. For each record, a new (date, timestamps)
     * pair or a higher step count is queued for upload, the record row is saved or updated, and
     * the day's StepRowItem is raised if this record holds more steps. The step tile then shows
     * the last record in the list.
     */
    public void onSportsDataReceived(final List<Sports> list) {
        DebugLogger.d(TAG, "onSportsDataReceived=" + list);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SportsRowItem ri = null;
                for (Sports item : list) {
                    List<SportsRowItem> select = DataSupport.where("date=? AND timestamps=?", item.getDate(),
                            String.valueOf(item.getTimestamps())).find(SportsRowItem.class);
                    // Upload only when the slot is new or the band now reports more steps than the
                    // stored row, so resent identical data queues nothing.
                    if (select.size() == 0) {
                        StepModel sm = new StepModel();
                        sm.calories = item.getCalorie();
                        sm.distance = item.getDistance();
                        sm.stepCount = item.getStep();
                        // getDate turns the record's date and minute-of-day into the upload
                        // timestamp.
                        sm.date = getDate(item.getDate(), item.getTimestamps());
                        DataUploader.getInstance(getActivity()).addProtocolModel(sm);

                    } else if (select.get(0).getStep() < item.getStep()) {
                        StepModel sm = new StepModel();
                        sm.calories = item.getCalorie();
                        sm.distance = item.getDistance();
                        sm.stepCount = item.getStep();
                        sm.date = getDate(item.getDate(), item.getTimestamps());
                        DataUploader.getInstance(getActivity()).addProtocolModel(sm);
                    }
                    ri = new SportsRowItem();
                    ri.initSports(item);
                    // LitePal's saveOrUpdate updates rows matching date and timestamps and inserts
                    // when none match, keeping one row per record slot.
                    ri.saveOrUpdate("date=? AND timestamps=?", item.getDate(), String.valueOf(item.getTimestamps()));
                    try {
                        List<StepRowItem> stepList = DataSupport.where("date=?", item.getDate())
                                .find(StepRowItem.class);
                        // The daily row only grows: a smaller count arriving later leaves steps,
                        // calorie and distance unchanged, and the duration is set only when the
                        // row is created.
                        if (stepList != null && stepList.size() > 0) {
                            StepRowItem stri = stepList.get(0);
                            if (stri.getStep() < item.getStep()) {
                                stri.setStep(item.getStep());
                                stri.setCalorie(item.getCalorie());
                                stri.setDistance(item.getDistance());
                                stri.update(stri.getId());
                            }
                        } else {
                            Calendar c = Calendar.getInstance();
                            // Calendar fields come from the yyyy-MM-dd date, and the month is
                            // stored 1-based by adding 1 to Calendar.MONTH.
                            c.setTime(dateFormat.get().parse(item.getDate()));
                            StepRowItem sItem = new StepRowItem();
                            sItem.setDate(item.getDate());
                            sItem.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
                            sItem.setYear(c.get(Calendar.YEAR));
                            sItem.setMonth(c.get(Calendar.MONTH) + 1);
                            sItem.setDay(c.get(Calendar.DAY_OF_MONTH));
                            sItem.setStep(item.getStep());
                            sItem.setCalorie(item.getCalorie());
                            sItem.setDistance(item.getDistance());
                            sItem.setDuration(item.getSportsTime());
                            sItem.save();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // ri is the last record processed, or null for an empty list, which zeroes the
                // step tile.
                initStep(ri);
            }
        });

    }

    /**
     * Stores one SleepRowItem per night from the band's segments. The duration is deep plus light
     * time, with wake time excluded; start and end come from the first and last segments, and the
     * segments are kept as JSON detail. A null bean or an empty segment list does nothing.
     */
    public void onSleepDataReceived(final SleepBean sleepBean) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (sleepBean != null) {
                    if (sleepBean.getSleepList().size() > 0) {
                        SleepRowItem ri = new SleepRowItem();
                        ri.setMac(Settings.bracelet().getString("key_latst_connected_mac", ""));
                        ri.setDate(sleepBean.getDate());
                        ri.setDeepSleep(sleepBean.getDeepSleepTime());
                        ri.setLightSleep(sleepBean.getLightSleepTime());
                        ri.setWakeSleep(sleepBean.getWakeupTime());
                        // A night of 300 deep and 152 light gives a duration of 452, which
                        // initSleep shows as 7 and 32.
                        ri.setSleepDuration(sleepBean.getDeepSleepTime() + sleepBean.getLightSleepTime());
                        List<Sleep> list = sleepBean.getSleepList();
                        if (list.size() > 0) {
                            ri.setStartTime(list.get(0).getStartTimestamps());
                            ri.setEndTime(list.get(list.size() - 1).getEndTimestamps());
                            ri.setDetail(new Gson().toJson(list));
                            // The upload happens only when no row exists for the date yet; a
                            // resend for a stored night is saved again but not queued.
                            List<SleepRowItem> select = DataSupport.where("date=?", ri.getDate()).find(
                                    SleepRowItem.class);

                            if (select.size() == 0 || !ri.getDate().equals(select.get(0).getDate())) {
                                SleepModel sm = new SleepModel();
                                sm.sleepList = list;
                                // sTime and eTime are minutes of the day, combined with the bean's
                                // date through getDate and converted to epoch milliseconds.
                                sm.sleepStartTime = getDate(sleepBean.getDate(), sleepBean.getsTime()).getTime();
                                sm.sleepEndTime = getDate(sleepBean.getDate(), sleepBean.geteTime()).getTime();
                                DataUploader.getInstance(getActivity()).addProtocolModel(sm);
                            }
                        }
                        try {
                            Calendar c = Calendar.getInstance();
                            c.setTime(dateFormat.get().parse(ri.getDate()));

                            ri.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
                            ri.setYear(c.get(Calendar.YEAR));
                            ri.setMonth(c.get(Calendar.MONTH) + 1);
                            ri.setDay(c.get(Calendar.DAY_OF_MONTH));
                            // saveOrUpdate by date replaces an earlier row for the same night, so
                            // the latest sync wins.
                            ri.saveOrUpdate("date=?", ri.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The tile then shows today's sleep, even if the header is on another day.
                        initSleep(DateUtils.getSystemDataATime());
                    }
                }

            }
        });

    }

    /**
     * The database work runs on the calling thread, which is why the thread-local parser is used;
     * only the tile update and the blood-pressure broadcast go to the UI thread. Readings with a
     * zero low or high value are skipped. A reading is uploaded only when first inserted; an
     * existing (date, timestamps, MAC) row is updated in place.
     */
    public void onBloodPressureReceived(final List<BloodPressure> list) {

        if (list == null || list.size() == 0) {
            return;
        }

        BloodPressure temp = null;
        String lastMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        for (int i = 0; i < list.size(); i++) {
            BloodPressure item = list.get(i);
            temp = item;

            if (item.getLow() > 0 && item.getHigh() > 0) {
                try {
                    List<BloodPRowItem> select = DataSupport
                            .where("date=? AND timestamps=? AND mac=?", item.getDate(),
                                    String.valueOf(item.getTimestamps()), lastMac)
                            .find(BloodPRowItem.class);
                    boolean isUpdate = false;
                    BloodPRowItem ri;
                    // An existing row is reused so its id stays stable across resends of the same
                    // reading.
                    if (!select.isEmpty()) {
                        isUpdate = true;
                        ri = select.get(0);
                    } else {
                        ri = new BloodPRowItem();
                    }
                    ri.setMac(lastMac);
                    Calendar c = Calendar.getInstance();
                    // A date that fails to parse skips this reading only; the loop goes on with
                    // the next one.
                    c.setTime(dateFormat.get().parse(item.getDate()));
                    ri.setDate(item.getDate());
                    ri.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
                    ri.setYear(c.get(Calendar.YEAR));
                    ri.setMonth(c.get(Calendar.MONTH) + 1);
                    ri.setDay(c.get(Calendar.DAY_OF_MONTH));
                    ri.setLow(item.getLow());
                    ri.setHigh(item.getHigh());
                    ri.setTimestamps(item.getTimestamps());

                    if (isUpdate) {
                        ri.update(ri.getId());
                    } else {
                        ri.save();
                        BloodPressureModel bpm = new BloodPressureModel();
                        bpm.hBloodPressure = (byte) item.getHigh();
                        bpm.lBloodPressure = (byte) item.getLow();
                        bpm.date = getDate(item.getDate(), item.getTimestamps());
                        DataUploader.getInstance(getActivity()).addProtocolModel(bpm);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // The tile shows the last reading of the list, and only if that reading has both values; a
        // valid reading followed by a zero one leaves the tile as it was.
        if (temp != null && temp.getLow() > 0 && temp.getHigh() > 0) {
            final BloodPressure temp1 = temp;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The broadcast is sent before the tile is redrawn, on the UI thread.
                    getActivity().sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE"));

                    tvBpValue.setText(String.format("%d/%d", temp1.getLow(), temp1.getHigh()));
                    SimpleDateFormat sf;
                    StringBuffer sb = new StringBuffer();
                    try {
                        sf = new SimpleDateFormat("dd/MM");
                        sb.append(sf.format(DateUtils.parseYMDToDate(temp1.getDate())));
                        sb.append("/");
                        sb.append(String.format("%02d:%02d", temp1.getTimestamps() / 60, temp1.getTimestamps() % 60));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        sb.append(new SimpleDateFormat("dd/MM/HH:mm").format(new Date()));
                    }

                    tvBpTime.setText(sb.toString());

                }
            });
        }
    }

    /**
     * Same store-then-upload pattern as blood pressure, but keyed by date and timestamps without
     * the MAC, and with no tile of its own; it only sends the blood-oxygen update broadcast.
     */
    public void onBloodOxygenReceived(final List<BloodOxygen> list) {

        if (list == null || list.size() == 0) {
            return;
        }

        BloodOxygen temp = null;

        for (int i = 0; i < list.size(); i++) {
            BloodOxygen item = list.get(i);
            temp = item;

            // Zero values are skipped, and the broadcast below depends on the last element of the
            // list being non-zero.
            if (item.getValue() > 0) {
                try {
                    List<BloodORowItem> select = DataSupport.where("date=? AND timestamps=?", item.getDate(),
                            String.valueOf(item.getTimestamps())).find(BloodORowItem.class);
                    boolean isUpdate = false;
                    BloodORowItem ri;
                    if (!select.isEmpty()) {
                        isUpdate = true;
                        ri = select.get(0);
                    } else {
                        ri = new BloodORowItem();
                    }
                    Calendar c = Calendar.getInstance();
                    c.setTime(dateFormat.get().parse(item.getDate()));
                    ri.setDate(item.getDate());
                    ri.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
                    ri.setYear(c.get(Calendar.YEAR));
                    ri.setMonth(c.get(Calendar.MONTH) + 1);
                    ri.setDay(c.get(Calendar.DAY_OF_MONTH));
                    ri.setValue(item.getValue());
                    ri.setTimestamps(item.getTimestamps());
                    if (isUpdate) {
                        ri.update(ri.getId());
                    } else {
                        ri.save();
                        BloodOxygenModel boxm = new BloodOxygenModel();
                        boxm.bloodOxygen = (byte) item.getValue();
                        boxm.date = getDate(item.getDate(), item.getTimestamps());
                        DataUploader.getInstance(getActivity()).addProtocolModel(boxm);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (temp != null && temp.getValue() > 0) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getActivity().sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_BLOODOXYGEN"));
                }
            });
        }
    }

    /**
     * Processes heart-rate readings on the UI thread. Zero readings are skipped, and a new (date,
     * timestamps) pair is queued for upload. Every reading is saved or updated under date,
     * timestamps and the current MAC, and the tile shows the last one stored, followed by the
     * heart-rate update broadcast.
     */
    public void onHeartrateReceived(final List<Heartrate> list) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HeartrateRowItem hri = null;
                for (Heartrate item : list) {
                    if (item.getHeartrate() == 0) {
                        continue;
                    }
                    List<HeartrateRowItem> select = DataSupport.where("date=? AND timestamps=?", item.getDate(),
                            String.valueOf(item.getTimestamps())).find(HeartrateRowItem.class);
                    if (select.isEmpty()) {
                        HeartRateModel hrm = new HeartRateModel();
                        hrm.date = getDate(item.getDate(), item.getTimestamps());
                        hrm.heartRate = (short) item.getHeartrate();
                        DataUploader.getInstance(getActivity()).addProtocolModel(hrm);
                    }
                    hri = new HeartrateRowItem();
                    hri.initHeartRate(item);
                    // The MAC is read on each pass, so rows are stamped with whatever band is
                    // saved at that moment.
                    String lastMac = Settings.bracelet().getString("key_latst_connected_mac", "");
                    hri.setMac(lastMac);
                    hri.saveOrUpdate("date=? AND timestamps=? AND mac=?", item.getDate(),
                            String.valueOf(item.getTimestamps()), lastMac);
                }

                // An empty list, or one with only zero readings, shows and broadcasts nothing.
                if (hri == null) {
                    return;
                }

                initHeartRate(hri);
                getActivity().sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_HEARTRATE"));
            }

        });
    }

    /**
     * Stores workout summaries from the band under the device serial and user id, each '0' when
     * unknown, one row per timestamp. A null or empty list still sends the sport update broadcast
     * once; otherwise it goes out once per stored item.
     */
    public void onSyncSportsResultReceiver(List<SportOverData> list) {
        DebugLogger.d(TAG, "list=" + list);
        if (list == null) {
            getActivity().sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_SPORT"));
            return;
        } else if (list.size() == 0) {
            getActivity().sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_SPORT"));
            return;
        }

        String sn = "0";
        String userid = "0";
        DeviceBean deviceBean = UserBean.getInstance().deviceBean;
        // A missing deviceBean or an empty sn keeps the '0' default.
        if (deviceBean != null && !TextUtils.isEmpty(UserBean.getInstance().deviceBean.sn)) {
            sn = UserBean.getInstance().deviceBean.sn;
        }
        if (!TextUtils.isEmpty(UserBean.getInstance().userid)) {
            userid = UserBean.getInstance().userid;
        }
        for (SportOverData item : list) {
            try {
                SportsOverDataItem soodi = new SportsOverDataItem();
                soodi.initSpotsOverData(item);
                soodi.setSn(sn);
                soodi.setUserid(userid);
                soodi.setSportId(item.getSportId());
                soodi.saveOrUpdate("timestamps=? AND sn=? AND userid=?", String.valueOf(item.getTimestamp()), sn, userid);
                DebugLogger.d(TAG, "onSyncSportsResultReceiver: " + new Gson().toJson(soodi));

                getActivity().sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_SPORT"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the level in the static battery field and ignores the mode; initConnectStatus passes
     * this level back in when the band is connected.
     */
    public void onBatteryReceived(BatteryMode mode, final int electric) {
        battery = electric;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * After a successful bind it saves the firmware and UI versions and the band's MAC. It reads
     * message switches and the step target, checks firmware, sends the user profile, starts a full
     * sync and sets the language. Five seconds later it asks for the three SportResultState data
     * sets OR-ed together, and it ends by broadcasting the location action, which mReceiver turns
     * into a weather push.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindReceived(EvenMessage.BLEConnect.BindSucc bindSucc) {
        if (bindSucc.result == ResultMode.SUCCESS) {
            Settings.bracelet().putString("key_soft_version", bindSucc.softVersion);
            Settings.bracelet().putString("key_ui_version", bindSucc.uiVersion);
            String projectSeq = String.valueOf(SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq());
            DebugLogger.d(TAG, "项目编号：" + projectSeq);

            String mac = BraceletManager.getManager().getDeviceAddress();
            // From here on the MAC key is set, so isBandDevice passes and the tiles query this
            // band's rows.
            Settings.bracelet().putString("key_latst_connected_mac", mac);
            BraceletManager.getManager().getCmdSender().readMessageSwitch();
            BraceletManager.getManager().getCmdSender().readSportTarget();

            App.getAPP().checkFirmware();

            // syncPerson runs before the full sync, so the band has the profile when it sends its
            // data.
            syncPerson();

            syncBraceletData(SyncDataMode.ALL);

            BraceletManager.getManager().getCmdSender().setLanguage(ContextUtil.getLanguageMode(getActivity()));

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 同步运动的其他数据
                    BraceletManager.getManager().getCmdSender()
                            .syncSportResultData(SportResultState.SPORTS_RESULT_DATA | SportResultState.SPORTS_HEART_DATA | SportResultState.SPORTS_GONGZHI_SPEED);
                }
            }, 5000L);

            getActivity().sendBroadcast(new Intent("com.android.mltcode.ACTION_LOCATION_CHANGE"));

        } else {
            // WAIT keeps the link up; any other failure disconnects and starts auto-connect again.
            if (ResultMode.WAIT != bindSucc.result) {
                BraceletManager.getManager().disconnect();
                startAutoConnect();
            }

        }
    }

    /**
     * Deletes all rows of eight tables (steps, workouts, heart rate, daily steps, sleep, blood
     * oxygen, blood pressure and ClockRowItem) for every band and user alike.
     */
    private void clearHistoryData() {
        DataSupport.deleteAll(SportsRowItem.class);
        DataSupport.deleteAll(SportsOverDataItem.class);
        DataSupport.deleteAll(HeartrateRowItem.class);
        DataSupport.deleteAll(StepRowItem.class);
        DataSupport.deleteAll(SleepRowItem.class);
        DataSupport.deleteAll(BloodORowItem.class);
        DataSupport.deleteAll(BloodPRowItem.class);
        DataSupport.deleteAll(ClockRowItem.class);
    }

    public void onSyncStatusReceived(final SyncStatusMode status) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Statuses other than FINISH are ignored.
                if (status == SyncStatusMode.FINISH) {
                    syncTimes = TimeUtils.getTimeHHmmAtTimes();

                }
            }
        });
    }

    /**
     * Saves the new step target so initStep reads it later, then redraws the ring and percentage
     * from curStep. With 2500 steps and a new target of 10000 the tile shows 25%.
     */
    public void onTargetReceived(final int target) {

        Settings.bracelet().putInt("key_target", target);

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tvTarget.setText(String.format("%s %d", getString(R.string.target), target));

                stepProgress.setMaxProgress(target);
                stepProgress.setProgress(curStep);

                tvTargetPrecent.setText(curStep * 100 / target + "%");
            }
        });
    }

    /**
     * Handles a finished workout. It queues the result for upload once per start time and saves a
     * SportsResultItem keyed by start time and band serial, with the route from App.latLonList as
     * a JSON array of lon/lat objects. It then refreshes the last-workout card. If
     * SportDetailActivity recorded a finish less than 5 s ago, the recorder page opens with this
     * result.
     */
    public void onSportsResultReceiver(SportsReult item) {
        if (lastSportsResult == null || lastSportsResult.getStartTime() != item.getStartTime()) {

            SportsResultModel srm = new SportsResultModel();
            srm.result = item;
            DataUploader.getInstance(App.getContext()).addProtocolModel(srm);

            lastSportsResult = item;
        }

        SportsResultItem ri = new SportsResultItem();
        ri.setSn(WristbandProtocol.getBraceletSN());
        ri.setAverageHeartRate(item.getAvgHeart());
        ri.setAveragePace(item.getPi());
        ri.setAverageSpeed(item.getSpeed());
        ri.setCalorie(item.getCalorie());
        ri.setDistance(item.getDistance());
        ri.setEndTime(item.getEndTime());
        ri.setMaxHeartRate(item.getMaxHeart());
        ri.setMinit(item.getDuration());
        // The ordinal is read back by getLastSportResult as an index into SportsMode.values(), so
        // both must agree on order.
        ri.setMode(item.getSportsState().ordinal());
        ri.setSportMinit(item.getSportsTime());
        ri.setStartTime(item.getStartTime());
        ri.setStepNum(item.getStep());

        JSONArray latlonArray = new JSONArray();
        try {
            Location mLocation;

            // If building a point throws, the array keeps the points added so far and saving goes
            // on.
            for (int index = 0; index < App.latLonList.size(); index++) {
                JSONObject obj = new JSONObject();

                mLocation = App.latLonList.get(index);
                obj.put("lon", mLocation.getLongitude());
                obj.put("lat", mLocation.getLatitude());
                latlonArray.put(obj);
                DebugLogger.e("latlon", "latlon:" + mLocation.getLongitude() + "====" + mLocation.getLatitude());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        DebugLogger.e("latlon", "latlon:" + latlonArray.toString());
        ri.setLatlon(latlonArray.toString());

        // Keyed by start time and serial, so a result delivered again overwrites its row instead
        // of adding one.
        ri.saveOrUpdate("starttime=? AND sn=?", String.valueOf(item.getStartTime()), ri.getSn());

        DebugLogger.d(TAG, "onSyncSportsResultReceiver: 11111111");
        DebugLogger.d(TAG, "onSyncSportsResultReceiver: " + item.toString());
        updateLastSportsUi(item);

        // The route is set on the item after saving, so the recorder page receives it through the
        // intent extra.
        item.setLatlon(latlonArray.toString());

        if (System.currentTimeMillis() - SportDetailActivity.finishSportTime < 5 * 1000) {
            Intent intent = new Intent(getActivity(), SportsRecorderActivity.class);
            intent.putExtra("SportsResult", item);
            startActivity(intent);
            // Clearing the finish time makes the recorder page open once per finish.
            SportDetailActivity.finishSportTime = 0;
        }

    }

    /**
     * Fills the workout card. Distance is divided by 1000 with two decimals (5230 gives 5.23), and
     * duration by 60 as minutes (1830 gives 30.50Min). Pace is split into minutes and seconds (375
     * gives 6'15''), and calorie is divided by 1000 with truncation. A null result leaves the card
     * unchanged.
     */
    private void updateLastSportsUi(final SportsReult item) {
        if (item == null) {
            DebugLogger.e(TAG, "SportsResult == null");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tvSportDate.setText(DateUtils.getSystemDataATimeDDMMYYYY(item.getStartTime()));
                tvSportDistance.setText(String.format("%.2f", item.getDistance() / 1000f));
                tvSportDuration.setText(String.format("%.2f", item.getDuration() / 60f) + "Min");
                int pace = item.getPi();
                tvSportSpeed.setText(pace / 60 + "'" + pace % 60 + "''");
                tvSportCalorie.setText((String.valueOf(item.getCalorie() / 1000) + "Kcal"));

            }
        });
    }

    /**
     * STOP broadcasts ACTION_FINISH_SPORTS and asks for the workout data sets; PAUSE broadcasts
     * ACTION_PAUSE_SPORTS. START broadcasts ACTION_START_SPORTS when BaseActivity.ACTIVITY_NAME
     * names SportDetailActivity; otherwise it opens that page with a ready SportBean for the mode.
     */
    public void onSportsStateChangeReceive(SportsMode mode, SportsState state) {
        if (state == SportsState.STOP) {
            DebugLogger.d("SportsState", "sport stop");
            getActivity().sendBroadcast(new Intent(ACTION_FINISH_SPORTS));
            BraceletManager.getManager().getCmdSender()
                    .syncSportResultData(SportResultState.SPORTS_RESULT_DATA | SportResultState.SPORTS_HEART_DATA | SportResultState.SPORTS_GONGZHI_SPEED);
        } else if (state == SportsState.PAUSE) {
            DebugLogger.d("SportsState", "sport pause");
            getActivity().sendBroadcast(new Intent(ACTION_PAUSE_SPORTS));
        } else if (state == SportsState.START) {
            DebugLogger.d("SportsState", "sport start");
            if (BaseActivity.ACTIVITY_NAME.equals("SportDetailActivity")) {
                getActivity().sendBroadcast(new Intent(ACTION_START_SPORTS));
            } else {

                // Constant.getSportMode supplies the icon and name that the detail page receives
                // in the SportBean.
                SportNameAndIcon sportNameAndIcon = Constant.getSportMode(mode);
                SportBean sportBean = new SportBean();
                sportBean.icon = sportNameAndIcon.iconId;
                sportBean.name = sportNameAndIcon.name;
                sportBean.mode = mode;
                sportBean.isReady = true;
                startActivity(new Intent(getActivity(), SportDetailActivity.class).putExtra("SportBean", sportBean));
            }
        }
    }

    public void onVersionInfo(byte[] data) {
        DebugLogger.d("receive0x28", "onVersionInfo dataLen:" + data.length);
    }

    /**
     * Stores the band's notification switches in Settings as received.
     */
    public void onMessageSwitchReceived(List<MsgSwith> list) {
        Settings.bracelet().putObject("key_msg_switch", list);
    }

    /**
     * Sends a sync request only while a band is connected and has a command sender; otherwise the
     * request is dropped and mSyncMode keeps its old value. onResume sends ALL, so the next
     * onPause may send CLOSE; after a tile click sends SLEEP, the next onPause sends nothing
     * because mSyncMode is SLEEP.
     */
    private void syncBraceletData(SyncDataMode syncMode) {
        if (BraceletManager.getManager() != null && BraceletManager.getManager().isConnected()
                && BraceletManager.getManager().getCmdSender() != null) {
            // 关闭同步只在全量同步之后发送
            if (syncMode == SyncDataMode.CLOSE && mSyncMode != SyncDataMode.ALL) {
                return;
            }
            mSyncMode = syncMode;
            BraceletManager.getManager().getCmdSender().syncData(syncMode);
        }
    }

    /**
     * Builds the profile sent to the band from UserBean, with defaults for empty fields: age 18,
     * weight 70, step length 80 and height 180. Sex is male only for the string '1'. A field that
     * fails to parse skips the whole send, since every setter after sex and the send share one
     * try.
     */
    private void syncPerson() {
        Person person = new Person();
        person.setSex("1".equals(UserBean.getInstance().sex) ? SexMode.MALE : SexMode.FEMALE);
        try {
            person.setAge(TextUtils.isEmpty(UserBean.getInstance().birthday) ? 18
                    : DateUtils.getAge(DateUtils.parseYMDToDate(UserBean.getInstance().birthday)));
            person.setWeight(TextUtils.isEmpty(UserBean.getInstance().weight) ? 70
                    : Integer.parseInt(UserBean.getInstance().weight));
            person.setWalkUnit(TextUtils.isEmpty(UserBean.getInstance().stepLen) ? 80
                    : Integer.parseInt(UserBean.getInstance().stepLen));
            person.setHeight(TextUtils.isEmpty(UserBean.getInstance().height) ? 180
                    : Integer.parseInt(UserBean.getInstance().height));
            BraceletManager.getManager().getCmdSender().setPersonInfo(person);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each music command from the band to MusicControlManager; any other mode is ignored.
     */
    public void onMusicControl(MusicControlMode mode) {
        DebugLogger.d(TAG, "onMusicControl: " + mode);
        switch (mode) {
            case PLAY_OR_PAUSE:
                MusicControlManager.getInstance(getActivity()).playOrPause();
                break;
            case NEXT:
                MusicControlManager.getInstance(getActivity()).next();
                break;
            case PREVIOUS:
                MusicControlManager.getInstance(getActivity()).previous();
                break;
            case VOLUME_ADD:
                MusicControlManager.getInstance(getActivity()).volumeAdd();
                break;
            case VOLUME_SUB:
                MusicControlManager.getInstance(getActivity()).volumeSub();
                break;
            default:
                break;
        }
    }

    /**
     * Saves each temperature reading keyed by timestamps, sn and user id, then sends one broadcast
     * for the whole batch.
     */
    public void onSyncBodyTemperatureReceive(List<TemperatureBean> beans) {
        // Stored under the device sn and user id that BodyTempActivity reads them back with.
        String sn = "0", userid = "0";
        if (UserBean.getInstance().deviceBean != null) {
            sn = UserBean.getInstance().deviceBean.sn;
        }
        if (!TextUtils.isEmpty(UserBean.getInstance().userid)) {
            userid = UserBean.getInstance().userid;
        }
        for (TemperatureBean bean : beans) {
            BodyTemperatureRowItem ri = new BodyTemperatureRowItem();
            ri.setDate(bean.getDate());
            ri.setSn(sn);
            ri.setUserid(userid);
            ri.setTemperature(bean.getTemperature());
            ri.setTimestamps(bean.getTimestamps());
            ri.saveOrUpdate("timestamps=? AND sn=? AND userid=?", String.valueOf(bean.getTimestamps()), sn, userid);
        }
        getActivity().sendBroadcast(new Intent(Constant.ACTION_UPDATE_BODY_TEMPERATURE));
    }


    public void onSportsProcessDataReceive(SprotProcessBean bean) {

    }

    public void onSportsPeiSpeedReceive(SportsUnitMode mode, long pei, List<Integer> speedList) {

    }


    /**
     * Handles three kinds of broadcast. Bluetooth on or off refreshes the label, then starts
     * auto-connect on ON or disconnects on OFF. A bond change to BOND_BONDED sends the bind
     * command that onDeviceConnected held back while pairing, and the location action triggers a
     * weather push. Other registered actions match no branch.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            DebugLogger.d("DeviceFragment", "MainFragment action = " + action);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Intermediate states such as turning on or off are ignored, and the default 0
                // matches no case.
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    initConnectStatus();
                }

                if (state == BluetoothAdapter.STATE_ON) {
                    startAutoConnect();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    BraceletManager.getManager().disconnect();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                DebugLogger.d("aaa", "device name: " + bluetoothDevice.getName());
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                    case BluetoothDevice.BOND_NONE:
                        DebugLogger.d("aaa", "BOND_NONE 删除配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        DebugLogger.d("aaa", "BOND_BONDING 正在配对");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        DebugLogger.d("aaa", "BOND_BONDED 配对成功");
                        sendBindCmd();
                        break;
                }
            } else if ("com.android.mltcode.ACTION_LOCATION_CHANGE".equals(action)) {
                //检查手环是否支持天气获取
                boolean isSupport = false;
                // Without a command sender or a function list no band is usable, so no weather is
                // fetched.
                if (BraceletManager.getManager().getCmdSender() != null && BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null) {
                    isSupport = BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableWeather();
                    DebugLogger.d(TAG, "BrealetWeather:" + isSupport + ";isSupportWeather:" + isSupportWeather);

                    // && binds tighter than ||, so this reads: isSupport, or isSupportWeather is
                    // non-null and true.
                    if (isSupport || isSupportWeather != null && isSupportWeather) {
                        String longitude = SPUtils.getStringValue(App.getAPP(), "location_longitude");
                        String latitude = SPUtils.getStringValue(App.getAPP(), "location_latitude");
                        SPUtils.setStringValue(App.getAPP(), "location_latitude", latitude);

                        // Either coordinate missing from SPUtils aborts the request.
                        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                            DebugLogger.d(TAG, "定位失败");
                            return;
                        }
                        // Requests closer than 2000 ms apart are dropped, so back-to-back location
                        // broadcasts lead to one request.
                        if (System.currentTimeMillis() - getWeatherTime >= 2000) {
                            getWeatherTime = System.currentTimeMillis();
                            DebugLogger.d(TAG, "开始获取天气....lat:" + latitude + ";lon:" + longitude);

                            if (!TextUtils.isEmpty(AMLocationManager.city))
                                SPUtils.put(getActivity(), "city", AMLocationManager.city);
                            getWeather(latitude, longitude);
                        }

                    }
                } else {
                    DebugLogger.d(TAG, "bluetooth disconnect");
                }

            }
        }
    };

    /**
     * 获取天气数据，并发送给手环
     */
    public static void getWeather(String lat, String lon) {

        // The request signature is the package name followed by the IMEI from ContextUtil.
        String sign = App.getAPP().getPackageName() + ContextUtil.getIMEI(App.getAPP());

        Log.d("http", "lat:" + lat + "lon:" + lon);
        // On a reply with code 0, the data is serialised back to JSON and the first element's data
        // object is read. When it has a content field, the city, current temperature, pm25 and the
        // forecast list parsed from content are sent to the band. An empty forecast sends nothing,
        // and a failed request is only logged.
        NetWorkManager.getInstance().getWeather(lat, lon, sign, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.d("getWeathertest", "===" + data);
                if (data != null && data instanceof BaseResult) {
                    BaseResult baseResult = (BaseResult) data;
                    if (baseResult.getCode() == 0) {
                        String result = new Gson().toJson(baseResult.getData());
                        Log.e("WeatherData", result);
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject testRootObject = null;
                            try {
                                testRootObject = jsonArray.getJSONObject(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSONObject data2 = null;
                            try {
                                data2 = testRootObject.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (data2.has("content")) {
                                int pm2_5 = data2.optInt("pm25");
                                int temperature = data2.optInt("currTemp");
                                String city = data2.optString("cityName");
                                String forecastDate = null;
                                try {
                                    forecastDate = data2.getString("forecastDate");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //解析更新时间
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = new Date();
                                try {
                                    // forecastDate falls back to the current time when it is
                                    // missing or not in yyyy-MM-dd HH:mm:ss form.
                                    date = sdf.parse(forecastDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                //解析预告列表
                                Gson gson = new Gson();
                                String contents = data2.optString("content");
                                List<WeatherBean> weatherBeen = gson.fromJson(contents, new TypeToken<List<WeatherBean>>() {
                                }.getType());

                                // Only a non-empty forecast list is sent, together with city,
                                // temperature and pm25.
                                if (weatherBeen != null && weatherBeen.size() > 0) {
                                    BraceletManager.getManager().getCmdSender().sendWeather(city, temperature, pm2_5, weatherBeen);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {
                Log.e("http", "onFiali");
            }
        });
    }

    /**
     * 获取最后一次运动数据
     */
    private SportsReult getLastSportResult() {
        // Reads the newest SportsResultItem (highest id) for the current band serial with raw SQL
        // and rebuilds a SportsReult from it. The column names must match the fields set in
        // onSportsResultReceiver, and the method returns null when no row exists.
        String sn = WristbandProtocol.getBraceletSN();
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM sportsresultitem WHERE sn=? ORDER BY id desc LIMIT 1", sn);
        DebugLogger.d(TAG, "sn:" + sn);
        SportsReult result = null;
        // LIMIT 1 means the loop runs at most once.
        while (cursor.moveToNext()) {
            int avgHeart = cursor.getInt(cursor.getColumnIndex("averageheartrate"));
            int avgPace = cursor.getInt(cursor.getColumnIndex("averagepace"));
            float avgSpeed = cursor.getFloat(cursor.getColumnIndex("averagespeed"));
            int calorie = cursor.getInt(cursor.getColumnIndex("calorie"));
            int distance = cursor.getInt(cursor.getColumnIndex("distance"));
            long startTime = cursor.getLong(cursor.getColumnIndex("starttime"));
            long endTime = cursor.getLong(cursor.getColumnIndex("endtime"));
            int maxHeart = cursor.getInt(cursor.getColumnIndex("maxheartrate"));
            int minit = cursor.getInt(cursor.getColumnIndex("minit"));
            int mode = cursor.getInt(cursor.getColumnIndex("mode"));
            int sportMinit = cursor.getInt(cursor.getColumnIndex("sportminit"));
            int stepNum = cursor.getInt(cursor.getColumnIndex("stepnum"));

            result = new SportsReult();
            result.setAvgHeart(avgHeart);
            result.setSpeed(avgSpeed);
            result.setPi((short) avgPace);
            result.setCalorie(calorie);
            result.setDistance(distance);
            result.setStartTime(startTime);
            result.setEndTime(endTime);
            result.setMaxHeart(maxHeart);
            result.setDuration(minit);
            // mode holds the stored ordinal and indexes SportsMode.values().
            result.setSportsState(SportsMode.values()[mode]);
            result.setSportsTime(sportMinit);
            result.setStep(stepNum);

        }


        // The cursor is closed before returning so it does not stay open between refreshes.
        cursor.close();
        return result;
    }

    /**
     * Registers mReceiver through ContextUtil for six actions; onReceive has branches for the
     * adapter state, bond state and location actions.
     */
    private void registerRecever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.hoin.action.WAKE_UP_BLE");
        filter.addAction("ferace_action_user_info_change");
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction("com.android.mltcode.ACTION_LOCATION_CHANGE");

        ContextUtil.registerAppReceiver(getActivity(), mReceiver, filter);
    }

    /**
     * Combines a yyyy-MM-dd date with a minute-of-day count: timestamps 845 sets 14:05 on that
     * day. An unparsable date gives the current time instead.
     */
    private Date getDate(String date, int timestamps) {
        Date da = null;
        try {
            da = dateFormat.get().parse(date);
            da.setHours(timestamps / 60);
            da.setMinutes(timestamps % 60);
        } catch (ParseException e) {
            da = new Date();
        }
        return da;
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLogger.e(TAG, "onStart");
        if (SPUtils.getBooleanValue(getActivity(), "GoogleFitSwitch", false)) {
            DebugLogger.e("GoogleFit", "googlefit start connect");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLogger.e(TAG, "onStop");
    }

    /**
     * Caches every view that the update methods write to and routes the clickable tiles to
     * onClick; nothing is filled here, since onResume does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLogger.e(TAG, "onCreateView");
        layoutView = inflater.inflate(R.layout.fragment_main, null);

        layoutView.findViewById(R.id.head_iv).setOnClickListener(this);
        layoutView.findViewById(R.id.step_ll).setOnClickListener(this);
        tvStep = (TextView) layoutView.findViewById(R.id.step_tv);
        tvDistance = (TextView) layoutView.findViewById(R.id.distance_tv);
        tvCalorie = (TextView) layoutView.findViewById(R.id.calorie_tv);
        tvTargetPrecent = (TextView) layoutView.findViewById(R.id.target_precent);
        tvConnectState = (TextView) layoutView.findViewById(R.id.tv_connect_state);

        tvStepTime = (TextView) layoutView.findViewById(R.id.tv_step_time);
        tvStepTime2 = (TextView) layoutView.findViewById(R.id.tv_step_time2);
        tvStepTime.setOnClickListener(this);
        ivStepTimeNext = (ImageView) layoutView.findViewById(R.id.iv_time_next);
        ivStepTimeNext.setOnClickListener(this);
        ivStepTimePre = (ImageView) layoutView.findViewById(R.id.iv_time_pre);
        ivStepTimePre.setOnClickListener(this);
        stepProgress = (CircleProgressBar) layoutView.findViewById(R.id.step_progress);
        tvTarget = (TextView) layoutView.findViewById(R.id.target_tv);
        tvBattery = (TextView) layoutView.findViewById(R.id.battery_tv);

        layoutView.findViewById(R.id.ll_sport).setOnClickListener(this);
        layoutView.findViewById(R.id.ll_hr).setOnClickListener(this);
        layoutView.findViewById(R.id.ll_bp).setOnClickListener(this);
        layoutView.findViewById(R.id.ll_temp).setOnClickListener(this);
        layoutView.findViewById(R.id.ll_sleep).setOnClickListener(this);

        tvHrTime = (TextView) layoutView.findViewById(R.id.tv_hr_time);
        tvHrValue = (TextView) layoutView.findViewById(R.id.tv_hr_value);

        tvBpTime = (TextView) layoutView.findViewById(R.id.tv_bp_time);
        tvBpValue = (TextView) layoutView.findViewById(R.id.tv_bp_value);
        tvSleepValueHr = (TextView) layoutView.findViewById(R.id.tv_sleep_value_hour);
        tvSleepValueMin = (TextView) layoutView.findViewById(R.id.tv_sleep_value_min);

        tvSportDate = (TextView) layoutView.findViewById(R.id.tv_sport_time);
        tvSportDistance = (TextView) layoutView.findViewById(R.id.tv_sport_distance);
        tvSportSpeed = (TextView) layoutView.findViewById(R.id.tv_sport_avgpace);
        tvSportDuration = (TextView) layoutView.findViewById(R.id.tv_sport_duration);
        tvSportCalorie = (TextView) layoutView.findViewById(R.id.tv_sport_calorie);

        return layoutView;
    }

    /**
     * Connects to the saved band only when a MAC is stored and the adapter is on; mReceiver calls
     * this again when STATE_ON arrives. A bonded device object matching the MAC is preferred,
     * otherwise the connection is started from the MAC string.
     */
    private void startAutoConnect() {
        String lastMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (!TextUtils.isEmpty(lastMac) && BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothDevice device = null;
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            // The bonded set is searched by address so the connection can use the system's bonded
            // device object.
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                if (lastMac.equals(bluetoothDevice.getAddress())) {
                    device = bluetoothDevice;
                    break;
                }
            }
            if (device != null) {
                BraceletManager.getManager().connect(device);
            } else {
                BraceletManager.getManager().connect(lastMac);
            }
            // A low-power scan goes on in the background: ScanBleService connects the band it finds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Scanner.getInstance().startScan26(Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(lastMac).build()),
                        PendingIntent.getForegroundService(getActivity(), 0, new Intent(getActivity(), ScanBleService.class)
                                .setAction("scan"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            }
        }
    }

}
