/*
 * Turns a 2xx OkHttp response into R through Gson; any other code, a missing body or bad JSON
 * gives null.
 */
package com.lanvofen.usermanage

import com.blankj.utilcode.util.GsonUtils
import com.drake.net.reflect.TypeToken
import okhttp3.Response
import com.google.gson.JsonParseException

inline fun <reified R> Response.parseBody(): R? = when (code) {
    in 200 until 300 -> {
        try {
            // The body string can be read only once.
            val text = body?.string() ?: return null
            GsonUtils.fromJson<R>(
                text,
                object : TypeToken<R>() {}.type
            )
        } catch (e: JsonParseException) {
            null.apply { e.printStackTrace() }
        }
    }
    else -> {
        null
    }
}
