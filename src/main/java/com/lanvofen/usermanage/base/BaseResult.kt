package com.lanvofen.usermanage.base

/**
 * 说明：网络返回值bean
 */

data class BaseResult<T>(var data: T?, var code: Int?, var success: Boolean, var message: String?, var timestamp: Long)
