/*
 * Holds one day's forecast packed into byte-sized fields for sending. The constructor stamps the
 * issue month, day, hour and minute from the device clock. It takes the year (two digits), month
 * and day from the given forecast date, and splits each temperature into a magnitude byte plus one
 * shared sign bitmask. There are only getters, so nothing changes after construction.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.Calendar;
import java.util.Date;

public class WeatherInfoBean {
    /**
     * The issue-time fields come from the device clock at construction, not from any argument.
     */
    private byte issuedMonth;   //< 天气预报日期：月
    private byte issuedDay;     //< 天气预报日期：日
    private byte issuedHour;    //< 天气预报日期：时
    private byte issuedMinute;  //< 天气预报日期：分

    private byte weatherYear;  //< 天气预报日期中的公历日期：年
    private byte weatherMonth; //< 天气预报日期中的公历日期：月
    private byte weatherDay;   //< 天气预报日期中的公历日期：日
    private byte weatherType;  //< 天气类型

    private byte tempSymbol;   //< 温度符号位
    private byte temp;         //< 温度绝对值
    private byte maxTemp;      //< 最高温度绝对值
    private byte minTemp;      //< 最低温度绝对值

    public byte getIssuedMonth() {
        return issuedMonth;
    }

    public byte getIssuedDay() {
        return issuedDay;
    }

    public byte getIssuedHour() {
        return issuedHour;
    }

    public byte getIssuedMinute() {
        return issuedMinute;
    }

    public byte getWeatherYear() {
        return weatherYear;
    }

    public byte getWeatherMonth() {
        return weatherMonth;
    }

    public byte getWeatherDay() {
        return weatherDay;
    }

    public byte getWeatherType() {
        return weatherType;
    }

    public byte getTempSymbol() {
        return tempSymbol;
    }

    public byte getTemp() {
        return temp;
    }

    public byte getMaxTemp() {
        return maxTemp;
    }

    public byte getMinTemp() {
        return minTemp;
    }

    public WeatherInfoBean(Date weatherDateTime, int weatherType, int temp, int maxTemp, int minTemp) {
        DebugLogger.d("WeatherInfoBean", "init type = " + weatherType + ", temp = " + temp + ", maxTemp = " + maxTemp + ", minTemp = " + minTemp);

        //< 发布时间
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        issuedMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
        issuedDay = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        issuedHour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        issuedMinute = (byte) calendar.get(Calendar.MINUTE);

        //< 预测天气时间
        calendar.setTime(weatherDateTime);
        // Only the last two digits of the year are kept, so the value fits a byte.
        weatherYear = (byte) (calendar.get(Calendar.YEAR) % 100);
        weatherMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
        weatherDay = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        // These casts keep the low 8 bits, so type codes and temperature magnitudes come back
        // unchanged only up to 127.
        this.weatherType = (byte) weatherType;

        // Only magnitudes are stored here; the signs go into tempSymbol below.
        this.temp = (byte) Math.abs(temp);
        this.maxTemp = (byte) Math.abs(maxTemp);
        this.minTemp = (byte) Math.abs(minTemp);

        StringBuffer sb = new StringBuffer();
        // Builds a three-bit string with min first, so min is bit 2, max is bit 1 and the current
        // temperature is bit 0. A bit is 1 when its value is 0 or below. Example: min -3, max 5
        // and temp 0 give "101", which parses as 5.
        sb.append(minTemp > 0 ? 0 : 1);
        sb.append(maxTemp > 0 ? 0 : 1);
        sb.append(temp > 0 ? 0 : 1);
        this.tempSymbol = (byte) Integer.parseInt(sb.toString(), 2);

        DebugLogger.d("WeatherInfoBean", "convert: issuedMonth = " + issuedMonth + ", issuedDay = " + issuedDay
                + ", issuedHour = " + issuedHour + ", issuedMinute = " + issuedMinute + ", weatherYear = " + weatherYear
                + ", weatherMonth = " + weatherMonth + ", weatherDay" + weatherDay + ", weatherType = " + this.weatherType
                + ", temp = " + this.temp + ", maxTemp = " + this.maxTemp + ", minTemp = " + this.minTemp
                + ", sb = " + sb.toString() + ", tempSymbol = " + tempSymbol);
    }


}
