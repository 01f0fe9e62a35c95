/*
 * Gives view models four request helpers: POST with a JSON object, POST with a JSON string, POST
 * with form parameters, and GET with parameters. Each runs in a lifecycle-bound coroutine started
 * by scopeLife. Each first awaits awaitHost, then awaits a response parsed as BaseResult<T> and
 * hands it to the callback. Failures are caught and reported through the same callback.
 */
package com.lanvofen.usermanage

import androidx.lifecycle.scopeLife
import com.drake.net.Get
import com.drake.net.Post
import com.lanvofen.usermanage.base.BaseResult
import com.sylelin.most.base.viewmodel.BaseViewModel
import org.json.JSONObject

open class BaseUserManage : BaseViewModel() {

    /**
     * Empty until setWayAddress stores a value; onGatewayAddress returns it unchanged.
     */
    protected var mHost = ""

    open fun setWayAddress(wayAddress: String) {
        mHost = wayAddress
    }

    open fun onGatewayAddress(): String = mHost

    /** Suspends each request until the host it goes to is known. */
    protected open suspend fun awaitHost() {}

    fun <T> apiCommonPostJsonObject(
        path: String,
        json: JSONObject,
        block: (BaseResult<T>) -> Unit
    ) {
        scopeLife {
            // Subclasses may override awaitHost to hold the request back; the default returns at
            // once.
            awaitHost()
            val result = Post<BaseResult<T>>(path) {
                json(json)
            }.await()
            block(result)
        }.catch {
            // On any exception, the callback gets a BaseResult holding null, -1, false, the
            // exception's localized message and the current epoch milliseconds.
            block(BaseResult<T>(null, -1, false, it.localizedMessage, System.currentTimeMillis()))
        }
    }

    fun <T> apiCommonPostJsonStr(
        path: String,
        json: String,
        block: (BaseResult<T>) -> Unit
    ) {
        scopeLife {
            awaitHost()
            val result = Post<BaseResult<T>>(path) {
                json(json)
            }.await()
            block(result)
        }.catch {
            block(BaseResult<T>(null, -1, false, it.localizedMessage, System.currentTimeMillis()))
        }
    }

    fun <T> apiCommonPostParam(
        path: String,
        params: HashMap<String, String>? = null,
        block: (BaseResult<T>) -> Unit
    ) {
        scopeLife {
            awaitHost()
            val result = Post<BaseResult<T>>(path) {
                // A null map sends the request with no parameters.
                params?.forEach {
                    param(it.key, it.value)
                }
            }.await()
            block(result)
        }.catch {
            block(BaseResult<T>(null, -1, false, it.localizedMessage, System.currentTimeMillis()))
        }
    }

    fun <T> apiCommonGet(path: String, params: HashMap<String,String>? = null, block: (BaseResult<T>) -> Unit) {
        scopeLife {
            awaitHost()
            val result = Get<BaseResult<T>>(path) {
                params?.forEach {
                    param(it.key, it.value)
                }
            }.await()
            block(result)
        }.catch {
            block(BaseResult<T>(null, -1, false, it.localizedMessage, System.currentTimeMillis()))
        }
    }
}
