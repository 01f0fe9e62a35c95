/*
 * Parcelable bundle of product code, version, check type, MAC and device id, which the caller must
 * supply, plus package name and version name that default to the running app's via AppUtils and
 * appType defaulting to 1.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcelable
import com.blankj.utilcode.util.AppUtils
import kotlinx.parcelize.Parcelize

@Parcelize
data class CheckUpdateParameter(var productCode: String,
                                var version: String,
                                var checkType: Int,
                                var mac: String,
                                var deviceId: String,
                                var packageName: String = AppUtils.getAppPackageName(),
                                var appVersion: String = AppUtils.getAppVersionName(),
                                var appType: Int = 1) : Parcelable
