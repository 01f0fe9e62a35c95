package com.sylelin.most.dialog

import androidx.fragment.app.DialogFragment

/**
 *
 *<p>des：dialog提供的view层回调
 */
interface DialogLayoutCallback {

    /**
     * 取消回调
     */
    fun onCancel(dialog: DialogFragment)

    /**
     * 消失回调
     */
    fun onDismiss(dialog: DialogFragment)
}
