/*
 * Keeps the app's link to the data server alive in the background. onCreate initializes HoinIOT,
 * registers this service for pushed results once that succeeds, registers a receiver for check-in,
 * access, login and profile broadcasts, asks for an automatic login and, from Android 8, runs in
 * the foreground. The receiver logs in again on a check-in until a login has succeeded, records
 * the band SN from access broadcasts and starts DataUploader once the profile changes. Pushed
 * offline messages are rebroadcast as ACTION_OFFLINE.
 */
package com.lanvano.health.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.activity.RegisterOrForgetActivity;
import com.lanvano.health.android.activity.RepeaterActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.protocol.msg.OfflineMsg;
import com.lanvano.health.android.utils.Constant;
import com.lanvofen.android.R;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.service.ResultListener;
import com.lanvofen.sector.s03.App;

import java.util.List;

public class MainService extends Service implements ResultListener {

    private static final String TAG = "FeraceService";

    /**
     * Static and shared by every instance; false after a login failure, true once the user profile
     * changes, read through getLoginState.
     */
    static boolean isLogSucc;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by a login success and cleared by onResultFeilad; while it is set, check-ins do not log
     * in again.
     */
    private boolean isCheckInSuccess = false;
    /**
     * Last non-empty SN from an access broadcast.
     */
    private String mSn;
    /**
     * Created without a looper argument, so it handles messages on the thread that constructs the
     * service.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 opens RegisterOrForgetActivity in mode 3; NEW_TASK is needed because the
            // activity is started from a service context.
            if (msg.what == 1) {
                Intent in = new Intent(mContext, RegisterOrForgetActivity.class);
                in.putExtra("registOrForget", 3);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(in);
            }
        }


    };

    private NotificationManager mNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // HoinIOT sets its action strings; once its service is bound, this service takes the
        // messages the data server pushes.
        HoinIOT.getInstance(this).initialize(new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                HoinIOT.getInstance(mContext).registerDataChangeListener(MainService.this);
            }

            @Override
            public void onInitializeFailure() {
            }
        });
        // The receiver is registered ahead of login(), so broadcasts sent from then on reach it.
        registerReceivers();
        login();

        // Only from Android 8 does the service move to the foreground; earlier versions show no
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground();
    }

    /** The comm center repeats its last login, unless this connection has logged in already. */
    private void login() {
        HoinIOT.getInstance(mContext).autoLogin();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(HoinIOT.ACTION_CHECKIN);
        filter.addAction(HoinIOT.ACTION_ACCESS);
        filter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
        filter.addAction(HoinIOT.ACTION_LOGOUT);
        filter.addAction(HoinIOT.ACTION_LOGIN_FAIL);
        filter.addAction(Constant.ACTION_USER_INFO_CHANGE);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Constant.ACTION_BOND_STATE_CHANGED);

        // From Android 13 the receiver is registered as not exported, so other apps cannot send it
        // these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    public static boolean getLoginState() {
        return isLogSucc;
    }

    public static void setLoginState(boolean isLoginSucc) {
        // Writes the same static flag the receiver sets.
        isLogSucc = isLoginSucc;
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A check-in logs in again only until a login has succeeded on this connection.
            if (action.equals(HoinIOT.ACTION_CHECKIN)) {
                if (!isCheckInSuccess) {
                    login();
                }
            } else if (action.equals(HoinIOT.ACTION_ACCESS)) {
                String sn = intent.getStringExtra("sn");
                DebugLogger.d(TAG, "----action:" + action);
                DebugLogger.d(TAG, "----sn:" + sn);
                // An empty SN leaves the stored values as they were.
                if (TextUtils.isEmpty(sn)) return;
                mSn = sn;
                UserBean.getInstance().sn = sn;
            } else if (action.equals(HoinIOT.ACTION_LOGIN_SUCC)) {
                // Marks the connection logged in, then fetches the user's details through App.
                isCheckInSuccess = true;
                App.getAPP().getUserDetailInfo();
            } else if (action.equals(HoinIOT.ACTION_LOGIN_FAIL)) {
                // Only the shared flag is cleared; isCheckInSuccess stays as it was.
                isLogSucc = false;
            } else if (action.equals(Constant.ACTION_USER_INFO_CHANGE)) {
                isLogSucc = true;
                // the profile gives the band's SN: the rows queued while logged out go out now
                DataUploader.getInstance(mContext).upload();
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            }
        }
    };

    @Override
    public void onResultSuccess(List<ReciveMsg> msgs) {
        // Null or empty batches are logged and dropped; null entries are skipped below.
        if (msgs == null || msgs.isEmpty()) {
            DebugLogger.e(TAG, "data is Empty!!!");
            return;
        }
        for (ReciveMsg msg : msgs) {
            if (msg == null) continue;
            // Only OfflineMsg, as built by WristbandProtocol.decodeRecivePacket, is acted on: its
            // text is rebroadcast under ACTION_OFFLINE in the content extra.
            if (msg instanceof OfflineMsg) {
                OfflineMsg offlinMsg = (OfflineMsg) msg;
                Intent in = new Intent(Constant.ACTION_OFFLINE);
                in.putExtra("content", offlinMsg.content);
                mContext.sendBroadcast(in);
            }
        }
    }

    /** The connection to the data server is gone: its next check-in logs in again. */
    @Override
    public void onResultFeilad(String reason) {
        isCheckInSuccess = false;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate; stopForeground(true) also removes the
        // notification.
        unregisterReceiver(mReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Foreground notification id; ScanBleService uses 110.
     */
    private static final int NOTIFICATION_ID = 1;

    private void startForeground() {


        Notification notification = CreateAppNotification().build();
        // The assignment replaces any flags the builder set with ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(NOTIFICATION_ID, notification);
    }

    private NotificationCompat.Builder CreateAppNotification() {
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent launchIntent = new Intent(this, RepeaterActivity.class);
        // MAIN and LAUNCHER make a tap open RepeaterActivity as from the launcher.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_IMMUTABLE is required for pending intents from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ID = "channel_id_1";
        // Channel channel_id_1 is also created by ScanBleService; creating an existing channel
        // again does not add a second one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "channel_name_1";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setContentTitle(getResources().getString(com.lanvofen.sector.s03.R.string.app_name))
                .setContentText(getResources().getString(com.lanvofen.sector.s03.R.string.application_state))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(App.getAPP().getResources(), R.drawable.icon))
                .setContentIntent(pendingIntent);
        return builder;
    }
}
