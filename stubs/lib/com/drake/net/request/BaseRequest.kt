// Stand-in for com.drake.net (not served): a request being built, GET with query parameters or
// POST with a form or a JSON body, joined to NetConfig's address.
package com.drake.net.request

import com.drake.net.NetConfig
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

abstract class BaseRequest(val path: String) {
    protected val params = LinkedHashMap<String, String>()
    private val headers = LinkedHashMap<String, String>()

    /**
     * Headers are kept one value per name, so a second addHeader with the same name replaces the
     * first, unlike OkHttp's Request.Builder.addHeader, which keeps both values.
     */
    fun addHeader(name: String, value: String) {
        headers[name] = value
    }

    fun param(name: String, value: String?) {
        if (value != null) params[name] = value
    }

    protected fun url(): String =
        if (path.startsWith("http://") || path.startsWith("https://")) path else NetConfig.address.trimEnd('/') + "/" + path.trimStart('/')

    protected abstract fun builder(): Request.Builder

    fun buildRequest(): Request = builder().apply { headers.forEach { (k, v) -> header(k, v) } }.build()
}

class UrlRequest(path: String) : BaseRequest(path) {
    override fun builder(): Request.Builder {
        val url = url().toHttpUrl().newBuilder()
        params.forEach { (k, v) -> url.addQueryParameter(k, v) }
        return Request.Builder().url(url.build()).get()
    }
}

class BodyRequest(path: String) : BaseRequest(path) {
    private var body: RequestBody? = null

    fun json(json: JSONObject) = json(json.toString())

    fun json(json: String) {
        body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
    }

    override fun builder(): Request.Builder {
        val form = FormBody.Builder()
        params.forEach { (k, v) -> form.add(k, v) }
        return Request.Builder().url(url()).post(body ?: form.build())
    }
}
