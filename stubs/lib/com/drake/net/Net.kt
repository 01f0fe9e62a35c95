// Stand-in for com.drake.net (not served): builds requests, runs them on okhttp and converts the
// reply with NetConfig's converter.
package com.drake.net

import com.drake.net.reflect.TypeToken
import com.drake.net.request.BaseRequest
import com.drake.net.request.BodyRequest
import com.drake.net.request.UrlRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.IOException
import java.lang.reflect.Type

object Net {
    fun get(path: String, block: UrlRequest.() -> Unit = {}): UrlRequest = UrlRequest(path).apply(block)

    fun post(path: String, block: BodyRequest.() -> Unit = {}): BodyRequest = BodyRequest(path).apply(block)

    /** Sends the request (after the request interceptor) and converts the reply into [type]. */
    fun <M> execute(request: BaseRequest, type: Type): M {
        NetConfig.requestInterceptor?.interceptor(request)
        val response = NetConfig.okHttpClient.newCall(request.buildRequest()).execute()
        // Any reply outside 200–299 throws IOException before the converter sees it. In
        // com.drake.net, by contrast, the converter gets every reply and picks the exception
        // itself.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code} ${request.path}")
        }
        val converter = NetConfig.converter ?: throw IllegalStateException("no converter set")
        @Suppress("UNCHECKED_CAST")
        return converter.onConvert<M>(type, response) as M
    }
}

inline fun <reified M> CoroutineScope.Get(path: String, noinline block: UrlRequest.() -> Unit = {}): Deferred<M> =
    async(Dispatchers.IO) { Net.execute<M>(Net.get(path, block), object : TypeToken<M>() {}.type) }

inline fun <reified M> CoroutineScope.Post(path: String, noinline block: BodyRequest.() -> Unit = {}): Deferred<M> =
    async(Dispatchers.IO) { Net.execute<M>(Net.post(path, block), object : TypeToken<M>() {}.type) }
