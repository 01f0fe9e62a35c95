/*
 * Parcelable holder for an OAuth2 access token and its expires_in value.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Oauth2Token(var access_token:String,var expires_in:Int):Parcelable
