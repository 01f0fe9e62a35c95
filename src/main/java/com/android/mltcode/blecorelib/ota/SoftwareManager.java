/*
 * Parses version texts into SoftwareInfo by pulling out their runs of digits. It keeps the band's
 * firmware and UI info alongside the newest offered ones in a replaceable singleton. The update
 * checks compare getVersion, which joins main, major and minor as decimal digits into one int.
 * reSet swaps in an empty manager, so a reference obtained earlier through getManager keeps its
 * old data.
 */
package com.android.mltcode.blecorelib.ota;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The firmware and UI versions of the connected band and the newest ones the server offers.
 * A version text holds number groups: with four or more, the first is the device sequence (hex,
 * e.g. "0107") and the last three are main.major.minor; with fewer, the groups are the version.
 */
public class SoftwareManager {
    private static SoftwareManager manager = new SoftwareManager();
    private SoftwareInfo deviceSoftwareInfo;
    private SoftwareInfo deviceUiSoftwareInfo;
    private SoftwareInfo lastFirmware;
    private SoftwareInfo lastUiSoftwareInfo;

    public static SoftwareManager getManager() {
        return manager;
    }

    /** Forgets everything (after an unbind). */
    public static void reSet() {
        manager = new SoftwareManager();
    }

    public static SoftwareInfo parserFromDevice(String version, int maxUrl) {
        SoftwareInfo info = parse(false, version);
        // maxUrl is set only on this path; the other parsers leave it 0.
        info.maxUrl = maxUrl;
        return info;
    }

    /** The comparable number of a version text (main, major and minor digits joined), 0 if none. */
    public static int parserFromDevice(String versionCode) {
        // Example: "1.2.3" gives 123. Text with no digits gives 0.
        return parse(false, versionCode).getVersion();
    }

    public static SoftwareInfo parserFromService(boolean isUI, String versionStr) {
        return parse(isUI, versionStr);
    }

    public static SoftwareInfo parserUiVersion(String uiVersion) {
        return parse(true, uiVersion);
    }

    /**
     * Example: "V0107_1.2.3" yields the groups 0107, 1, 2, 3, giving deviceSeq 0x107 = 263 and
     * main.major.minor 1.2.3. Null text becomes "" and leaves every field 0.
     */
    private static SoftwareInfo parse(boolean isUI, String text) {
        SoftwareInfo info = new SoftwareInfo();
        info.isUI = isUI;
        info.versionCode = text == null ? "" : text;
        List<String> groups = new ArrayList<>();
        // \d matches only ASCII digits by default. A digit run too large for an int makes the
        // parseInt calls below throw NumberFormatException.
        Matcher m = Pattern.compile("\\d+").matcher(info.versionCode);
        while (m.find()) groups.add(m.group());
        int n = groups.size();
        // The first group is read as hex, so "0107" gives 263, not 107.
        if (n >= 4) info.deviceSeq = Integer.parseInt(groups.get(0), 16);
        if (n >= 1) info.main = Integer.parseInt(groups.get(Math.max(0, n - 3)));
        if (n >= 2) info.major = Integer.parseInt(groups.get(n - 2));
        if (n >= 3) info.minor = Integer.parseInt(groups.get(n - 1));
        return info;
    }

    public void deviceSoftwareInfo(SoftwareInfo info) {
        deviceSoftwareInfo = info;
    }

    public SoftwareInfo getDeviceSoftwareInfo() {
        return deviceSoftwareInfo;
    }

    public void setDeviceUiSoftwareInfo(SoftwareInfo info) {
        deviceUiSoftwareInfo = info;
    }

    public void setLastFirmware(SoftwareInfo info) {
        lastFirmware = info;
    }

    public SoftwareInfo getLastFirmware() {
        return lastFirmware;
    }

    public SoftwareInfo getLastUiSoftwareInfo() {
        return lastUiSoftwareInfo;
    }

    public boolean isNeedUpdate() {
        return isNewer(lastFirmware, deviceSoftwareInfo);
    }

    public boolean isNeedUpdateUI() {
        return isNewer(lastUiSoftwareInfo, deviceUiSoftwareInfo);
    }

    private static boolean isNewer(SoftwareInfo offered, SoftwareInfo current) {
        // No update is reported when either side is missing or the band's version parsed to 0.
        return offered != null && current != null && current.getVersion() > 0 && offered.getVersion() > current.getVersion();
    }

    public static class SoftwareInfo {
        private String versionCode;
        private String protocolVersion;
        private boolean isUI;
        private boolean needDecode;
        private int deviceSeq;
        private int main;
        private int major;
        private int minor;
        private int maxUrl;

        public String getVersionCode() {
            return versionCode;
        }

        public String getProtocolVersion() {
            return protocolVersion;
        }

        public void setProtocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
        }

        /** The product number of the band (e.g. 0x0107). */
        public int getDeviceSeq() {
            return deviceSeq;
        }

        public int getMain() {
            return main;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public String getFirmwareCode() {
            // Prints deviceSeq as four uppercase hex digits, so 263 gives "0107".
            return String.format("%04X", deviceSeq);
        }

        /** Whether the firmware file is encrypted; the server marks none. */
        public boolean isNeedDecode() {
            return needDecode;
        }

        int getVersion() {
            try {
                // Joins the parts as digit text: main 1, major 2, minor 3 gives "123" and so 123.
                // A join longer than an int can hold falls back to 0, which isNewer treats as
                // unknown.
                return Integer.parseInt(String.format("%d%d%d", main, major, minor));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "SoftwareInfo{" + versionCode + " seq=" + getFirmwareCode() + " " + main + "." + major + "." + minor
                    + " protocol=" + protocolVersion + (isUI ? " ui" : "") + "}";
        }
    }
}
