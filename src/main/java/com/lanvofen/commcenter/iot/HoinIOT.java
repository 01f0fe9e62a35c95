/*
 * Gives the app one process-wide entry point to CommCenterService. getInstance builds the instance
 * once and fills the static ACTION_ and SERVICE_NAME strings, each prefixed with the app's package
 * name. initialize then starts and binds the service, and the connection callback stores the
 * service reference and notifies the InitializeListener. Most calls forward to that service and
 * return RETCODE_FAIL while it is not bound, but the two data-listener methods dereference it
 * directly. Callers should call getInstance, then initialize, and wait for onInitializeSuccess
 * before anything else.
 */
package com.lanvofen.commcenter.iot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.service.ResultListener;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.Utils;

import java.util.HashMap;

public class HoinIOT {

    private static HoinIOT instance;
    /**
     * Null until onServiceConnected stores the bound service; the null checks in the forwarding
     * methods rely on this.
     */
    private CommCenterService mService;
    private InitializeListener mListener;
    /**
     * Static and assigned in the constructor, so one context is shared by the whole process.
     */
    static Context mContext;
    /**
     * True from onServiceConnected until onServiceDisconnected.
     */
    private boolean isInitialize = false;

    public static final int RETCODE_SUCCESS = 0;    // 正确
    public static final int RETCODE_FAIL = -1;    // 失败

    public static final String QQ_LOGIN = "QQ";
    public static final String WECHAT_LOGIN = "WECHAT";
    public static final String WEIBO_LOGIN = "WEIBO";

    /**
     * These stay null until getInstance first runs the constructor, so code that reads them
     * earlier gets null. With a package name "com.example.app", ACTION_CHECKIN becomes
     * "com.example.app.com.android.hoin.action.checkin".
     */
    public static  String ACTION_CHECKIN;
    public static  String ACTION_ACCESS;
    public static  String ACTION_LOGIN_SUCC;
    public static  String ACTION_LOGIN_FAIL;
    public static  String ACTION_LOGOUT;
    public static String SERVICE_NAME;
    public static  String ACTION_CHECK_UPGRADE;

    // 各 action 的前缀：应用包名 + "."
    private static String BASE_ACTION;

    public static final String KEY_UPDATE_FLAG = "_apk_update_flag";  //更新标志
    public static final String KEY_UPDATE_URL = "_apk_update_url"; //更新apk的url

    private HoinIOT(Context context) {
        super();
        // The application context: the binding lasts as long as the process, not the caller.
        mContext = context.getApplicationContext();

        BASE_ACTION = Utils.getAppPackName(mContext) + ".";
        ACTION_CHECKIN = BASE_ACTION + "com.android.hoin.action.checkin";
        ACTION_ACCESS = BASE_ACTION + "com.android.hoin.action.access";
        ACTION_LOGIN_SUCC = BASE_ACTION + "com.hoin.commcenter.action.loginSuccess";
        ACTION_LOGIN_FAIL = BASE_ACTION + "com.hoin.commcenter.action.loginFail";
        ACTION_LOGOUT = BASE_ACTION + "com.android.hoin.action.logout";
        SERVICE_NAME = BASE_ACTION + "com.lanvofen.commcenter.service.REMOTE_SERVICE";
        ACTION_CHECK_UPGRADE=BASE_ACTION+"com.lanvofen.action.check_upgrade";
    }

    /**
     * The application context of the first call is kept for the life of the process, and contexts
     * passed in later calls are ignored.
     */
    public static synchronized HoinIOT getInstance(Context context) {
        if (instance == null) {
            instance = new HoinIOT(context);
        }
        return instance;
    }

    /**
     * The listener is stored before binding because the connection callbacks read it. From Android
     * 8.0 (API 26) the service is started with startForegroundService, which obliges the service
     * to call startForeground soon after it starts. Starting as well as binding keeps the service
     * running after an unbind, and BIND_AUTO_CREATE creates it if it is not yet running.
     */
    public void initialize(InitializeListener listener) {
        this.mListener = listener;
        Intent intent = new Intent(mContext, CommCenterService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 注册数据监听
     * @param listener
     */
    public void registerDataChangeListener(ResultListener listener) {
        // There is no null check here, so calling this before onInitializeSuccess throws
        // NullPointerException.
        mService.registerDataChangeListener(listener);
    }


    /**
     * 取消数据监听
     */
    public void unRegisterDataChangeListener() {
        // Like registerDataChangeListener, this throws NullPointerException when the service is
        // not bound.
        mService.unRegisterDataChangeListener();
    }
    /**
     *
     * @param data
     * @param result  返回
     */
    public void sendSocketData(byte[] data, INetResult result) {
        // When the service is not bound, the data is dropped without calling result or reporting a
        // failure.
        if (mService != null) {
            mService.sendSocketData(data, result);
        }

    }

    /**
     * RETCODE_SUCCESS only means the request reached the service, not that the login succeeded;
     * the same holds for every login, logout and checkin method below.
     */
    public int autoLogin() {
        int code = RETCODE_SUCCESS;
        if (mService == null) {
            CommCenterLog.e("未初始化");
            return RETCODE_FAIL;
        }

        mService.autoLogin();

        return code;
    }

    public int loginByUid(String uid) {
        int code = RETCODE_SUCCESS;
        if (mService == null) {
            CommCenterLog.e("未初始化");
            return RETCODE_FAIL;
        }

        mService.loginByUid(uid);
        return code;
    }

    public int loginByUid(String account ,String pwd) {
        int code = RETCODE_SUCCESS;
        if (mService == null) {
            CommCenterLog.e("未初始化");
            Log.d(CommCenterService.class.getSimpleName(), "11111111111111NUMBER:"+account);
            return RETCODE_FAIL;
        }
        Log.d(CommCenterService.class.getSimpleName(), "NUMBER:"+account);
        mService.loginByUid(account,pwd);
        return code;
    }

    /**
     * 第三方登录
     * @param paramsMap 参数格式:Map
     */
    public int loginByThirdParty(HashMap<String, String> paramsMap){
        int code = RETCODE_SUCCESS;
        if (mService == null) {
            CommCenterLog.e("未初始化");
            return RETCODE_FAIL;
        }

        mService.loginByThirdParty(paramsMap);
        return code;
    }

    public int loginByICCID() {
        int code = RETCODE_SUCCESS;
        if (mService == null) {
            CommCenterLog.e("未初始化");
            return RETCODE_FAIL;
        }
        mService.loginByICCID();

        return code;
    }

    public int loginByIMSI() {
        int code = RETCODE_SUCCESS;
        if (mService == null) {
            CommCenterLog.e("未初始化");
            return RETCODE_FAIL;
        }

        mService.loginByIMSI();

        return code;
    }

    public int loginByDeviceId() {
        int code = RETCODE_SUCCESS;
        if (mService == null) {
            CommCenterLog.e("未初始化");
            return RETCODE_FAIL;
        }

        mService.loginByDeviceId();

        return code;
    }
    public int logout() {
        int code = RETCODE_SUCCESS;
        if (mService == null) {
            CommCenterLog.e("未初始化");
            return RETCODE_FAIL;
        }

        mService.logout();

        return code;
    }

    /**
     * Returns false both when the service is not bound and when the service reports no connection.
     */
    public boolean isConnect() {
        if (mService != null) {
            return mService.isConnect();
        }else {
            return false;
        }
    }

    /**
     * A checkin is requested only when the service is not connected. When it already is, nothing
     * is sent and the method still returns RETCODE_SUCCESS.
     */
    public int checkin() {
        int code = RETCODE_SUCCESS;
        if (mService == null) {
            CommCenterLog.e("未初始化");
            return RETCODE_FAIL;
        }

        if (!isConnect()) {
            mService.checkin(true);
        }

        return code;
    }

    /**
     * The platform runs these callbacks on the main thread, so the InitializeListener is notified
     * there.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isInitialize = false;
            if(mListener!=null)
                mListener.onInitializeFailure();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another type, such as a proxy from a service in another process, leaves
            // mService null and notifies no listener. Every forwarding call then keeps returning
            // RETCODE_FAIL.
            if (service instanceof CommCenterService.ServiceBinder) {
                CommCenterService.ServiceBinder binder = (CommCenterService.ServiceBinder) service;
                mService = binder.getService();
                isInitialize = true;
                if (mListener != null)
                    mListener.onInitializeSuccess();
                Log.d("HoinIOT", "onServiceConnected initialize");
            } else {
                Log.e("HoinIOT","onServiceConnected service not instanceof ServiceBinder");
            }

        }
    };

}
