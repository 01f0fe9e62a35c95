/*
 * A Handler on the calling thread's looper that ties itself to a lifecycle owner. Building it on a
 * thread without a looper throws. When the owner is destroyed it drops all pending messages and
 * callbacks and stops observing.
 */
package com.sylelin.most

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * 主要是用来处理生命周期问题
 */
class KtxHandler(
  private val mLifecycleOwner: LifecycleOwner,
  callback: Handler.Callback
) : Handler(
  Looper.myLooper()!!, callback
), LifecycleObserver {

  /**
   * 在 destroy 的时候移除 handler 的回调
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  private fun onDestroy() {
    removeCallbacksAndMessages(null)
    mLifecycleOwner.lifecycle.removeObserver(this)
  }

  init {
    mLifecycleOwner.lifecycle.addObserver(this)
  }
}
