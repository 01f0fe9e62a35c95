/*
 * Request parameters pairing a device id with this app's package and version name; the defaults
 * are read from AppUtils at each construction, and appType starts at 1.
 */
package com.lanvofen.usermanage.entitys

import com.blankj.utilcode.util.AppUtils

data class GetAppSupportBlueParameter(
    var deviceId: String = "",
    var packageName: String = AppUtils.getAppPackageName(),
    var appVersion: String = AppUtils.getAppVersionName(),
    var appType: Int = 1
)
