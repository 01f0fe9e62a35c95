package com.android.mltcode.blecorelib.utils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;

public class ContextUtil {

    /** The server's weather type code (a number) is the band's weather index. */
    public static int getWeatherIndex(String weather) {
        return toInt(weather, 0);
    }

    public static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The local offset from UTC in whole hours. */
    public static int getTimeZoneHour() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }

    /** The phone's Wi-Fi MAC as "AA:BB:CC:DD:EE:FF", or "" when the system hides it. */
    public static String getLocalMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null || mac.length != 6) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            DebugLogger.e("ContextUtil", "getLocalMacAddress: " + e);
        }
        return "";
    }
}
