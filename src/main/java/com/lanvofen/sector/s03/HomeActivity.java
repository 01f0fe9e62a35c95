/*
 * Hosts the four main tabs in a ViewPager2 kept in step with a bottom navigation bar, and on
 * creation starts a chain of checks: privacy-policy consent, a block of runtime permissions that
 * gates the call and music notice services, and a location permission flow that ends in a fused
 * last-location read. Results from the screens and permission prompts it opens come back through
 * onActivityResult and onRequestPermissionsResult, matched by the request-code fields, and each
 * result picks the next step. A Google Fit Sensors API client is built in onCreate; once
 * connected, it looks up raw cumulative step sources and subscribes to them. A failed connection
 * starts one OAuth resolution at a time, and the pending flag survives recreation through the
 * saved state. The public send methods pass messages and call status to the bracelet only when it
 * is connected and has a command sender.
 */
package com.lanvofen.sector.s03;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.result.DataSourcesResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvano.health.android.BaseFragmentActivity;
import com.lanvano.health.android.activity.BindDeviceActivity;
import com.lanvano.health.android.activity.CompleteMaterialActivity;
import com.lanvano.health.android.activity.PrivacyPolicyActivity;
import com.lanvano.health.android.adapter.HomeFragmentAdapter;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.manager.AMLocationManager;
import com.lanvano.health.android.music.MusicControlManager;
import com.lanvano.health.android.notice.CallService;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvano.health.android.service.MainService;
import com.lanvano.health.android.utils.GCJ02_WGS84Utils;
import com.lanvano.health.android.utils.PermissionUtil;
import com.lanvano.health.android.utils.initLocalData;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.sector.s03.fragment.DeviceFragment;
import com.lanvofen.sector.s03.fragment.MainFragment;
import com.lanvofen.sector.s03.fragment.MessageFragment;
import com.lanvofen.sector.s03.fragment.WorkOutFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Initial home
 */

public class HomeActivity extends BaseFragmentActivity implements GoogleApiClient.ConnectionCallbacks, OnDataPointListener,
        GoogleApiClient.OnConnectionFailedListener  {
    /**
     * Request codes that route results back to this activity; permission codes are compared only
     * in onRequestPermissionsResult, and activity codes only in onActivityResult.
     */
    private final int REQUEST_CODE_PRERMISSION = 1;
    private final int REQUEST_CODE_LOCATION_PRERMISSION = 2;
    private final int REQUEST_PRIVACY_POLICY = 110;
    private final int REQUEST_MANAGE_UNKNOWN_APP_SOURCES = 111;
    private final int REQUEST_CODE_LOCATION_PRERMISSION2 = 3;

    /**
     * List order fixes the page index: 0 home, 1 workout, 2 message, 3 device, which matches the
     * menu item order that onViewPagerChange indexes by position.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();//add to ViewPager fragment
    private ViewPagerCallback mViewPagerCallback;
    private BottomNavigationView bottomNavigationView;

    private MainFragment mainFragment;
    private WorkOutFragment workOutFragment;
    private MessageFragment messageFragment;
    private DeviceFragment deviceFragment;
    private HomeFragmentAdapter mHomeFragmentAdapter;
    /**
     * Read once in onCreate; while it is false, startNoticeServices skips the notification-access
     * check, and the privacy screen's result runs that check instead.
     */
    private boolean isAgree;
    /**
     * Lets stopNoticeServices skip stopping the service and receiver when startNoticeServices
     * never ran, for example while the permission prompt was still open.
     */
    private boolean noticeServicesStarted;
    /**
     * onResume calls completeMaterial on every resume; this flag limits the profile-completion
     * screen to one launch per activity instance.
     */
    private boolean isCompleteMaterial;
    ViewPager2 homeViewPage;
    /**
     * Kept as fields so that onDestroy can dismiss a dialog that is still showing.
     */
    CustomDialog locationDialog,locationDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Restores the pending-OAuth flag so that a recreated activity does not start a second
        // resolution while the first is still open.
        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
        setStatusBarHeight();
        init();
        BraceletManager.init(this);
        initLocalData.initConfigData();
        // The default of false means that, until the key is stored, the privacy screen is launched
        // below on top of the permission and location prompts that start first.
        isAgree = Settings.bracelet().getBoolean("key_privacy_policy", false);
        requstPermissions();
        requstLocationPermissions();
        if (!isAgree) {
            Intent intent = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
            startActivityForResult(intent, REQUEST_PRIVACY_POLICY);
        }
        // The client is only built here; connect is called from onActivityResult after an OAuth
        // result of RESULT_OK, and failures arrive in onConnectionFailed.
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.SENSORS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void init() {
        homeViewPage = findViewById(R.id.homeViewPage);
        // The callback holds the activity through a weak reference and is unregistered in
        // onDestroy.
        mViewPagerCallback = new ViewPagerCallback(this);
        mFragmentList.add(mainFragment = new MainFragment());
        mFragmentList.add(workOutFragment = new WorkOutFragment());
        mFragmentList.add(messageFragment = new MessageFragment());
        mFragmentList.add(deviceFragment = new DeviceFragment());
        // The adapter gets the fragment manager and lifecycle along with the ordered list, so page
        // positions follow mFragmentList.
        mHomeFragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), getLifecycle(), mFragmentList);
        homeViewPage.setAdapter(mHomeFragmentAdapter);
        homeViewPage.registerOnPageChangeCallback(mViewPagerCallback);

        bottomNavigationView = findViewById(R.id.homeTabLayout);
        // A null tint list shows the menu icons in their own colours instead of a selection tint.
        bottomNavigationView.setItemIconTintList(null);
        // Selects the first item before the listener is attached, so this initial selection does
        // not move the pager.
        bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(0).getItemId());
        // Each menu id maps to the page index of its fragment, and passing false to setCurrentItem
        // jumps without a smooth scroll. Returning true marks the item as selected; any other id
        // returns false and leaves the selection unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_home:
                        homeViewPage.setUserInputEnabled(true);
                        homeViewPage.setCurrentItem(0, false);
                        return true;
                    case R.id.menu_workout:
                        // Swiping stays off on the workout page, as onPageSelected sets it.
                        homeViewPage.setUserInputEnabled(false);
                        homeViewPage.setCurrentItem(1, false);
                        return true;
                    case R.id.menu_message:
                        homeViewPage.setUserInputEnabled(true);
                        homeViewPage.setCurrentItem(2, false);
                        return true;
                    case R.id.menu_device:
                        homeViewPage.setUserInputEnabled(true);
                        homeViewPage.setCurrentItem(3, false);
                        return true;
                }
                return false;
            }
        });
        // With the limit equal to the page count (4), every fragment stays created while the user
        // switches tabs.
        homeViewPage.setOffscreenPageLimit(mFragmentList.size());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRIVACY_POLICY) {
            // Runs whatever resultCode the privacy screen returns, so notification access is
            // checked once the screen closes.
            checkNotification();
        } else if (requestCode == REQUEST_MANAGE_UNKNOWN_APP_SOURCES){
            // nothing to do on return from the unknown sources settings
        }else if (requestCode == REQUEST_OAUTH) {
            // Clearing the flag lets a later connection failure start a new resolution.
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                // Connects only when the client is neither connecting nor connected, so a repeated
                // result does not start a second connect.
                if (!mApiClient.isConnecting() && !mApiClient.isConnected()) {
                    mApiClient.connect();
                    DebugLogger.e("GoogleFit", "googlefit connect...");
                }
            } else if (resultCode == RESULT_CANCELED) {
                DebugLogger.e("GoogleFit", "RESULT_CANCELED");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a login that completes after creation still leads to the
        // profile screen once.
        completeMaterial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors setup: the page callback is unregistered, the notice service and music
        // receiver are stopped if they were started, location is stopped before it is destroyed,
        // and open dialogs are dismissed.
        homeViewPage.unregisterOnPageChangeCallback(mViewPagerCallback);
        stopNoticeServices();
        AMLocationManager.getInstance(this).stopLocation();
        AMLocationManager.getInstance(this).destroyLocation();
        if (locationDialog != null) locationDialog.dismiss();
        if (locationDialog2 != null) locationDialog2.dismiss();

    }

    /**
     * WeakReference,call by Inner class
     *
     * @param position
     */
    private void onViewPagerChange(int position) {
        // The position picks the menu item with the same index. setSelectedItemId also fires the
        // navigation listener; after a swipe to page 2, that selects menu_message, and the
        // listener calls setCurrentItem(2) on the page already shown.
        bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(position).getItemId());
    }

    /**
     * Receives page changes from swipes and from setCurrentItem. It updates swipe permission and
     * then moves the bottom bar to the matching item.
     */
    private class ViewPagerCallback extends ViewPager2.OnPageChangeCallback {
        private final WeakReference<HomeActivity> mInternalWeakReference;

        public ViewPagerCallback(HomeActivity activity) {
            super();
            mInternalWeakReference = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            DebugLogger.d("HomeActivity", "onPageSelected position=" + position);
            // Page 1 (workout) turns swiping off and every other page turns it on, so the rule
            // holds whether the page was reached by swipe or by menu.
            if (position == 1) {
                homeViewPage.setUserInputEnabled(false);
            } else {
                homeViewPage.setUserInputEnabled(true);
            }
            HomeActivity homeActivity;
            // Stops if the activity has already been collected, because the bar update needs it.
            if ((homeActivity = mInternalWeakReference.get()) == null) {
                return;
            }
            homeActivity.onViewPagerChange(position);
        }
    }

    private void requstPermissions() {
        // Below Android M the permissions are granted at install, so the notice services start at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            try {
                // On O and above, opens the system screen for unknown app sources when this
                // package may not install packages. Any exception is printed and the permission
                // check still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {//检查是否开启允许安装未知来源应用
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, REQUEST_MANAGE_UNKNOWN_APP_SOURCES);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If any permission in authComArr is missing, the whole array is requested and the
            // method returns; onRequestPermissionsResult then starts the services, whatever the
            // user granted.
            if (!hasCompletePhoneAuth()) {
                requestPermissions(authComArr, REQUEST_CODE_PRERMISSION);
                return;
            }
        }
        startNoticeServices();

    }

    private void requstLocationPermissions() {
        // Without coarse location, an explanation dialog comes first, and its button either
        // requests the permissions or, when they are already held or the OS is below M, starts
        // location.
        if (!hasAccessCoarseLocation()) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_location_message, null);
            locationDialog = new CustomDialog(this);
            locationDialog.setContentView(dialogView);

            Button nextBtn = dialogView.findViewById(R.id.dialog_next_btn);
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    locationDialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !hasAccessCoarseLocation()) {
                        requestPermissions(authAccessCoarseLocation, REQUEST_CODE_LOCATION_PRERMISSION);
                    } else {
                        startLocation();
                    }
                }
            });
            // If the activity is already finishing, the dialog is dropped without being shown, and
            // onDestroy finds a null field.
            if (isFinishing()) {
                locationDialog = null;
                return;
            }
            locationDialog.show();
        } else {
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PRERMISSION) {
            // The notice services start as soon as this prompt returns, whatever was granted; the
            // loop below only logs a READ_PHONE_STATE grant.
            startNoticeServices();
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        DebugLogger.e(TAG, "PERMISSION_GRANTED READ_PHONE_STATE");
                    }
                }
            }

        } else if (requestCode == REQUEST_CODE_LOCATION_PRERMISSION) {

            for (int i = 0; i < permissions.length; i++) {

                // Only the coarse result decides; fine and background results from the same
                // request are not checked.
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    DebugLogger.e("permission1111", permissions[i] + "++++" + grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startLocation();
                    }
                }
            }
        }else if (requestCode == REQUEST_CODE_LOCATION_PRERMISSION2){
            for (int i = 0; i < permissions.length; i++) {

                // This request comes from requstLocationPermissions2. A coarse grant opens the
                // binding screen, and a denial shows the dialog that leads to the app's permission
                // settings.
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(this, BindDeviceActivity.class));//开始绑定
                    }
                    else {
                        showLocationDialog();
                    }
                }
            }
        }
    }

    private void completeMaterial() {
        // Requires all three conditions: logged in, not yet launched by this instance, and a
        // birthday that is null or empty.
        if (MainService.getLoginState()
                && !isCompleteMaterial && TextUtils.isEmpty(UserBean.getInstance().birthday)) {
            isCompleteMaterial = true;
            Intent intent = new Intent(this, CompleteMaterialActivity.class);
            startActivity(intent);
        }
    }

    private void startNoticeServices() {
        // Incoming calls and the playing track go to the band while this activity lives.
        startService(new Intent(this, CallService.class));
        MusicControlManager.getInstance(this).addReceiver();
        noticeServicesStarted = true;
        // Without prior consent, the notification check waits for the privacy screen's result, so
        // both orders reach checkNotification once consent exists.
        if (isAgree) {
            checkNotification();
        }

    }

    private void stopNoticeServices() {
        if (noticeServicesStarted) {
            stopService(new Intent(this, CallService.class));
            MusicControlManager.getInstance(this).removeReceiver();
        }
    }

    /**
     * 检测消息栏权限
     */
    private void checkNotification() {
        // If notification access is off, the system access screen is opened; if it is on, the
        // collector is kept running.
        if (!NotificationService.isEnabled(this)) {
            NotificationService.openNotificationAccess(this);
        } else {
            NotificationService.ensureCollectorRunning(this);
        }
    }


    /**
     * All of these must be granted for hasCompletePhoneAuth to return true, and they are requested
     * together under REQUEST_CODE_PRERMISSION.
     */
    private String[] authComArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH
            , Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.INTERNET
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.VIBRATE, Manifest.permission.ACCESS_NETWORK_STATE
            , Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE
            , Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.READ_CONTACTS
            , Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG
            , Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CAMERA
            , Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS
            , Manifest.permission.MEDIA_CONTENT_CONTROL, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};


    private boolean hasCompletePhoneAuth() {
        // Returns false at the first permission that is not granted; each one is checked against
        // this package's own name.
        PackageManager pm = this.getPackageManager();
        for (String permission : authComArr) {
            if (pm.checkPermission(permission, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 需要进行检测的定位权限
    private String[] authAccessCoarseLocation = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * 检查监测是否具有定位权限
     *
     * @return
     */
    private boolean hasAccessCoarseLocation() {
        // Only coarse location is checked, even though three permissions are requested. Coarse
        // alone therefore counts as enough for both location flows.
        PackageManager pm = this.getPackageManager();
        return pm
                .checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, this.getPackageName()) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Public, and called from the dialog button and the permission results. It returns quietly
     * when neither fine nor coarse location is granted, and it reads only the cached last
     * location.
     */
    public void startLocation() {
        DebugLogger.d("HomeActivity", "startLocation++++++++");
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // This listener is tied to the activity, so the Tasks API drops it when the activity
            // stops.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(HomeActivity.this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    DebugLogger.d("HomeActivity", "startLocation++++++++" + location);
                    // A null location, meaning no cached fix, stores -1 in both static fields, and
                    // nothing is broadcast.
                    if (location != null) {
                        DebugLogger.e("location", location.getLatitude() + "++++" + location.getLongitude());
                        AMLocationManager.googlelat = location.getLatitude();
                        AMLocationManager.googlelong = location.getLongitude();
                        // The raw WGS84 values go into the static fields, while the coordinates
                        // converted by wgs84_To_Gcj02 are stored as strings in preferences.
                        GCJ02_WGS84Utils.LocateInfo locateInfo = GCJ02_WGS84Utils.wgs84_To_Gcj02(location.getLatitude(), location.getLongitude());
                        SPUtils.setStringValue(App.getAPP(), "location_longitude", locateInfo.getLongitude() + "");
                        SPUtils.setStringValue(App.getAPP(), "location_latitude", locateInfo.getLatitude() + "");
                        // The broadcast is sent after both preference values are written, so
                        // receivers read the new coordinates.
                        HomeActivity.this.sendBroadcast(new Intent("com.android.mltcode.ACTION_LOCATION_CHANGE"));
                    } else {
                        DebugLogger.e("location", "location == null+++++");
                        AMLocationManager.googlelat = -1;
                        AMLocationManager.googlelong = -1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Public entry point to device binding. With coarse location already granted, or below M, it
     * opens the binding screen at once; otherwise it requests permissions under code 3 and
     * continues in onRequestPermissionsResult.
     */
    public void requstLocationPermissions2() {
        if (!hasAccessCoarseLocation()) {//不具备位置权限，进行请求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上,进行动态权限检测
                requestPermissions(authAccessCoarseLocation, REQUEST_CODE_LOCATION_PRERMISSION2);//有两个参数，第一个是字符串数组，里面存放了你要申请的全部权限,第二个参数是一个int数字，只要是记录你这个请求的唯一标识，确保不冲突就行了
            } else {
                startActivity(new Intent(this, BindDeviceActivity.class));//开始绑定
            }
        } else {
            startActivity(new Intent(this, BindDeviceActivity.class));//开始绑定
        }
    }

    private void showLocationDialog() {
        // Shown after a denial from the binding flow; its button sends the user to the app's
        // permission settings through PermissionUtil.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_location_message2, null);
        locationDialog2 = new CustomDialog(this);
        locationDialog2.setContentView(dialogView);

        Button nextBtn = dialogView.findViewById(R.id.dialog_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationDialog2.dismiss();
                PermissionUtil.gotoPermission(HomeActivity.this);
            }
        });
        // Same finishing guard as the first location dialog.
        if (isFinishing()) {
            locationDialog2 = null;
            return;
        }
        locationDialog2.show();
    }

//------------------------------google fit-------------------------------------------------------


    GoogleApiClient mApiClient;
    /**
     * Bundle key under which onSaveInstanceState stores authInProgress and onCreate restores it.
     */
    private static final String AUTH_PENDING = "auth_state_pending";
    private static final int REQUEST_OAUTH = 1;
    /**
     * True while an OAuth resolution screen is open, so that onConnectionFailed does not launch
     * another one.
     */
    private boolean authInProgress = false;

    /**
     * Register a listener with the Sensors API for the provided {@link DataSource} and
     * {@link DataType} combo.
     * 订阅步数的相关数据，数据以插接式的方式来获取，刷新频率为30s，具体可以根据需求进行调整
     */
    private void registerFitnessDataListener(DataSource dataSource, DataType dataType) {
        // Requests samples from the given source and type at a 30-second rate; the samples arrive
        // in this activity's onDataPoint.
        SensorRequest request = new SensorRequest.Builder()
                .setDataSource(dataSource) // Optional but recommended for custom data sets.
                .setDataType(dataType) // Can't be omitted.
                .setSamplingRate(30, TimeUnit.SECONDS)
                .build();

        // The add result is only logged, with success or the status message.
        Fitness.SensorsApi.add(mApiClient, request, this)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            DebugLogger.e("GoogleFit", "SensorApi successfully added");
                        } else {
                            DebugLogger.e("GoogleFit", "adding status: " + status.getStatusMessage());
                        }
                    }
                });
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        DebugLogger.e("GoogleFit", "googlefit connected");
        // Asks for raw sources of cumulative step counts; if none are found, the callback's loop
        // registers nothing.
        DataSourcesRequest dataSourceRequest = new DataSourcesRequest.Builder()
                .setDataTypes(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setDataSourceTypes(DataSource.TYPE_RAW)
                .build();

        ResultCallback<DataSourcesResult> dataSourcesResultCallback = new ResultCallback<DataSourcesResult>() {

            @Override
            public void onResult(DataSourcesResult dataSourcesResult) {
                // Each returned source whose type is cumulative step count gets its own sensor
                // listener.
                for (DataSource dataSource : dataSourcesResult.getDataSources()) {

                    if (DataType.TYPE_STEP_COUNT_CUMULATIVE.equals(dataSource.getDataType())) {
                        registerFitnessDataListener(dataSource, DataType.TYPE_STEP_COUNT_CUMULATIVE);
                    }
                }
            }
        };

        Fitness.SensorsApi.findDataSources(mApiClient, dataSourceRequest)
                .setResultCallback(dataSourcesResultCallback);
    }

    @Override
    public void onDataPoint(@NonNull DataPoint dataPoint) {
        // Called for each sample from the sensor listeners registered above.
        for (Field field : dataPoint.getDataType().getFields()) {
            dataPoint.getValue(field);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only one resolution runs at a time: the flag is set before the resolution screen
        // launches, and its result returns under REQUEST_OAUTH.
        if (!authInProgress) {
            try {
                authInProgress = true;
                connectionResult.startResolutionForResult(this, REQUEST_OAUTH);//尝试解决连接失败的问题
                DebugLogger.e("GoogleFit", "googlefit onConnectionFailed");
            } catch (IntentSender.SendIntentException e) {
                DebugLogger.e("GoogleFit", "sendingIntentException " + e.getMessage());
            }
        } else {
            DebugLogger.e("GoogleFit", "authInProgress");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending flag across recreation, matching the restore in onCreate.
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }

    public void sendMessageNotice(MessageMode mode, String message) {
        // The message is sent only when the bracelet is connected and a command sender exists;
        // otherwise it is dropped without notice.
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendMessage(mode, message);
        }
    }

    /**
     * Each time field is passed as a byte in the order the command sender takes them: year,
     * month, day, hour, minute, second.
     */
    public void sendMoreMessageNotice(MessageMode mode, byte year, byte month, byte day, byte hour, byte min, byte second, String username, String phonenumber, String message) {
        // Same guard as sendMessageNotice; the timestamp bytes, contact name, number and text are
        // passed on unchanged.
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendMessage(mode, year, month, day, hour, min, second, username, phonenumber, message);
        }
    }

    public void sendHangupCall(CallStatusMode mode) {
        // Same guard; the given mode goes to answerOrHangupCall.
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().answerOrHangupCall(mode);
        }
    }
}
