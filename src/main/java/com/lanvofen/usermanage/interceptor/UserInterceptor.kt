/*
 * Sends each request and, for URLs that do not contain API_CHECK_GATE_WAY, repairs credentials and
 * resends it once. An expired-token response makes it refresh the user token, save the new keys in
 * abUserManage, and retry with an authsign header. Otherwise, if no app key is stored, it fetches
 * one through the OAuth2 request and retries with an appsign header. Both refresh calls go down
 * the rest of the chain through chain.proceed, and each response is closed before the next
 * proceed.
 */
package com.lanvofen.usermanage.interceptor

import com.blankj.utilcode.util.GsonUtils
import com.lanvofen.usermanage.API_CHECK_GATE_WAY
import com.lanvofen.usermanage.AbUserManage
import com.lanvofen.usermanage.TOKEN_CODE_EXPIRED
import com.lanvofen.usermanage.entitys.Oauth2TokenResult
import com.lanvofen.usermanage.entitys.RefreshTokenResult
import com.sylelin.most.ext.klog
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Resends the request once, with the new key, after refreshing the user token on a 501, or after
 * fetching an app key when none is stored.
 */
class UserInterceptor(val abUserManage:AbUserManage):Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)


        // Gateway-check URLs are returned exactly as the server answered them.
        if(!request.url.toString().contains(API_CHECK_GATE_WAY)){
            // The expired-token case wins: the app-key case runs only when the response was not
            // expired and the stored app key is empty. Even a successful 200 is then discarded and
            // resent.
            when{
                isRefreshToken(response) ->{
                    // The first response is closed so that its connection is released before the
                    // chain is used again.
                    response.close()
                    val refreshTokenResponse: Response = requestToken(chain)
                    val code = refreshTokenResponse.code
                    // On a non-2xx refresh the stored keys stay as they were, and the retry still
                    // goes out.
                    if (code in 200..299)
                    {
                        // A null body becomes "" and is logged as a failed update.
                        val bodyString = refreshTokenResponse.body?.string() ?: ""
                        if (bodyString.isNotEmpty()) {
                            val result = GsonUtils.fromJson(bodyString, RefreshTokenResult::class.java)
                            klog("intercept: $result")
                            result?.apply {

                                val code = this.code
                                // Only a result code of 0 counts as success, and only then are
                                // both keys overwritten.
                                if (code == 0) {

                                    data?.apply {
                                        abUserManage.setUserAccessKey(accessKey)
                                        abUserManage.setUserRefreshKey(refreshKey)
                                    }
                                }
                            }
                        } else {
                            klog("intercept: ${"Token更新失败"}")
                        }
                    }

                    // This is closed only after the body has been read, because string() needs the
                    // open response.
                    refreshTokenResponse.close()
                    // Resent whether or not the refresh succeeded, with the user key held now.
                    response = chain.proceed(
                        request.newBuilder().header("authsign", abUserManage.onGatUserAccessKey()).build()
                    )
                }
                (abUserManage.onGatApiRefreshKey().isEmpty()) -> {
                    response.close()
                    val refreshTokenResponse: Response = requestAuth2(chain)
                    klog("intercept: $refreshTokenResponse")
                    val code = refreshTokenResponse.code
                    var bodyString :String?
                    if (code in 200..299)
                    {
                        bodyString = refreshTokenResponse.body?.string()
                        bodyString?:run{
                            bodyString = ""
                        }
                        klog("intercept: bodyString : $bodyString")
                        // bodyString was set to "" above when null, so it is non-null here.
                        if (bodyString!!.isNotEmpty()) {
                            val result = GsonUtils.fromJson(bodyString!!, Oauth2TokenResult::class.java)
                            klog("intercept: $result")
                            result?.apply {

                                val code = this.code
                                if (code == 0) {

                                    data?.apply {
                                        // Only access_token is kept, and it becomes the app key
                                        // that onGatApiRefreshKey returns.
                                        abUserManage.onSetApiRefreshKey(access_token)
                                    }
                                }
                            }
                        } else {
                            klog("intercept: 接口 ${"Token 更新失败"}")
                        }
                    }

                    refreshTokenResponse.close()
                    // header() replaces any appsign value the request already carried rather than
                    // adding a second one.
                    response = chain.proceed(
                        request.newBuilder().header("appsign", abUserManage.onGatApiRefreshKey()).build()
                    )
                }
            }
        }

        // The retry is not checked again, so each call makes at most one resend.
        return response
    }

    private fun requestToken(chain: Interceptor.Chain) =
        chain.proceed(abUserManage.onApiUserRefreshToken())

    private fun requestAuth2(chain: Interceptor.Chain) =
        chain.proceed(abUserManage.onApiOauth2())

    /**
     * This is true only when the status equals TOKEN_CODE_EXPIRED. Any other error goes on to the
     * app-key check.
     */
    private fun isRefreshToken(response: Response): Boolean {
        //501表示token过期
        return response.code == TOKEN_CODE_EXPIRED
    }
}
