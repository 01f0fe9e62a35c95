package com.lanvano.health.android.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.lanvano.health.android.manager.step.StepCount;
import com.lanvano.health.android.manager.step.StepValuePassListener;

/**
 * Counts steps from the hardware step counter, then the step detector, then the accelerometer, and
 * reports each total to one listener.
 */
public class StepManager implements SensorEventListener {
    private final String TAG = "StepManager";
    // 1.初始化
    private int CURRENT_STEP; // 以展示的计步数
    private OnStepChangeListener onStepChangeListener; // 步数变化监听

    // 2.传感器相关
    private SensorManager sensorManager; // 传感器管理
    /**
     * Stays -1 until a counter or detector sensor is registered. Its value decides how
     * onSensorChanged reads events.
     */
    private static int stepSensorType = -1; // 传感器类型
    private boolean hasRecord = false; // 是否有加载计步传感器已走的步数
    private int hasStepCount = 0; // sensor加载的已走的步数
    private int previousStepCount = 0; // 存放以展示的是sensor的第几步

    private StepCount mStepCount; // 低于kitkat时引用的StepCount

    private int stepState; // 计步状态

    private static StepManager instance;
    Context context;

    private StepManager(Context context) {
        this.context = context;
    }

    public static StepManager getInstance(Context context) {
        if (instance == null) {
            instance = new StepManager(context);
        }
        return instance;
    }

    /**
     * 开始检测计步
     */
    public void startStepDetector() {

        // Setup runs on a new thread, so the sensor is not yet registered when this method
        // returns. Counting starts here, so a pause or stop made meanwhile is kept.
        startStep();
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (sensorManager != null) {
                    sensorManager = null;
                }
                // 2.初始化传感器
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                // API 19 added the step counter and detector sensors. Older devices use only the
                // accelerometer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    addCountStepListener();
                } else {
                    addBasePedometerListener();
                }
            }
        }).start();
    }


    /**
     * 开始计步
     */
    public void startStep() {
        // 0 counts, 1 pauses and 2 stops. Only state 0 adds steps. The accelerometer fallback
        // carries on from the shown total, so steps taken while paused or stopped are not added.
        stepState = 0;
        if (mStepCount != null) {
            mStepCount.setSteps(CURRENT_STEP);
        }
    }

    /**
     * 暂停计步
     */
    public void pauseStep() {
        stepState = 1;
    }

    /**
     * 停止计步
     */
    public void stopStep() {
        stepState = 2;
        // Unlike pausing, stopping also resets the shown total to zero, and the counter's baseline,
        // so the next session does not count the steps taken in between.
        CURRENT_STEP = 0;
        hasRecord = false;
        previousStepCount = 0;
    }


    /**
     * 注销传感器监听
     */
    public void unregisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            if (mStepCount != null) {
                sensorManager.unregisterListener(mStepCount.getStepDetector());
            }
        }
    }

    /**
     * 添加传感器监听
     */
    private void addCountStepListener() {
        // The counter is preferred over the detector. With neither sensor, counting falls back to
        // the accelerometer.
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (countSensor != null) {
            stepSensorType = Sensor.TYPE_STEP_COUNTER;
            Log.v(TAG, "Sensor.TYPE_STEP_COUNTER");
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (detectorSensor != null) {
            stepSensorType = Sensor.TYPE_STEP_DETECTOR;
            Log.v(TAG, "Sensor.TYPE_STEP_DETECTOR");
            sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Log.v(TAG, "Count sensor not available!");
            addBasePedometerListener();
        }
    }

    private void addBasePedometerListener() {
        mStepCount = new StepCount();
        // Seeds the fallback with the shown total so counting carries on from it.
        mStepCount.setSteps(CURRENT_STEP);
        // 获得传感器的类型，这里获得的类型是加速度传感器
        // 此方法用来注册，只有注册过加速度传感器(getDefaultSensor(int type)（type的值为1）)并且重写方法
        // onSensorChanged(SensorEvent event)后，传感器中的数据改变时才会被重写的
        // onSensorChanged(SensorEvent event)监听到从而计步；
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        boolean registered = sensorManager.registerListener(mStepCount.getStepDetector(), accelerometerSensor,
                SensorManager.SENSOR_DELAY_UI);
        mStepCount.initListener(new StepValuePassListener() {
            @Override
            public void stepChanged(int steps) {
                // The fallback reports a full total, which replaces the current count instead of
                // adding to it, while counting (state 0) only.
                if (stepState == 0) {
                    CURRENT_STEP = steps;
                }
                updateNotification();
            }
        });
        if (registered) {
            Log.v(TAG, "加速度传感器可以使用");
        } else {
            Log.v(TAG, "加速度传感器无法使用");
        }
    }

    // 大于19走这个方法
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (StepManager.stepSensorType == Sensor.TYPE_STEP_COUNTER) {
            // 获取当前传感器返回的临时步数
            int tempStep = (int) event.values[0];
            // The counter reports a running total, so the first reading only sets the baseline and
            // adds nothing.
            if (!hasRecord) {
                hasRecord = true;
                hasStepCount = tempStep;
            } else {
                // 自首次记录以来传感器增加的步数
                int thisStepCount = tempStep - hasStepCount;
                // 本次新增步数 = 累计增加的步数 - 上次已记录的步数
                int thisStep = thisStepCount - previousStepCount;

                if (stepState == 0) {
                    CURRENT_STEP += (thisStep);
                }
                // This advances even while paused, so steps taken during a pause are never added
                // later.
                previousStepCount = thisStepCount;

            }
            Log.d(TAG, "tempStep" + tempStep );

        } else if (StepManager.stepSensorType == Sensor.TYPE_STEP_DETECTOR) {
            // Each detector event is one step with value 1.0, counted only while counting (state 0).
            if (stepState == 0 && event.values[0] == 1.0) {
                CURRENT_STEP++;
            }
        }
        // Runs on every event, including the baseline reading.
        updateNotification();
    }


    private void updateNotification() {
        Log.d(TAG, "挡墙步数：" + CURRENT_STEP);

        if (onStepChangeListener != null) {
            onStepChangeListener.onStep(CURRENT_STEP);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Only one listener is kept. A new one replaces the old, and null stops updates.
     */
    public void setOnStepChangeListener(OnStepChangeListener onStepChangeListener) {
        this.onStepChangeListener = onStepChangeListener;
    }

    public interface OnStepChangeListener {
        void onStep(int step);
    }
}
