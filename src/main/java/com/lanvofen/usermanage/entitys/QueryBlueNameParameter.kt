/*
 * Parcelable query pairing a company id with a mutable list of mac strings.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class QueryBlueNameParameter(var companyId: String, var mac: MutableList<String>):Parcelable
