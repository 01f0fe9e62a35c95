/*
 * Callback passing a step total, which StepManager uses to replace its shown count.
 */
package com.lanvano.health.android.manager.step;

public interface StepValuePassListener {
    void stepChanged(int step);
}
