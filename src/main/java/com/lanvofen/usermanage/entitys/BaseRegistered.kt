/*
 * Parcelable record of a user id plus an access key and a refresh key, each with its own time.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BaseRegistered(var userId: Int,
                          var accessKey: String,
                          var accessKeyTime: Long,

                          var refreshKey: String,
                          var refreshKeyTime: Long) : Parcelable
