/*
 * Parcelable app identity: package name and version name default to the running app's via
 * AppUtils, appType to 1.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcelable
import com.blankj.utilcode.util.AppUtils
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppParameter(var packageName: String = AppUtils.getAppPackageName(),
                        var appVersion: String = AppUtils.getAppVersionName(),
                        var appType: Int = 1) : Parcelable
