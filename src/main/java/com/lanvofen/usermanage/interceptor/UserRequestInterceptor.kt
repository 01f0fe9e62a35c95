package com.lanvofen.usermanage.interceptor

import com.drake.net.interceptor.RequestInterceptor
import com.drake.net.request.BaseRequest
import com.lanvofen.usermanage.AbUserManage

/**
 * The header names that carry the app key and the user key.
 */
private const val APP_SIGN = "appsign"
private const val AUTH_SIGN = "authsign"

class UserRequestInterceptor(
    var userManager: AbUserManage
) : RequestInterceptor {

    /**
     * The keys are read for each request, so keys stored by UserInterceptor apply to requests
     * built afterwards.
     */
    override fun interceptor(request: BaseRequest) {
        request.run {
            addHeader(APP_SIGN, userManager.onGatApiRefreshKey())
            addHeader(AUTH_SIGN, userManager.onGatUserAccessKey())

        }
    }
}
