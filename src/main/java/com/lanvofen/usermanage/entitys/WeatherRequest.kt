/*
 * Packs a list of weather queries plus the request id sn into a Parcel. The list is written as a
 * count followed by each WeatherInfo's own fields. Reading takes the count first, rebuilds that
 * many items, then reads sn, so the write and read order must stay aligned.
 */
package com.lanvofen.usermanage.entitys

import android.os.Parcel
import android.os.Parcelable

/**
 * @param sn 请求的唯一标识
 * */
data class WeatherRequest(
  var query:List<WeatherInfo>,
  var sn:String
):Parcelable{

  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
    // The size prefix tells the reader how many WeatherInfo records follow. An empty list writes
    // only 0, and sn comes right after it.
    writeInt(query.size)
    query.forEach { it.writeToParcel(this, flags) }
    writeString(sn)
    Unit
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<WeatherRequest> = object : Parcelable.Creator<WeatherRequest> {
      override fun createFromParcel(source: Parcel): WeatherRequest {
        val count = source.readInt()
        val query = ArrayList<WeatherInfo>(count)
        // With a count of 2, two WeatherInfo records are read in sequence, which leaves the parcel
        // positioned at sn.
        for(i in 0 until count){
          query.add(WeatherInfo.CREATOR.createFromParcel(source))
        }
        val sn = source.readString()!!
        return WeatherRequest(query,sn)
      }

      override fun newArray(size: Int): Array<WeatherRequest?> = arrayOfNulls(size)
    }
  }


  data class WeatherInfo(
    /**
     * @param cityName 城市名称
     * @param lon 经度
     * @param lat 纬度
     * @param type 请求天气类型
     * */
    var cityName:String,
    var lon:String,
    var lat:String,
    var type:Int
  ):Parcelable{

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
      writeString(cityName)
      writeString(lon)
      writeString(lat)
      // type is written last as an int, so createFromParcel reads three strings and then one int.
      writeInt(type)
      Unit
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<WeatherInfo> = object : Parcelable.Creator<WeatherInfo> {
        override fun createFromParcel(source: Parcel): WeatherInfo = WeatherInfo(
          source.readString()!!,
          source.readString()!!,
          source.readString()!!,
          source.readInt()
        )
        override fun newArray(size: Int): Array<WeatherInfo?> = arrayOfNulls(size)
      }
    }
  }
}
