/*
 * Callback for a single step, which passes no count.
 */
package com.lanvano.health.android.manager.step;

public interface StepCountListener {

    /**
     * 计步一次
     */
    void countStep();
}
