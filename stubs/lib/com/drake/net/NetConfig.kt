// Stand-in for the HTTP library com.drake.net (not served by any registry): a small replacement
// over okhttp3 and Gson, with only the members that the project calls.
package com.drake.net

import com.drake.net.convert.NetConverter
import com.drake.net.interceptor.RequestInterceptor
import okhttp3.OkHttpClient

object NetConfig {
    /** Base address that request paths are joined to. */
    @JvmStatic
    var address: String = ""
        private set
    var okHttpClient: OkHttpClient = OkHttpClient()
        internal set
    var logEnabled = false
        internal set
    var requestInterceptor: RequestInterceptor? = null
        internal set
    var converter: NetConverter? = null
        internal set

    fun init(host: String = "", config: OkHttpClient.Builder.() -> Unit = {}) {
        address = host
        okHttpClient = OkHttpClient.Builder().apply(config).build()
    }

    fun setHost(host: String) {
        address = host
    }
}
