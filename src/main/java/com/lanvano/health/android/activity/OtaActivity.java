/*
 * Runs a firmware or UI update on the connected bracelet and shows its progress. onCreate reads
 * filePath and isUI from the intent and calls bindService. bindService registers this activity for
 * "onOtaUpdateReceived" and starts the transfer: a zip path goes to nordicDfu, and any other file
 * is read into memory, optionally run through decrypt, and passed to setOtaFile. Progress, finish
 * and error callbacks update the ring, the percent and the status views. Finish or error closes
 * the screen three seconds later. While the screen is open, NotificationService.isReceiveNotice is
 * false; onDestroy removes the callback and sets it back to true.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.view.CircleProgressBar;
import com.lanvofen.sector.s03.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OtaActivity extends BaseActivity {
    // 固件文件
    private File firmwareFile;

    // 升级进度条
    private CircleProgressBar progress;
    // 升级进程百分比显示
    private TextView tvPercent;
    // 升级开始、升级结束显示的logo
    private ImageView ivIcon;
    // 升级状态提示（升级成功或升级失败）
    private TextView tvStatus;

    private String filePath;

    /**
     * readBinary picks its input source by this value. At its starting value of 0, it reads
     * firmwareFile.
     */
    private int mBinFileIndex = 0;

    /**
     * Chooses which SoftwareManager record supplies the isNeedDecode flag: the last UI package or
     * the last firmware.
     */
    private boolean isUI;
    private String versionCode;

    /**
     * Public and static so other classes can read it. It is true from the start of a zip
     * (nordicDfu) update until finishActivity runs.
     */
    public static boolean isDfuMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        setStatusBarHeight();
        // Cleared on each launch so a value left over from an earlier update does not carry over.
        isDfuMode = false;
        versionCode = getIntent().getStringExtra("versionCode");
        filePath = getIntent().getStringExtra("filePath");
        isUI = getIntent().getBooleanExtra("isUI", false);

        if (!TextUtils.isEmpty(filePath)) {
            firmwareFile = new File(filePath);
        }

        // 绑定服务
        bindService();
        progress = findViewById(R.id.progress);
        tvPercent = findViewById(R.id.percent_tv);
        ivIcon = findViewById(R.id.icon_iv);
        tvStatus = findViewById(R.id.status_tv);
        // Incoming notices are suppressed for as long as the update screen is open.
        NotificationService.isReceiveNotice = false;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. It returns null when an IOException occurs,
     * for example when the file cannot be opened, and bindService reports that null as an update
     * error.
     */
    private byte[] readBinary() {
        byte[] binaryData = null;
        try {
            InputStream inputStream = null;

            if (mBinFileIndex == 1) {
                inputStream = null;
            } else if (mBinFileIndex == 2) {
                // Reads a fixed file name from the external storage root and replaces firmwareFile
                // with it.
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "ferace_ota.bin";
                firmwareFile = new File(path);
                inputStream = new FileInputStream(firmwareFile);
            } else {
                inputStream = new FileInputStream(firmwareFile);
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while (true) {
                // read returns -1 at end of stream, which ends the loop. A count of 0 writes
                // nothing and the loop reads again.
                count = inputStream.read(data, 0, data.length);
                if (count >= 0) {
                    output.write(data, 0, count);
                } else {
                    break;
                }
            }
            inputStream.close();
            binaryData = output.toByteArray();

            DebugLogger.i(TAG, "Binary data size : " + binaryData.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return binaryData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService();
        NotificationService.isReceiveNotice = true;
    }

    private void bindService() {
        // The callback is registered before the transfer is started, so every event of this
        // transfer reaches onOtaUpdateReceived.
        BraceletManager.getManager().addCallback("onOtaUpdateReceived", this);
        // Without a command sender, no transfer starts and the screen stays in its initial state.
        if (BraceletManager.getManager().getCmdSender() != null) {
            if (ContextUtil.isZipFile(filePath)) {
                isDfuMode = true;
                BraceletManager.getManager().getCmdSender().nordicDfu(filePath);
            } else {
                // If the software record lookup throws, the flag stays false and the raw bytes are
                // sent.
                boolean isNeedDecode = false;
                try {
                    isNeedDecode = (isUI ? SoftwareManager.getManager().getLastUiSoftwareInfo()
                            : SoftwareManager.getManager().getLastFirmware()).isNeedDecode();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                byte[] binary = readBinary();
                if (binary == null) {
                    // The status views are looked up after this call, so the failure shows once
                    // onCreate is done.
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            onOtaUpdateReceived(OtaMode.ERROR, 0);
                        }
                    });
                    return;
                }
                // decrypt rewrites the array in place before it is handed to the sender.
                BraceletManager.getManager().getCmdSender().setOtaFile(isNeedDecode ? decrypt(binary) : binary);
            }

        }
    }

    private void unbindService() {
        BraceletManager.getManager().removeCallback("onOtaUpdateReceived", this);
    }

    /**
     * Entry point for BraceletManager's progress events. All view updates are moved to the UI
     * thread. The percent text uses ContextUtil.getXiaoshu2String, while the ring takes the
     * truncated integer, so 45.8 shows as 45 on the ring. ERROR and any other mode not listed fall
     * into the failure branch.
     */
    public void onOtaUpdateReceived(final OtaMode mode, final float percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode == OtaMode.START) {
                    tvPercent.setText(ContextUtil.getXiaoshu2String(percent) + "%");
                    tvStatus.setText(R.string.sending_wait);
                    // With a maximum of 100, later percent values map directly to ring positions.
                    progress.setMaxProgress(100);
                } else if (mode == OtaMode.PROGRESS) {
                    tvPercent.setText(ContextUtil.getXiaoshu2String(percent) + "%");
                    tvStatus.setText(R.string.waiting_update);
                    progress.setProgress((int) percent);
                } else if (mode == OtaMode.FINISH) {
                    tvPercent.setVisibility(View.GONE);
                    ivIcon.setImageResource(R.mipmap.ic_ota_succ);
                    tvStatus.setText(R.string.update_succ);
                    finishActivity();
                } else {
                    tvPercent.setVisibility(View.GONE);
                    ivIcon.setImageResource(R.mipmap.ic_ota_fail);
                    tvStatus.setText(R.string.update_fail);
                    finishActivity();
                }
            }
        });
    }

    /**
     * Clears isDfuMode at once but delays finish by 3000 ms so the success or failure state stays
     * visible. The delay is posted on tvPercent, which is hidden but still attached.
     */
    private void finishActivity() {
        isDfuMode = false;
        tvPercent.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    /**
     * Changes each byte in place: subtract 100, take the bitwise NOT, keep the low 8 bits, and
     * return the same array. For example, 0x00 gives 0 - 100 = -100, ~(-100) = 99, stored as 0x63;
     * a byte of -1 (0xFF) gives -101, then 100.
     */
    public static byte[] decrypt(byte[] ss) {
        int i = 0;
        while (i < ss.length) {
            ss[i] = (byte) (~(ss[i] - 100) & 0xFF);
            i++;
        }
        return ss;
    }
}
