/*
 * Holds the relative API paths, the expired-token response code and the storage key for the last
 * gateway address. Net resolves relative paths against the NetConfig host, so a new address passed
 * to setWayAddress moves every one of these endpoints with it.
 */
package com.lanvofen.usermanage

/**
 * Numeric response code, kept apart from the path strings below.
 */
internal const val TOKEN_CODE_EXPIRED = 501
internal const val API_REFRESH_TOKEN = "/service/user/refreshToken"
internal const val API_LOGIN = "/service/user/login"
internal const val API_REGISTER = "/service/user/regiestr"
internal const val API_OAUTH_2 = "/auth/config/oauth2"
internal const val API_CHECK_GATE_WAY = "/auth/config/checkGateWay"
internal const val API_VERIFY_SDK = "/service/deviceVerify/verifySdk"
internal const val API_QUERY_BLUE_NAME = "/service/deviceVerify/queryBlueName"
internal const val API_QUERY_SDK_CONFIG = "/service/sdkConfigure/query"
internal const val API_CHECK_UPDATE = "/service/firmware/chechUpdate"
internal const val API_BIND_DEVICE = "/service/userdevice/bind"
internal const val API_UNBIND_DEVICE = "/service/userdevice/unbind"
internal const val API_MY_DEVICE = "/service/userdevice/mydevice"
internal const val API_GET_APP_SUPPORT_BLUE = "/service/sdkConfigure/getAppSupportBlue"
internal const val API_BANNER = "/thrid/ad/banner"
internal const val API_BOOT_SCREEN = "/thrid/ad/bootScreen"
internal const val API_UPGRADE_APP = "/service/sdkConfigure/upgradeApp"
internal const val API_QUERY_KNOWLEDGEABLE = "/thrid/app/knowledgeable"
internal const val API_TRANSFORMER = "/data/upload/transformer"


internal const val KEY_LAST_WAY_ADDRESS = "last_way_address"  //记录上次网关地址
