/*
 * Sets up the shared Net client for user requests and points it at the right gateway. onInit
 * applies timeouts, logging, a request interceptor, two OkHttp interceptors and a converter, then
 * reads the saved gateway address from UserHelpDb and applies it through setWayAddress. awaitHost
 * suspends until that read is done, so it never returns before onInit has run. Subclasses supply
 * storage for the user and API keys, and the request builders here only build requests without
 * sending them.
 */
package com.lanvofen.usermanage

import com.blankj.utilcode.util.AppUtils
import com.drake.net.Net
import com.drake.net.NetConfig
import com.drake.net.convert.NetConverter
import com.drake.net.interceptor.LogRecordInterceptor
import com.drake.net.interceptor.RequestInterceptor
import com.drake.net.okhttp.setConverter
import com.drake.net.okhttp.setLog
import com.drake.net.okhttp.setRequestInterceptor
import com.lanvofen.usermanage.converter.GsonConverter
import com.lanvofen.usermanage.db.UserHelpDb
import com.lanvofen.usermanage.interceptor.UserInterceptor
import com.lanvofen.usermanage.interceptor.UserRequestInterceptor
import com.lanvofen.usermanage.utils.Md5
import com.sylelin.most.ext.klog
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

abstract class AbUserManage : BaseUserManage() {
    /**
     * Completed once, from the UserHelpDb callback in onInit; a later complete call returns false
     * and changes nothing.
     */
    private val savedWayApplied = CompletableDeferred<Unit>()

    companion object {
        const val DEF_APP_SECRET = "YOUR_APP_SECRET"
        const val DEF_APK_KEY = "YOUR_APP_KEY"
    }

    /**
     * Defaults are worked out at call time, so host is the current mHost and each timeout is 2
     * minutes.
     */
    open fun onInit(
        host: String = onGatewayAddress(),
        logEnabled: Boolean = true,
        userRequestInterceptor: RequestInterceptor = UserRequestInterceptor(this),
        userInterceptor: Interceptor = UserInterceptor(this),
        interceptor: Interceptor = LogRecordInterceptor(true),
        converter: NetConverter = GsonConverter(),
        connectTimeout: Pair<Long, TimeUnit> = 2L to TimeUnit.MINUTES,
        readTimeout: Pair<Long, TimeUnit> = 2L to TimeUnit.MINUTES,
        writeTimeout: Pair<Long, TimeUnit> = 2L to TimeUnit.MINUTES
    ) {
        NetConfig.init(host) {
            connectTimeout(connectTimeout.first, connectTimeout.second)
            readTimeout(readTimeout.first, readTimeout.second)
            writeTimeout(writeTimeout.first, writeTimeout.second)
            setLog(logEnabled)
            setRequestInterceptor(userRequestInterceptor)
            // OkHttp runs application interceptors in the order they were added, so the log
            // interceptor sees each request before userInterceptor does.
            addInterceptor(interceptor)
            addInterceptor(userInterceptor)
            setConverter(converter)
        }
        // The address saved from the last gateway reply, when there is one, replaces the built-in
        // host; requests wait until it is read.
        UserHelpDb.getLastWayAddress {
            // The host is set before the deferred completes, so code resumed from awaitHost
            // already uses the saved address.
            setWayAddress(it)
            savedWayApplied.complete(Unit)
        }
    }

    override suspend fun awaitHost() {
        savedWayApplied.await()
    }

    override fun onGatewayAddress(): String = mHost

    override fun setWayAddress(way: String) {
        klog("setWayAddress: way = $way")
        // An empty way keeps the current host; a non-empty one replaces both mHost and the
        // NetConfig host.
        when (way.isEmpty()) {
            true -> {
                klog("Way is NULL, Continue to use default address")
            }
            else -> {
                mHost = way
                NetConfig.setHost(mHost)
            }
        }
    }

    abstract fun onGatUserRefreshKey(): String

    abstract fun onGatUserAccessKey(): String

    abstract fun setUserRefreshKey(key: String)

    abstract fun setUserAccessKey(key: String)

    abstract fun onSetApiRefreshKey(key: String)

    abstract fun onGatApiRefreshKey(): String

    /**
     * buildRequest only builds a GET carrying refreshKey as a query parameter; the caller must run
     * it.
     */
    open fun onApiUserRefreshToken(): Request = Net.get(API_REFRESH_TOKEN) {
        param("refreshKey", onGatUserRefreshKey())
    }.buildRequest()


    open fun onApiOauth2(): Request = Net.get(API_OAUTH_2) {
        val map = HashMap<String, String>()
        map["app_key"] = onAppKey()
        map["timestamp"] = System.currentTimeMillis().toString()
        map["v"] = AppUtils.getAppVersionCode().toString()
        // The signature covers app_key, the millisecond timestamp and the version code under the
        // secret, and the secret itself is never sent.
        val sign: String = Md5.MD5(map, onAppSecret())
        map.forEach {
            param(it.key, it.value)
        }
        // sign is added after hashing, so it is not part of the signed map.
        param("sign", sign)

    }.buildRequest()


    open fun onAppSecret(): String {
        return DEF_APP_SECRET
    }

    open fun onAppKey() = DEF_APK_KEY

    /**
     * Returns false for every response unless a subclass overrides it.
     */
    open fun isRefreshToken(response: Response): Boolean {
        return false
    }

    override fun onCleared() {
        super.onCleared()
        // Runs after the base cleanup.
        UserHelpDb.close()
    }
}
