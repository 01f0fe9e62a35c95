/*
 * Carries a company id, device type, device id and package name as a Parcelable. If no package
 * name is passed, packageName defaults to the running app's package name from AppUtils. All four
 * strings are written and read back in the same fixed order.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcel
import android.os.Parcelable

import com.blankj.utilcode.util.AppUtils

/**
 *
 * CompanyId: 总控ID;
    devicetype: 设备型号;
    deviceId: 设备ID,获取设备 Android id;
    packageName: 应用包名(包名默认当前应用包名 可以不传);
 * */
data class VerifySdkParameter(
  var companyId:String,
  var devicetype:String,
  var deviceId:String,
  var packageName:String = AppUtils.getAppPackageName()
) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
    writeString(companyId)
    writeString(devicetype)
    writeString(deviceId)
    writeString(packageName)
    Unit
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<VerifySdkParameter> = object : Parcelable.Creator<VerifySdkParameter> {
      // The four strings are read by position to match writeToParcel. The packageName default is
      // not used here because the stored value is passed in explicitly. Any null string throws.
      override fun createFromParcel(source: Parcel): VerifySdkParameter = VerifySdkParameter(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
      )
      override fun newArray(size: Int): Array<VerifySdkParameter?> = arrayOfNulls(size)
    }
  }
}
