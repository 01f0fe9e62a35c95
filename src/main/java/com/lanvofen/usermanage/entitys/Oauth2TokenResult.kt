/*
 * Parcelable response envelope that wraps an Oauth2Token with a status code, a success flag and a
 * timestamp.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Oauth2TokenResult(var code: Int, var data: Oauth2Token, var success: Boolean, var timestamp: Long):Parcelable
