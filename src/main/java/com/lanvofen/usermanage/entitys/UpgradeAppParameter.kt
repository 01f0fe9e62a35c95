/*
 * Request parameters giving this app's package and version name, read from AppUtils when
 * constructed unless passed in.
 */
package com.lanvofen.usermanage.entitys

import com.blankj.utilcode.util.AppUtils

data class UpgradeAppParameter(var packageName: String = AppUtils.getAppPackageName(),
                               var version: String = AppUtils.getAppVersionName())
