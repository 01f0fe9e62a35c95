/*
 * Sets up the application process and drives two background flows: firmware update and
 * user-profile sync. Every process initialises the local database and the user manager. Only the
 * main process logs in to the server (registering when the login result code is nonzero) and
 * starts the bracelet manager, the foreground service and the crash handler. checkFirmware
 * compares the device's firmware version with the server's, downloads a newer file into an
 * external-cache folder, and after a delay shows a dialog that opens OtaActivity.
 * getUserDetailInfo fetches the profile, stores it in UserBean and settings, then binds the last
 * connected bracelet; the firmware file fields, otaRun and otaDialog tie the download callbacks to
 * the dialog.
 */
package com.lanvofen.sector.s03;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.activity.OtaActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.weather.DatabaseUtil;
import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.DeviceModelBean;
import com.lanvano.health.android.entity.DeviceSortBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.entity.UserDetailBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.service.DataUploader;
import com.lanvano.health.android.service.MainService;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ActivityCollectorUtils;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.CrashHandler;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.MediaUitl;
import com.lanvofen.usermanage.UserManager;
import com.lanvofen.usermanage.base.BaseResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.sylelin.most.base.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import pointer.no.nrfota.ota.net.NetUtil;

public class App extends BaseApp {
    private final String TAG = App.class.getName();
    /**
     * Assigned at the start of onCreate, so getAPP and getContext return null only if called
     * before the application object has been created.
     */
    private static App app;

    public static App getAPP() {
        return app;
    }
    /**
     * Fetched from the application's view-model provider in onCreate and kept static so code
     * without a Context can reach the same UserManager instance.
     */
    private static UserManager mUserManager;
    public static UserManager getUserManager() {
        return mUserManager;
    }
    public static List<Location> latLonList = new ArrayList<>();
    /**
     * Created while the Application object is constructed on the main thread, so it is bound to
     * the main looper and every runnable posted to it can build and show dialogs.
     */
    private Handler mHandler = new Handler();
    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The database setup runs before the process check, so secondary processes of the app also
        // get LitePal and the packed weather database.
        LitePal.initialize(this);
        DatabaseUtil.packDataBase(this);
        // Obtained in every process, unlike the initialisation below, which is limited to the main
        // process.
        mUserManager = getAppViewModelProvider().get(UserManager.class);

        // getCurProcessName returns the process name registered for this pid; secondary processes
        // carry a suffix after the package name, so the comparison fails there and they skip
        // login, the service and the crash handler.
        if (getCurProcessName(this).equals(getPackageName())) {  //仅主进程
            DebugLogger.init(this, false, false);
            ActivityCollectorUtils.init(this);
            // The login result arrives asynchronously; only a BaseResult with a nonzero code leads
            // to a registration call, and failures of either call are only logged.
            NetWorkManager.getInstance().apiLogin(new RequestCallback() {
                @Override
                public void onSuccess(Object t) {
                    Log.d("locke", "apiLogin onSuccess:" + t.toString());
                    if(null != t && t instanceof BaseResult){
                        BaseResult bean = (BaseResult) t;
                        if(bean.getCode() != 0){//注册
                            NetWorkManager.getInstance().apiRegistered(new RequestCallback() {
                                @Override
                                public void onSuccess(Object t) {
                                    Log.d("locke", "apiRegistered onSuccess:" + t.toString());
                                }
                                @Override
                                public void onFail(ServerError error) {
                                    Log.d("locke", "apiRegistered onSuccess:" + t.toString());
                                }
                            });
                        }
                    }

                }
                @Override
                public void onFail(ServerError error) {
                    Log.d("locke", "apiLogin onFail:" + error.toString());
                }
            });


            // The bracelet manager is initialised before MainService is started, so the service
            // can use it as soon as it runs.
            BraceletManager.init(this);
            // MainService joins HoinIOT (its action strings, the data server's messages)
            ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
            // The crash handler is installed only in the main process, so crashes in other
            // processes keep the default handling.
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this);
        }


    }

    /**
     * Finds the current process by matching its pid against the running app processes. For
     * example, pid 4321 listed under a name ending in ":remote" returns that name. It returns
     * empty when no entry matches, and onCreate then treats the process as not the main one.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";

    }

    /**
     * Set from the bracelet code by checkFirmware and used only to build the firmware folder name;
     * code "X1" gives the folder "watch_firmware_X1".
     */
    private String packtype = "";

    public String getFirmwareDirName() {
        return "watch_firmware_" + packtype;
    }


    //检查固件版本
    public void checkFirmware() {
        // Returns early when the bracelet has not reported its software info, because every later
        // step reads the firmware code and version from that object.
        if (SoftwareManager.getManager().getDeviceSoftwareInfo() == null) {
            return;
        }
        packtype = ContextUtil.getBraceletCode();
        DebugLogger.d("OTATEST", "packtype=" + packtype + ";FirmwareCode=" + SoftwareManager.getManager().getDeviceSoftwareInfo().getFirmwareCode());
        // The MAC of the last connected bracelet is sent to the server in the bluetoothname
        // argument.
        String bluetoothname = Settings.bracelet().getString("key_latst_connected_mac", "");
        String iosModel = ContextUtil.getDeviceVersionName();
        Log.d("locke", "queryNewVersion:" + SoftwareManager.getManager().getDeviceSoftwareInfo().toString());
        NetWorkManager.getInstance().queryNewVersion(packtype,
                getPackageName(),
                String.valueOf(SoftwareManager.getManager().getDeviceSoftwareInfo().getVersionCode()),
                bluetoothname,
                iosModel,
                new RequestCallback(){

                    @Override
                    public void onSuccess(Object t) {
                        Log.d("locke", "queryNewVersion:" + t.toString());
                        // Only a BaseResult with code 0 is used; any other reply, or a failure,
                        // ends the check silently with no broadcast.
                        if(null != t && t instanceof BaseResult){ //服务器返回的版本信息
                            BaseResult bean = (BaseResult) t;
                            if(bean.getCode() == 0){
                                Gson gson = new Gson();
                                // The data object is turned back into JSON text so org.json can
                                // read it as an array; if it is not an array, the exception leaves
                                // dataArr null and nothing is broadcast.
                                String jsonData = gson.toJson(bean.getData());
                                Log.d("locke", "jsonData:" + jsonData);
                                JSONArray dataArr  = null;
                                try {
                                    dataArr = new JSONArray(jsonData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.d("locke", "JSONException :" + e.getMessage().toString());
                                }
                                Log.d("locke", "queryNewVersion dataArr:" + (dataArr==null) + (null == dataArr ? 0: dataArr.length()));
                                if (null != dataArr && dataArr.length() > 0) {
                                    try {
                                        // Only the first entry of the returned array is considered
                                        // as the candidate firmware.
                                        JSONObject jo = dataArr.getJSONObject(0);
                                        String versionStr = jo.optString("versionStr"); //固件版本名字
                                        Intent intent = new Intent("com.lanvofen.sector.androd.update");
                                        int versionForServiceInt = jo.optInt("version"); //固件版本号
                                        // The device's version code and the server's "version"
                                        // integer are compared as plain ints after the device
                                        // string is parsed.
                                        int versionForDeviceInt = SoftwareManager.parserFromDevice(SoftwareManager.getManager().getDeviceSoftwareInfo().getVersionCode());
                                        Log.d("locke", "versionForDeviceInt:" + versionForDeviceInt + "; versionForServiceInt:" + versionForServiceInt);
                                        // An update is offered only when the parsed device version
                                        // is positive and lower than the server's. For example,
                                        // device 105 against server 106 starts a download, while
                                        // device 106 against 106, or a device value of 0 or below,
                                        // sends isUpdate false.
                                        if(versionForDeviceInt > 0 && versionForDeviceInt < versionForServiceInt){
                                            String pack_path = jo.optString("fileUrl"); //固件文件下载路径
                                            // The target version is stored before the download
                                            // starts so the dialog's OK button can pass it to
                                            // OtaActivity later.
                                            SoftwareManager.getManager().setLastFirmware(SoftwareManager.parserFromService(false, versionStr));
                                            downLoadFirmware(pack_path, versionStr, false);
                                            intent.putExtra( "isUpdate", true);
                                            Log.d("locke", "isUpdate :true " + " pack_path:" + pack_path + "   LastFirmware:" + SoftwareManager.parserFromService(false, versionStr));
                                        }else{
                                            intent.putExtra( "isUpdate", false);
                                            Log.d("locke", "isUpdate :false");
                                        }
                                        // Sent for both outcomes right away, while the download
                                        // (if any) is still running on its own thread.
                                        sendBroadcast(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onFail(ServerError error) {

                    }
                }
        );
    }

    /**
     * Delay in milliseconds between having a firmware file ready and offering the update dialog.
     */
    final int SHOW_OTA_DIALOG_DELAY = 3000;
    /**
     * Downloads a firmware (isUi false) or UI (isUi true) package into the external cache, or
     * reuses an existing copy, then schedules the update dialog. An empty URL does nothing.
     */
    private void downLoadFirmware(final String url, String version, final boolean isUi){
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The folder name depends on packtype, so files for different bracelet types are kept
        // apart; mkdir's result is ignored because the folder may already exist.
        File dir = new File(getExternalCacheDir(), getFirmwareDirName());
        dir.mkdir();
        // The file name comes from the URL, so a name resolving outside the folder (for example
        // one containing "..") is rejected by isInsideDir before anything is recorded or written.
        final File file = new File(dir, MediaUitl.getFileName(url));
        if (!isInsideDir(dir, file)) {
            return;
        }
        // The target path is recorded before any download, so showUpdateOtaDialog knows which file
        // to size and hand to OtaActivity.
        if (isUi) {
            uiFile = file;
        } else {
            firmwareFile = file;
        }
        // A non-empty file already on disk is reused without downloading. After the delay the
        // dialog appears only if an activity is in front and no update dialog is already open.
        if(file.exists() && file.length() > 0){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Activity showActitity = ActivityCollector.getActivity();
                    if (showActitity == null) return;
                    if(otaDialog == null) showUpdateOtaDialog(ActivityCollector.getActivity(), isUi);
                }
            }, SHOW_OTA_DIALOG_DELAY);
        }else{
            // The request is started from a new thread; NetUtil then delivers the response to the
            // Callback.
            new Thread(new Runnable(){
                public void run() {
                    NetUtil.downLoadFirmware(url, new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {

                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // Responses other than HTTP 200 are dropped: no file is written and no
                            // dialog is scheduled.
                            if (response.code() == HttpURLConnection.HTTP_OK){
                                // Written beside the file and renamed once whole, so an interrupted
                                // download is never taken for the firmware.
                                File part = new File(file.getPath() + ".part");
                                InputStream is = null;
                                byte[] buf = new byte[1024];
                                int len = 0;
                                FileOutputStream fos = null;
                                try {
                                    is = response.body().byteStream();
                                    fos = new FileOutputStream(part);
                                    while ((len = is.read(buf)) != -1) {
                                        fos.write(buf, 0, len);
                                    }
                                    fos.flush();
                                } finally {
                                    if (fos != null) fos.close();
                                    // The body is closed in the finally block, so the connection
                                    // is released even when reading or writing the part file
                                    // throws.
                                    response.body().close();
                                }
                                // If the rename fails, the IOException leaves onResponse, the
                                // firmware file is not created and no dialog is scheduled.
                                if (!part.renameTo(file)) {
                                    throw new IOException("cannot rename " + part);
                                }
                                // Kept in a field so showUpdateOtaDialog can remove this pending
                                // post if the dialog is opened another way first.
                                otaRun = new Runnable() {
                                    @Override
                                    public void run() {
                                        if(otaDialog == null) showUpdateOtaDialog(ActivityCollector.getActivity(), isUi);
                                    }
                                };
                                // Posted through mHandler so the dialog is built on the main
                                // thread rather than on the thread delivering the response.
                                mHandler.postDelayed(otaRun, SHOW_OTA_DIALOG_DELAY);
                            }
                        }
                    });
                }

            }).start();
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The separator is appended
     * so a sibling such as ".../watch_firmware_X1x/f" does not pass as inside
     * ".../watch_firmware_X1"; any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Set by downLoadFirmware and read by showUpdateOtaDialog; which one is used depends on the
     * isUi or isUI flag.
     */
    private File firmwareFile, uiFile;
    /**
     * Non-null only while an update dialog exists; the dismiss listener clears it, and the delayed
     * runnables check it so only one dialog is shown at a time.
     */
    CustomDialog otaDialog;
    private Runnable otaRun;

    /**
     * Builds and shows the update confirmation dialog for the firmware or UI package. It returns
     * false when there is no activity, no pending update or no file, and true once the dialog has
     * been built.
     */
    public boolean showUpdateOtaDialog(final Activity context,final boolean isUI) {
        // Cancels a delayed call from a finished download so it does not try to open a second
        // dialog after this one.
        if (otaRun != null) mHandler.removeCallbacks(otaRun);
        if (context == null) return false;
        SoftwareManager softwareManager = SoftwareManager.getManager();
        // SoftwareManager's flags decide whether an update is still needed, so a file left from an
        // earlier download is not offered once the device no longer needs it.
        if (!(isUI ? softwareManager.isNeedUpdateUI() : softwareManager.isNeedUpdate())) {
            return false;
        }
        final File file = isUI ? uiFile : firmwareFile;
        if (file == null || !file.exists()) {
            return false;
        }
        // Integer division turns bytes into whole kilobytes for the message; 2,560,000 bytes shows
        // as 2500.
        long size = file.length() / 1024;
        View dialog_header = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        otaDialog = new CustomDialog(context);
        otaDialog.setContentView(dialog_header);
        dialog_header.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        TextView dialog_title = (TextView) dialog_header.findViewById(R.id.dialog_title);
        TextView dialog_msg = (TextView) dialog_header.findViewById(R.id.dialog_msg);
        dialog_title.setText(R.string.ota_update);
        dialog_msg.setText(getString(isUI ? R.string.sure_to_ota_ui : R.string.sure_to_ota, String.valueOf(size)));

        Button btn_cancel = (Button) dialog_header.findViewById(R.id.dialog_cancel_btn);
        btn_cancel.setText(R.string.next_todo);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otaDialog != null) otaDialog.dismiss();
            }
        });

        Button btn_ok = (Button) dialog_header.findViewById(R.id.dialog_ok_btn);
        btn_ok.setText(R.string.update_now);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The battery check applies only while a firmware update is needed: below 10 the
                // user gets a toast and the dialog stays open.
                if (SoftwareManager.getManager().isNeedUpdate() && (BraceletManager.getManager().getBattery() < 10)) {
                    ToastUtils.showShort(getApplicationContext(), R.string.battery_low);
                    return;
                }
                // Uses the version stored by checkFirmware; if none was stored, an empty string is
                // passed.
                String version = SoftwareManager.getManager().getLastFirmware() != null
                    ? SoftwareManager.getManager().getLastFirmware().getVersionCode() : "";

                // startActivity here is the Application's own method, so FLAG_ACTIVITY_NEW_TASK is
                // required even though an activity Context is used for the Intent.
                startActivity(new Intent(context, OtaActivity.class)
                        .putExtra("versionCode", version)
                        .putExtra("isUI", isUI)
                        .putExtra("filePath", file != null ? file.getPath() : "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                otaDialog.dismiss();
            }
        });

        otaDialog.setCanceledOnTouchOutside(false);
        // Clearing the field on dismiss allows later calls and the delayed runnables to open a new
        // dialog.
        otaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                otaDialog = null;
            }
        });
        // Showing a dialog on a finishing activity would fail, so in that case the dialog is
        // dropped and the field reset at once.
        if (!context.isFinishing()) {
            otaDialog.show();
        } else {
            otaDialog = null;
        }
        return true;
    }

    /**
     * Does nothing until the user's sn is known; success is signalled by a broadcast, so receivers
     * must reread UserBean.
     */
    public void getUserDetailInfo() {
        if (TextUtils.isEmpty(UserBean.getInstance().sn)) {
            return;
        }

        DebugLogger.i(TAG,"getUserDetailInfo start");

        HashMap<String, String> map = new HashMap<>();
        map.put("curSn", UserBean.getInstance().sn);
        map.put("appPackName", getPackageName());
        NetWorkManager.getInstance().getUserInfo( map, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // Only String replies are parsed, and the change broadcast is sent only when
                // parserUserInfo reports success.
                if (o instanceof String) {
                    String userInfo = (String) o;
                    if (parserUserInfo(userInfo)) {
                        Intent intent = new Intent("ferace_action_user_info_change");
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFail(ServerError error) {

            }
        });

    }

    /**
     * Parses the profile JSON and, when retCode is "0", stores the user, caches it and checks the
     * bracelet binding. It returns true only then; any exception returns false, but steps already
     * done, such as saving local_sn, stay.
     */
    private boolean parserUserInfo(String userInfo) {
        try {
            Gson gson = new Gson();
            JSONObject object = new JSONObject(userInfo);
            DebugLogger.d("getUserDetailInfo", object.toString());
            String retCode = object.optString("retCode");
            if ("0".equals(retCode)) {
                // The sn is saved as soon as the code is "0", before the data object is read.
                SPUtils.setStringValue(getApplicationContext(), "local_sn", UserBean.getInstance().sn);

                UserDetailBean userBean = null;
                // getJSONObject throws when "data" is missing or not an object, which ends parsing
                // through the catch and returns false.
                JSONObject dataObject = object.getJSONObject("data");
                if (dataObject != null) { // 解析用户个人信息
                    userBean = new UserDetailBean();
                    userBean.sn = UserBean.getInstance().sn;
                    userBean.userId = dataObject.optString("userId");
                    userBean.mobileNo = dataObject.optString("mobileNo");
                    DebugLogger.i(TAG, "MobileNo:" + userBean.mobileNo);
                    userBean.nickName = dataObject.optString("nickName");
                    userBean.photoId = dataObject.optString("photoId");

                    userBean.height = dataObject.optString("height");
                    userBean.sex = dataObject.optString("sex");
                    userBean.cityId = dataObject.optString("cityId");
                    userBean.weight = dataObject.optString("weight");
                    userBean.stepLen = dataObject.optString("steplen");
                    userBean.signature = dataObject.optString("signature");
                    userBean.birthday = dataObject.optString("birthday");
                    userBean.email = dataObject.optString("email");

                    Settings.bracelet().putString("key_last_login_head", userBean.photoId);

                    // 解析手环类型
                    if (!dataObject.isNull("list")) {
                        // The device type list is also saved to settings so checkDeviceIsBond can
                        // fall back to it when a later profile has no list.
                        List<DeviceSortBean> braceletTypes = gson.fromJson(dataObject.getString("list"),
                                new TypeToken<List<DeviceSortBean>>() {
                                }.getType());
                        if (braceletTypes != null && braceletTypes.size() > 0) {
                            userBean.deviceSortList.addAll(braceletTypes);
                            Settings.bracelet().putObject("key bracelet_device_list", braceletTypes);
                        }
                    }
                    // 解析用户已绑定的手环列表
                    List<DeviceBean> userDeviceList = parserDeviceList(gson, dataObject.optString("deviceList"), userBean);
                    if (userDeviceList != null) {
                        userBean.deviceList.addAll(userDeviceList);
                    }
                    //解析选择的兴趣列表
                    String interestListStr = dataObject.optString("interestList");
                    if(!TextUtils.isEmpty(interestListStr)) {
                        List<String> interestList = gson.fromJson(interestListStr, new TypeToken<List<String>>(){}.getType());
                        if (interestList != null) {
                            userBean.interestList.addAll(interestList);
                        }
                    }

                    if (!dataObject.isNull("userOauthList")) {
                        String userOauthListStr = dataObject.optString("userOauthList");
                        if(!TextUtils.isEmpty(userOauthListStr)) {
                            // Only the first authorisation entry is read; its thirdPartyDetail is
                            // itself a JSON string and is parsed a second time.
                            JSONArray userOauthList = new JSONArray(userOauthListStr);
                            if (userOauthList.length() > 0) {
                                Object jsonObject = userOauthList.get(0);
                                String documentStr = ((JSONObject) jsonObject).optString("thirdPartyDetail");
                                if(!TextUtils.isEmpty(documentStr)){
                                    JSONObject msgObject = new JSONObject(documentStr);
                                    userBean.oauthName = msgObject.optString("oauthName");
                                    userBean.nicknameWx = msgObject.optString("nickname");
                                    userBean.oauthId = msgObject.optString("openid");
                                    DebugLogger.i(TAG, "bean.oauthName:" + userBean.oauthName);
                                    DebugLogger.i(TAG, "bean.nicknameWx:" + userBean.nicknameWx);
                                }
                            }
                        }
                    }
                }
                // UserBean is refreshed before it is saved to settings and before
                // checkDeviceIsBond, which reads its userid for the bind request.
                UserBean.getInstance().init(userBean);
                UserTempData.cacheUserBean(getApplicationContext(), userBean);
                Settings.bracelet().putObject("key_last_login_lin_info", UserBean.getInstance());
                SPUtils.setBooleanValue(getApplicationContext(), "auto_login", true);
                checkDeviceIsBond(userBean);
                // 上次验证的时间
                String lastCheckDate = Settings.bracelet().getString("key_last_check_upgrade", "");
                String systemDate = DateUtils.getSystemDataATime();
                systemDate.equals(lastCheckDate);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses the device list and returns it, or null for an empty string. For the first device
     * whose androidonlymark equals the last connected MAC, its wxqrcode is saved to settings.
     */
    private List<DeviceBean> parserDeviceList(Gson gson, String deviceListStr, UserDetailBean userBean) {
        if (!TextUtils.isEmpty(deviceListStr)) {
            List<DeviceBean> userDeviceList = gson.fromJson(deviceListStr,
                    new TypeToken<List<DeviceBean>>() {
                    }.getType());
            if (userDeviceList != null && userDeviceList.size() > 0) {
                String lastConnectedMac = Settings.bracelet().getString("key_latst_connected_mac", "");
                if (!TextUtils.isEmpty(lastConnectedMac)) {
                    for (DeviceBean deviceBean : userDeviceList) {
                        if (lastConnectedMac.equals(deviceBean.androidonlymark)) {
                            Settings.bracelet().putString("key_wechat_sports", deviceBean.wxqrcode);
                            break;
                        }
                    }
                }
            }
            return userDeviceList;
        }
        return null;
    }

    /**
     * Binds the last connected bracelet on the server when the flag stored under its MAC is false
     * and its name maps to a model code. A missing flag defaults to true, meaning unbound, and the
     * method returns.
     */
    private void checkDeviceIsBond(UserDetailBean userBean) {
        String braceletName = Settings.bracelet().getString("key_latst_connected_name", "");
        String braceletMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        boolean unbond = Settings.bracelet().getBoolean(braceletMac, true);
        if (unbond) return;
        if (TextUtils.isEmpty(braceletName)) {
            return;
        }
        List<DeviceSortBean> deviceSortList = userBean.deviceSortList;
        if (deviceSortList == null || deviceSortList.size() == 0) {
            // Falls back to the type list saved by an earlier parserUserInfo call when this
            // profile carried none.
            deviceSortList = (List<DeviceSortBean>) Settings.bracelet().getObject("key bracelet_device_list");
        }
        String braceletCode = null;
        // 按蓝牙名称查找第一个匹配的设备型号编码
        if (deviceSortList != null) {
            // The labelled break leaves both loops at the first model whose bluetooth name equals
            // the stored bracelet name.
            search:
            for (DeviceSortBean deviceSort : deviceSortList) {
                for (DeviceModelBean deviceModel : deviceSort.list) {
                    if (braceletName.equals(deviceModel.bloothname)) {
                        braceletCode = deviceModel.code;
                        break search;
                    }
                }
            }
        }

        // The model code is saved locally before the request, so it is stored even if binding then
        // fails.
        if (!TextUtils.isEmpty(braceletCode) && ContextUtil.isNetworkAvailable(getApplicationContext())) {
            Settings.bracelet().putString("key_bracelet_code", braceletCode);
            NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, braceletMac, braceletName, braceletCode, new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    DebugLogger.d(TAG, "rquesteBindHttp o=" + o);

                    // On retCode "0" the returned devices are appended to the UserBean singleton's
                    // list and DataUploader is started.
                    if (o instanceof String) {
                        try {
                            JSONObject object = new JSONObject((String) o);
                            String retCode = object.optString("retCode");
                            String message = object.optString("message");
                            if ("0".equals(retCode)) {
                                String dataList = object.optString("data");
                                if (!TextUtils.isEmpty(dataList)) {
                                    Gson gson = new Gson();
                                    List<DeviceBean> deviceListt = gson.fromJson(dataList, new TypeToken<List<DeviceBean>>() {
                                    }.getType());
                                    UserBean userBean = UserBean.getInstance();
                                    userBean.deviceList.addAll(deviceListt);
                                    DataUploader.getInstance(getApplicationContext()).upload();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(ServerError error) {

                }
            });
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        BraceletManager.getManager().disconnect();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, which runs before onCreate, so classes in
        // the secondary dex files can be loaded by then.
        MultiDex.install(this);
    }

    /**
     * Returns the same instance as getAPP, typed as a Context for callers that need only that.
     */
    public static Context getContext() {
        return app;
    }




}
