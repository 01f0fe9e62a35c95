/*
 * Wraps LiveEventBus behind one shared instance. post methods take an Event for its key, type and
 * data, while observe methods take a key and a lifecycle owner.
 */
package com.sylelin.most.liveEventBus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus

class LiveEventBusHelper private constructor() {

    companion object {
        fun getInstance() = Helper.instance
    }

    /**
     * The holder object is created on first access to getInstance, which builds the single
     * instance lazily.
     */
    private object Helper {
        val instance = LiveEventBusHelper()
    }

    fun <T> post(event: Event<T>) {
        LiveEventBus.get(event.key, event.type).post(event.data)
    }

    /**
     * The delay is in milliseconds and defaults to one second.
     */
    fun <T> postDelay(event: Event<T>, delay: Long = 1000) {
        LiveEventBus.get(event.key, event.type).postDelay(event.data, delay)
    }

    fun <T> observe(owner: LifecycleOwner, key: String, observer: Observer<T>) {
        LiveEventBus.get<T>(key).observe(owner, observer)
    }

    fun <T> observeSticky(owner: LifecycleOwner, key: String, observer: Observer<T>) {
        // Unlike observe, the sticky variant also delivers a value that was posted before
        // observation began.
        LiveEventBus.get<T>(key).observeSticky(owner, observer)
    }
}
