/*
 * Parcelable response envelope around a UserForRefreshToken, which must itself be Parcelable for
 * @Parcelize to generate code.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RefreshTokenResult(
    var code: Int,
    var data: UserForRefreshToken,
    var success: Boolean,
    var timestamp: Long):Parcelable
