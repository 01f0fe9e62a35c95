/*
 * Runs a full-screen camera preview with the android.hardware.Camera API and takes a shot when
 * asked by the on-screen button, the hardware camera key or a paired bracelet. The surface
 * callback opens the camera when the surface appears, sizes and orients it, starts the preview,
 * and releases the camera when the surface goes away. A capture runs takePick, then
 * onPictureTaken, saveToSDCard and showShotcut. Those steps decode the JPEG into bmp, pick a
 * timestamped path and swap the shutter button for submit and cancel. Submit rotates and writes
 * bmp and adds it to the gallery, both buttons restart the preview, and the flags isTakePick and
 * canTake keep captures from overlapping.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.TakePhotoMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.utils.PictureUtil;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.sector.s03.R;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Camera Activity. Provides all necessary surface holder callbacks for drawing
 * incoming camera feed. Provides all necessary picture and focus callbacks for
 * taking and saving pictures. Provides supported preview size's setup.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CameraActivity";

    /**
     * Broadcast-style action names exposed by this screen for starting and stopping the camera.
     */
    public static final String ACTION_START_CAMERA="com.lanvofen.ACTION_START_CAMERA";
    public static final String ACTION_STOP_CAMERA="com.lanvofen.ACTION_STOP_CAMERA";
    /**
     * Intent extra holding a starting file path; it seeds mPath so the snapshot button can open
     * that file before any capture.
     */
    public static final String EXTRA_OUTPUT_FILENAME="com.lanvofen.extraoutputfilename";

    /**
     * Set once startPreview has run; a tap on the preview asks for autofocus only while this is
     * set.
     */
    private boolean isPreviewActive;
    /**
     * Set while a takePicture call is in flight.
     */
    private boolean isTakePick;

    private ImageView ivTakePhoto, ivChange, ivShortcut;

    private View btnCancel;
    private View btnSubmit;

    /**
     * The open camera; null before surfaceCreated, after surfaceDestroyed, and briefly inside
     * change while it switches cameras.
     */
    private Camera mCamera;
    /**
     * Parameters last built by initCameraParameters; its fallback path sends them again with only
     * the picture size replaced.
     */
    private Camera.Parameters mParameters = null;
    /**
     * Surface holder saved by surfaceCreated so that change can attach a newly opened camera to
     * the same surface.
     */
    private SurfaceHolder mHolder;
    /**
     * A bundle created when the user takes a picture.
     */
    Bundle mBundle = null;

    private int mCameraPosition = 1;// 0是前置摄像头，1是后置摄像头
    /**
     * 写入SD卡的地址
     */
    private String mPath;

    /**
     * False from the moment a shot is decoded until submit or cancel restarts the preview; while
     * false the camera key and the bracelet trigger are ignored, and the shutter button is hidden.
     */
    private boolean canTake = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen from turning off while the preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);

        mPath = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);

        findViewById(R.id.back_iv).setOnClickListener(this);
        ivTakePhoto = findViewById(R.id.takePhoto_iv);
        ivTakePhoto.setOnClickListener(this);
        ivChange = findViewById(R.id.change_iv);
        ivChange.setOnClickListener(this);
        ivShortcut = findViewById(R.id.shortcut_iv);
        ivShortcut.setOnClickListener(this);
        btnCancel = findViewById(R.id.cancel_iv);
        btnSubmit = findViewById(R.id.submit_iv);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(this);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // SURFACE_TYPE_PUSH_BUFFERS is ignored on newer Android versions; older ones need it for a
        // camera preview surface.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera is opened only when this callback reports the surface as created, not here in
        // onCreate.
        surfaceHolder.addCallback(new SurfaceCallback());

        // Tells the bracelet that the phone camera is open and registers for its remote shutter;
        // onDestroy undoes both.
        sendCameraIn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv://返回
                finish();
                break;
            case R.id.surfaceView://对焦
                // Autofocus is requested only while a camera is previewing; autoFocus can throw a
                // RuntimeException, so the call is wrapped.
                if (null != mCamera && isPreviewActive) {
                    try {
                        mCamera.autoFocus(autoFocusCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.takePhoto_iv://点击圆形的拍照按钮
                takePick();
                break;
            case R.id.change_iv://翻转
                change();
                break;
            case R.id.shortcut_iv://快照
                // mPath comes from EXTRA_OUTPUT_FILENAME or from the last capture. Nothing is
                // opened when it is null or empty, or when that capture was cancelled and so
                // never written.
                if (!TextUtils.isEmpty(mPath) && new File(mPath).exists()) {
                    Intent intentView = new Intent(Intent.ACTION_VIEW);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        intentView.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(this, "com.lanvofen.sector.s03.fileProvider", new File(mPath));
                        intentView.setDataAndType(uri, "image/*");
                    }else{
                        intentView.setDataAndType(Uri.fromFile(new File(mPath)), "image/*");
                        intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intentView);
                }
                break;
            case R.id.submit_iv://确认
                // bmp is null until a shot is decoded. The JPEG is rotated 90 degrees, with the
                // last argument true when the front camera (position 0) is in use, then written to
                // mPath, and only after that added to the gallery.
                if (bmp != null) {
                    PictureUtil.saveBitmap(PictureUtil.getRotateBitmap(bmp, 90.0f, mCameraPosition == 0), mPath);
                    /**
                     * 需要把图片插入到系统图库
                     */
                    PictureUtil.galleryAddPic(mContext, mPath);
                }

                // takePicture stops the preview, so it must be restarted whether or not the shot
                // was saved.
                reStartPreview();
                break;
            case R.id.cancel_iv://取消
                reStartPreview();
                break;
        }
    }

    /*重新预览*/
    private void reStartPreview() {
        // Reverses showShotcut: triggers are allowed again and the shutter button comes back.
        canTake = true;
        ivTakePhoto.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        if (mCamera != null) {
            mCamera.startPreview();
            isPreviewActive = true;
        }
    }

    /**
     * Last decoded capture; it is kept until the next one is decoded so that submit can save it.
     */
    Bitmap bmp;

    private void takePick() {
        // This blocks a second takePicture until the JPEG callback has been handled; showShotcut
        // clears the flag after the bitmap is decoded, and a capture that cannot start clears it
        // at once.
        if (isTakePick || mCamera == null) return;
        isTakePick = true;
        try {
            // The shutter callback only logs and the raw callback is null, so only pictureCallback
            // receives image data, as JPEG bytes.
            mCamera.takePicture(mShutterCallback, null, pictureCallback);
        } catch (Exception e) {
            e.printStackTrace();
            isTakePick = false;
        }
    }

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // The JPEG bytes are also kept in mBundle under "bytes"; decoding and the button
                // swap happen in saveToSDCard.
                mBundle = new Bundle();
                mBundle.putByteArray("bytes", data);
                saveToSDCard(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            DebugLogger.i(TAG, "myShutterCallback:onShutter...");
        }
    };


    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                // On a successful focus the one-shot preview callback is cleared; a failed focus
                // changes nothing.
                mCamera.setOneShotPreviewCallback(null);
            }
        }
    };

    /**
     * This method contains all required steps for initialising the Camera. Sets
     * display and preview orientation, display and preview size, picture size,
     * picture format, JPEG quality and initialise preview size's.
     */
    private void initCameraParameters(int orientation) {
        try {
            List<Camera.Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            int count = previewSizes.size();
            int maxHeight = 0;
            int maxWidth = 0;
            // Keeps the last non-square size that beats every earlier pick in both width and
            // height. Example: 1280x720, 1920x1080, 1600x1200 picks 1280x720, then 1920x1080;
            // 1600x1200 is skipped because 1600 is not above 1920, so 1920x1080 is used. An empty
            // list leaves 0x0.
            if (count > 0) {
                Iterator<Camera.Size> iterator = previewSizes.iterator();
                while (iterator.hasNext()) {
                    Camera.Size size = iterator.next();
                    if ((size.width != size.height) && (size.width > maxWidth) && (size.height > maxHeight))
                        maxHeight = size.height;
                    else {
                        continue;
                    }
                    maxWidth = size.width;
                }
            }

            int height = maxHeight;
            int width = maxWidth;
            // orientation is in degrees as setDisplayOrientation takes them; the chosen size is
            // used for both preview and picture.
            mCamera.setDisplayOrientation(orientation);
            mParameters = mCamera.getParameters();
            mParameters.setPictureFormat(ImageFormat.JPEG);
            mParameters.setPreviewSize(width, height);
            mParameters.setPictureSize(width, height);
            // JPEG quality is set through its raw parameter key; 100 is the highest value.
            mParameters.set("jpeg-quality", 100);
            List<String> focusModes = mParameters.getSupportedFocusModes();
            // The focus mode is changed only when the camera lists it; otherwise the camera's
            // default mode stays.
            if (focusModes.contains("continuous-video"))//可以使自动对焦更加平滑
                mParameters.setFocusMode("continuous-video");
            mCamera.setParameters(mParameters);//如果抛了上面的配置不支持的异常，则执行后面的代码
            mCamera.cancelAutoFocus();
        } catch (Exception e) {
            // If any setting above is rejected, the parameters are retried with the camera's own
            // picture size, which it always supports.
            try {
                Camera.Size picture = mCamera.getParameters().getPictureSize();
                // Only the picture size is replaced; the preview size and focus mode already in
                // mParameters are sent again.
                mParameters.setPictureSize(picture.width, picture.height);
                mCamera.setParameters(mParameters);
                mCamera.cancelAutoFocus();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // A repeat count of 0 means holding the camera key fires only once. Like the bracelet's
            // shutter, the key is ignored while a captured shot waits for submit or cancel.
            if (canTake && event.getRepeatCount() == 0) {
                takePick();
            }
        }
        // super still runs for every key, so this handler does not consume the camera key.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 解码拍摄的图片，生成保存路径并显示确认按钮
     */
    public void saveToSDCard(byte[] data) throws IOException {
        DebugLogger.d(TAG, "saveToSDCard");
        // The previous capture's bitmap is recycled before the next one is decoded, so only one
        // full-size image is held.
        if (bmp != null)
            bmp.recycle();
        bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        DebugLogger.e(TAG, "width:" + bmp.getWidth() + "---" + "height:" + bmp.getHeight());

        // Each capture gets a new path: the camera directory from PathUtil plus the current time
        // in milliseconds and ".jpg". Nothing is written to it until submit.
        mPath=PathUtil.getCameraPath(this)+System.currentTimeMillis()+".jpg";
        showShotcut(mPath);
    }

    private void change() {
        // With no open camera there is nothing to switch.
        if (mCamera == null) {
            return;
        }

        Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
        int mNumberOfCameras = Camera.getNumberOfCameras();
        String model = Build.MODEL;
        // Takes the first camera facing away from the current one; if none exists, as on a phone
        // with only a back camera, the loop ends and the current camera keeps running.
        for (int camIdx = 0; camIdx < mNumberOfCameras; camIdx++) {
            Camera.getCameraInfo(camIdx, mCameraInfo);
            // 根据摄像头的位置设置预览位置
            int facing = mCameraInfo.facing;

            if (mCameraPosition == 1 && facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The current camera is stopped and released first, so the other one can be opened
                // and attached to the same surface held in mHolder.
                mCamera.stopPreview();
                isPreviewActive = false;
                mCamera.release();
                mCamera = null;
                mCamera = Camera.open(camIdx);
                try {
                    mCamera.setPreviewDisplay(mHolder);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                // One device model, matched by Build.MODEL, gets 270 degrees for its front camera;
                // every other model gets 90.
                if (model.equals("Quiswise Q908")) {
                    initCameraParameters(270);
                } else {
                    initCameraParameters(90);
                }
                mCamera.startPreview();
                isPreviewActive = true;
                mCameraPosition = 0;
                break;
            } else if (mCameraPosition == 0 && facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera.stopPreview();
                isPreviewActive = true;
                mCamera.release();
                mCamera = null;
                mCamera = Camera.open(camIdx);
                try {
                    mCamera.setPreviewDisplay(mHolder);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                // The back camera always gets 90 degrees here, not the value from
                // getPreviewDegree.
                initCameraParameters(90);
                mCamera.startPreview();
                isPreviewActive = true;
                mCameraPosition = 1;
                break;
            }
        }
    }

    /**
     * Maps the display rotation to the angle passed to setDisplayOrientation. ROTATION_0 gives 90,
     * and each further quarter turn subtracts 90 and wraps, so ROTATION_90 gives 0, ROTATION_180
     * gives 270 and ROTATION_270 gives 180.
     */
    public int getPreviewDegree() {
        // 获得手机的方向
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DebugLogger.d(TAG, "rotation : " + rotation);
        int degree = 0;
        // 根据手机的方向计算相机预览画面应该选择的角度
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }
        return degree;
    }

    /**
     * Ties the camera's lifetime to the preview surface.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            DebugLogger.d(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            DebugLogger.d(TAG, "surfaceCreated");
            mHolder = holder;
            try {
                // Camera.open() with no index opens the first back-facing camera, matching the
                // initial mCameraPosition of 1; any failure here is only logged.
                mCamera = Camera.open();
                mCamera.setPreviewDisplay(holder);
                initCameraParameters(getPreviewDegree());
                mCamera.startPreview();
                isPreviewActive = true;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLogger.e(TAG, "surfaceCreated >>  Exception: " + e.getMessage());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DebugLogger.d(TAG, "surfaceDestroyed");

            if (mCamera != null) {
                // The camera is released whenever the surface goes away; a later surfaceCreated
                // would open it again.
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * 显示快照
     */
    private void showShotcut(String photoPath) {
        canTake = false;
        ivTakePhoto.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        // Clearing isTakePick here ends the capture that takePick began.
        isTakePick = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity finishes whenever it leaves the foreground, so the camera is not held
        // across a pause, and onDestroy then takes the bracelet out of camera mode.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendCameraOut();
    }

    private void sendCameraIn() {
        // When no bracelet command sender exists no command is sent, but the callback is still
        // registered.
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().takePhoto(TakePhotoMode.IN);
        }
        addCallbacks();
    }

    private void sendCameraOut() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().takePhoto(TakePhotoMode.OUT);
        }
        removeCalbacks();
    }

    // The callback is looked up by its method name
    private void addCallbacks() {
        BraceletManager.getManager().addCallback("onTakePhotoReceived", this);
    }

    private void removeCalbacks() {
        BraceletManager.getManager().removeCallback("onTakePhotoReceived", this);
    }

    /**
     * Time of the last bracelet trigger that was accepted.
     */
    private long lastTimeMillits;

    /**
     * Bracelet shutter, called through the name registered in addCallbacks. Triggers within 3000
     * ms of the last accepted one are dropped. For example, one accepted at 10000 ms makes one at
     * 12000 ms be dropped, while one at 13500 ms is accepted, because dropped triggers do not move
     * lastTimeMillits.
     */
    public void onTakePhotoReceived() {
        if(!canTake) return;

        if (System.currentTimeMillis() - lastTimeMillits < 3000) {
            DebugLogger.d(TAG, "receive take photo <3000");
            return;
        }

        lastTimeMillits = System.currentTimeMillis();

        // takePick touches the camera and the views, so it is posted to the UI thread whichever
        // thread delivers the trigger.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                takePick();
            }
        });

    }
}
