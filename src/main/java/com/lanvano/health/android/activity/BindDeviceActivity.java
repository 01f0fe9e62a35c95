/*
 * Runs one scan-then-connect pass through shared state. mDevices feeds the list adapter, mStopScan
 * ends the scan and re-enables the scan button, and a non-null mBindName marks a connection
 * attempt in progress. A tap cancels the timed stop, stops scanning, records the name and
 * connects. EventBus events then either finish the screen or reset it through onBindFailed. The
 * scan receiver and the EventBus subscription live from onCreate to onDestroy.
 */
package com.lanvano.health.android.activity;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.scanner.Scanner;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.sector.s03.App;
import com.lanvofen.sector.s03.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a band: scans (Scanner, its results sent to this screen) for 10 s, lists the named bands
 * found, and connects to the one tapped. MainFragment then runs the bind handshake and saves the
 * MAC; on its success this screen keeps the band's name, marks the band bound ("<MAC>" = false,
 * read by App.checkDeviceIsBond) and closes.
 */
public class BindDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The scan window in milliseconds; mStopScan runs this long after each start.
     */
    private static final long SCAN_TIME = 10000L;
    /**
     * The PendingIntent built in onClick names this action and the app's own package.
     */
    private static final String ACTION_SCAN_RESULT = "com.lanvano.health.android.ACTION_BIND_SCAN_RESULT";

    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private CommonAdapter<BluetoothDevice> adapter;
    private TextView tvScan;
    private String mBindName;
    private final Handler mHandler = new Handler();

    /** The scan's results, which Scanner has the system send to ACTION_SCAN_RESULT. */
    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent that carries no result list is ignored.
            List<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            if (results == null) {
                return;
            }
            for (ScanResult result : results) {
                BluetoothDevice device = result.getDevice();
                // Unnamed devices are skipped. contains relies on BluetoothDevice equality by
                // address, so a device seen in several batches is listed only once.
                if (!TextUtils.isEmpty(device.getName()) && !mDevices.contains(device)) {
                    mDevices.add(device);
                }
            }
            // Runs after every batch, even when nothing new was added.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Stops the scan and turns the button back into "scan again"; runs either from the timer or
     * directly when a device is tapped.
     */
    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            Scanner.getInstance().stopScan26();
            tvScan.setText(R.string.bind_scan_again);
            tvScan.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        initTitleBar(R.string.bind_device_title);
        tvScan = (TextView) findViewById(R.id.scan_tv);
        tvScan.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new CommonAdapter<BluetoothDevice>(this, mDevices, android.R.layout.simple_list_item_2) {
            @Override
            public void convert(ViewHolder holder, BluetoothDevice device) {
                holder.setTextView(android.R.id.text1, device.getName());
                holder.setTextView(android.R.id.text2, device.getAddress());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pending stop is removed first so the timer does not run mStopScan a second
                // time after this direct call.
                mHandler.removeCallbacks(mStopScan);
                mStopScan.run();
                BluetoothDevice device = mDevices.get(position);
                // mBindName is set before connect, so events from this attempt pass the non-null
                // check in the bind and failure handlers.
                mBindName = device.getName();
                DialogUtil.showProgress(BindDeviceActivity.this, R.string.bind_connecting);
                BraceletManager.getManager().connect(device);
            }
        });
        // Registered before the first scan starts below, so no early batch arrives without a
        // receiver.
        ContextUtil.registerAppReceiver(this, mScanReceiver, new IntentFilter(ACTION_SCAN_RESULT));
        EventBus.getDefault().register(this);
        // Starts the first scan at once, as if the scan button had been tapped.
        onClick(tvScan);
    }

    /** Scans again, the list starting empty. */
    @Override
    public void onClick(View v) {
        // The list is emptied before each scan, so devices from an earlier scan reappear only if
        // they are seen again.
        mDevices.clear();
        adapter.notifyDataSetChanged();
        tvScan.setText(R.string.bind_scanning);
        // The button stays disabled until mStopScan runs, so no second scan can be started on top
        // of this one.
        tvScan.setEnabled(false);
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent for request code 0. FLAG_MUTABLE lets
        // the system fill in the scan results as extras.
        Scanner.getInstance().startScan26(null, PendingIntent.getBroadcast(this, 0,
                new Intent(ACTION_SCAN_RESULT).setPackage(getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // The timer is posted even if startScan26 returned early because Bluetooth is off, so the
        // button still comes back after 10 s.
        mHandler.postDelayed(mStopScan, SCAN_TIME);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindReceived(EvenMessage.BLEConnect.BindSucc bindSucc) {
        // Bind results are ignored when no connection was started here, or after a failure has
        // already reset the attempt.
        if (mBindName == null) {
            return;
        }
        if (bindSucc.result == ResultMode.SUCCESS) {
            Settings.bracelet().putString("key_latst_connected_name", mBindName);
            // The value is keyed by the address the manager reports, not by the device that was
            // tapped.
            Settings.bracelet().putObject(BraceletManager.getManager().getDeviceAddress(), false);
            // the profile reload binds the band on the server (App.checkDeviceIsBond)
            App.getAPP().getUserDetailInfo();
            DialogUtil.closeProgress();
            ToastUtils.showSuccShort(this, R.string.bind_success);
            finish();
        } else if (bindSucc.result != ResultMode.WAIT) {
            onBindFailed();
        }
    }

    /**
     * A disconnect, an error and a not-supported event all end the attempt the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnected(EvenMessage.BLEConnect.Disconnected obj) {
        onBindFailed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(EvenMessage.BLEConnect.Error obj) {
        onBindFailed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotSupported(EvenMessage.BLEConnect.NotSupported obj) {
        onBindFailed();
    }

    private void onBindFailed() {
        // The null check means the failure handling runs once per attempt even if several events
        // arrive; clearing mBindName also makes later bind results ignored.
        if (mBindName != null) {
            mBindName = null;
            DialogUtil.closeProgress();
            ToastUtils.showShort(this, R.string.bind_fail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending stop is removed so it cannot touch the views after the screen is gone; the
        // scan, the receiver and the subscription are then released.
        mHandler.removeCallbacks(mStopScan);
        Scanner.getInstance().stopScan26();
        unregisterReceiver(mScanReceiver);
        EventBus.getDefault().unregister(this);
    }
}
