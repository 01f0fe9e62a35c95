/*
 * Click listener that ignores repeat taps within one second of the last accepted tap.
 */
package com.sylelin.most.ext

import android.view.View
import com.jakewharton.rxbinding4.view.clicks
import java.util.concurrent.TimeUnit

fun <T : View> T.onClickRxView(block: (T) -> Unit) {
    clicks()
        .throttleFirst(1, TimeUnit.SECONDS)//1秒钟内不允许重复点击
        .subscribe {
            block(this)
        }
}
