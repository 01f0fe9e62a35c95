package com.lanvofen.usermanage.interceptor

import com.drake.net.interceptor.RequestInterceptor
import com.drake.net.request.BaseRequest
import com.lanvofen.usermanage.AbUserManage

class UserRequestInterceptor(
    var userManager: AbUserManage
) : RequestInterceptor {

    /**
     * The keys are read for each request, so keys stored by UserInterceptor apply to requests
     * built afterwards.
     */
    override fun interceptor(request: BaseRequest) {
        request.run {
            addHeader("appsign", userManager.onGatApiRefreshKey())
            addHeader("authsign", userManager.onGatUserAccessKey())

        }
    }
}
