package com.lanvofen.usermanage.converter

import com.drake.net.convert.NetConverter
import com.drake.net.exception.ResponseException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Response
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Reads the numeric field named by `code` and treats a value equal to `success` (0 by default) as
 * a successful response.
 */
class GsonConverter(val success: Int = 0,
                    val code: String = "code",
                    val message: String = "message") : NetConverter {
    companion object {
        val gson: Gson = GsonBuilder().serializeNulls().create()
    }

    override fun <R> onConvert(succeed: Type, response: Response): R? {
        // The body can be read only once, so it is kept as a string and reused for every parse
        // below.
        val body = response.body?.string()

        if (body == null) {
            return null
        }
        var result: Any? = null
        try {
            val jsonData = JSONObject(body)
            result = if (jsonData.getInt(code) != success) {
                val messageStr = jsonData.optString(message)
                throw ResponseException(response = response, message = messageStr)
            } else {
                parseBody(body, succeed)
            }
        } catch (e: Exception) {
            // Non-JSON bodies, a missing or non-integer `code` field, and a `code` other than
            // success (the ResponseException above) fall back to parsing the whole body with Gson,
            // so the caller gets the error's code and message as a result and decides on it.
            return parseBody(body, succeed)

        }
        return result as R?
    }

    private fun <R> parseBody(json: String, succeed: Type): R {
        return gson.fromJson(json, succeed)
    }
}
