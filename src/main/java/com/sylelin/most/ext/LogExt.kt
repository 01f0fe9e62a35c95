package com.sylelin.most.ext

import android.util.Log

/** Debug log line tagged with the caller's class name. */
fun Any.klog(msg: String) {
    Log.d(javaClass.simpleName, msg)
}
