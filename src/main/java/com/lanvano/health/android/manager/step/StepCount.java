/*
 * Counts steps from accelerometer events. stepDetector watches the acceleration magnitude, and on
 * each rise above THRESHOLD that comes far enough after the last counted step it calls countStep,
 * which raises the total and passes it to the listener. The caller registers getStepDetector()
 * with a sensor manager, can seed the total through setSteps and sets the receiver through
 * initListener.
 */
package com.lanvano.health.android.manager.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer pedometer for devices without a step sensor: a step is a peak of the acceleration
 * magnitude above THRESHOLD, at least MIN_INTERVAL_MS after the previous one. The running total
 * goes to the StepValuePassListener.
 */
public class StepCount implements StepCountListener {

    private static final float THRESHOLD = 11.5f;
    private static final long MIN_INTERVAL_MS = 250;

    private int steps;
    private StepValuePassListener listener;

    private final SensorEventListener stepDetector = new SensorEventListener() {
        private boolean above;
        private long lastStepTime;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
            float x = event.values[0], y = event.values[1], z = event.values[2];
            float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
            // Only the crossing from below to above counts, so a peak that stays high for several
            // samples counts once. For example, samples of 10, 12, 12.5 and 11 give one step, and
            // above is cleared only when the magnitude drops under 11.5, never when it equals
            // 11.5.
            if (magnitude > THRESHOLD && !above) {
                above = true;
                long now = System.currentTimeMillis();
                // A crossing within 250 ms of the last counted step is dropped, but it still sets
                // above, so the next step needs a fresh dip below the threshold.
                if (now - lastStepTime >= MIN_INTERVAL_MS) {
                    lastStepTime = now;
                    countStep();
                }
            } else if (magnitude < THRESHOLD) {
                above = false;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public SensorEventListener getStepDetector() {
        return stepDetector;
    }

    public void initListener(StepValuePassListener listener) {
        this.listener = listener;
    }

    @Override
    public void countStep() {
        steps++;
        if (listener != null) listener.stepChanged(steps);
    }
}
