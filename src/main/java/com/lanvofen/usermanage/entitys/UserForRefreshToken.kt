/*
 * Holds a user id and two keys as a Parcelable. createFromParcel reads the fields in the order
 * writeToParcel writes them, so the two methods must change together.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcel
import android.os.Parcelable

data class UserForRefreshToken (
  var userId: Int,
  var accessKey: String,
  var refreshKey: String
): Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
    writeInt(userId)
    writeString(accessKey)
    writeString(refreshKey)
    Unit
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UserForRefreshToken> = object : Parcelable.Creator<UserForRefreshToken> {
      // The fields are read by position: an int, then two strings. The non-null assertions throw
      // if either string comes back null.
      override fun createFromParcel(source: Parcel): UserForRefreshToken = UserForRefreshToken(
        source.readInt(),
        source.readString()!!,
        source.readString()!!
      )
      override fun newArray(size: Int): Array<UserForRefreshToken?> = arrayOfNulls(size)
    }
  }
}
