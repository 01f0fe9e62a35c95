/*
 * Static helpers for an Android app: a device identifier built from build fields, app and archive
 * package info, connectivity and keyboard checks, runtime permission requests, string-to-number
 * parsing, two-decimal formatting, and conversions between metric and imperial units for distance,
 * speed, height and weight. The distance and speed methods read the stored unit choice on every
 * call, so a changed setting applies to the next call. Several locale methods map the configured
 * primary language to request strings or to a LanguageMode for the connected device. Shared state
 * is the last accepted click time and the ROM version names, which the static initializer reads
 * once when the class loads.
 */
package com.lanvano.health.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.config.FirmwareConfig;
import com.lanvano.health.android.entity.CountryBean2;
import com.lanvofen.sector.s03.R;
import com.s1.lib.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class ContextUtil {

    /** Registers a receiver of the app's own broadcasts: not exported on Android 13 and later. */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The RECEIVER_NOT_EXPORTED constant only exists from API 33, so older releases use
            // the plain two-argument overload.
            context.registerReceiver(receiver, filter);
        }
    }


    /**
     * Builds an identifier by joining manufacturer, model, brand and device name, then the serial
     * number or, if that is unusable, the android_id setting; returns an empty string if anything
     * throws.
     */
    public static String getIMEI(Context ctx) {
        String id = "";

        try {
            //获取设备参数
            String deviceSerial = android.os.Build.SERIAL;//设备序列号
            String deviceManufactur = android.os.Build.MANUFACTURER;//设备厂商
            String deviceModel = android.os.Build.MODEL;//设备型号
            String deviceBrand = android.os.Build.BRAND;//设备品牌
            String deviceId = android.os.Build.DEVICE;

            LogUtil.d("getImei", "serialNum:" + deviceSerial);
            LogUtil.d("getImei", "manufacturer:" + deviceManufactur);
            LogUtil.d("getImei", "model:" + deviceModel);
            LogUtil.d("getImei", "brand:" + deviceBrand);
            LogUtil.d("getImei", "device:" + deviceId);

            // Reads the "android_id" key from the system settings table; if it is null,
            // StringBuffer.append writes the four characters "null" into the identifier.
            String androidId = Settings.System.getString(ctx.getContentResolver(), "android_id");
            LogUtil.d("getImei", "androidId:" + androidId);

            StringBuffer sb = new StringBuffer();
            sb.append(deviceManufactur);
            sb.append(deviceModel);
            sb.append(deviceBrand);
            sb.append(deviceId);
            // 序列号不可用时改用 android_id
            if (!TextUtils.isEmpty(deviceSerial) && deviceSerial != null && !"unknown".equals(deviceSerial.toLowerCase())) {
                sb.append(deviceSerial);
            } else {
                sb.append(androidId);
            }
            id = sb.toString();
            LogUtil.d("getImei", "id:" + id);
        } catch (Exception e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    public static String getDeviceVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 验证权限
     *
     * @param context
     * @param permission 权限
     * @return
     */
    private static boolean checkPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取包信息对象
     *
     * @param context
     * @return
     */
    public static PackageInfo getAppPackageInfo(Context context) {
        // Returns null when the package lookup throws, so callers must handle a null result.
        PackageInfo pInfo = null;
        PackageManager pManager = context.getPackageManager();
        try {
            pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pInfo;
    }

    /**
     * 取包版本名
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // If getAppPackageInfo returned null, this field access throws, the catch logs it and
            // the method returns the initial empty string; a null or empty versionName also yields
            // "".
            versionName = getAppPackageInfo(context).versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (Exception e) {
            DebugLogger.e("VersionInfo", "Exception:" + e);
        }
        return versionName;
    }

    /**
     * 通过路径查询apk
     *
     * @param context
     * @param path
     * @return
     */
    public static PackageInfo getApkInfo(Context context, String path) {
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            // Reads package data from an archive file at the given path rather than an installed
            // package; GET_ACTIVITIES asks for its activity list, and any exception leaves the
            // result null.
            packageInfo = pm.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
        }
        return packageInfo;
    }

    /**
     * 网络状态检查
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            DebugLogger.i("NetWorkState", "Unavailabel");
            return false;
        } else {
            // Scans every known network and returns true at the first one in the CONNECTED state;
            // a null array or no connected entry yields false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        DebugLogger.i("NetWorkState", "Availabel");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses through Double so decimal text is accepted and truncated toward zero: "3.7" gives 3
     * and "1e3" gives 1000; empty, null or unparsable text gives 0.
     */
    public static int toInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int v = 0;
        try {
            v = (int) Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public static float toFloat(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        float v = 0;
        try {
            v = (float) Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Unlike toInt, this uses Long.parseLong, so decimal text such as "3.7" fails to parse and
     * returns 0.
     */
    public static long toLong(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        long v = 0;
        try {
            v = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public static double toDouble(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        double v = 0;
        try {
            v = Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Formats with two fixed decimals using DecimalFormat's default half-even rounding and the
     * default locale, so 3.14159 gives "3.14" but zero returns "0" rather than "0.00".
     */
    public static String getXiaoshu2String(double value) {
        if (value == 0) {
            return "0";
        }
        try {
            DecimalFormat df = new DecimalFormat("#0.00");
            return df.format(value);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Rounds text to two decimals by parsing, formatting and parsing again: "3.14159" becomes
     * 3.14f; unparsable text ends as 0.
     */
    public static float get2xiaoshu(String str) {

        // The text follows the default locale, whose decimal separator may be a comma.
        return toFloat(getXiaoshu2String(toDouble(str)).replace(',', '.'));
    }

    /**
     * Treats the argument as metres and gives kilometres with the hundredths truncated, not
     * rounded: 12345 gives km 12 and 345 / 10 = 34, so "12.34".
     */
    public static String getXiaoshu2String(int number) {
        if (number == 0) {
            return "0";
        }
        int km = number / 1000;
        int hundredths = number % 1000 / 10;
        return String.format("%d.%02d", km, hundredths);
    }

    public static float getPercentage(float finished, float total) {
        // Percentage rounded to two decimals: 3 of 8 gives 37.5, formatted "37.50", parsed back to
        // 37.5f.
        return toFloat(getXiaoshu2String(finished / total * 100).replace(',', '.'));
    }

    /**
     * Time of the last click that isFastClick accepted; shared by every caller in the process.
     */
    private static long lastClickTime;

    /**
     * Returns true when less than 500 ms have passed since the last accepted click; only accepted
     * clicks update the time, so clicks at 0, 400 and 800 ms are accepted, rejected and accepted.
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY limits the query to activities that can be started through an
        // implicit startActivity call.
        return list != null && list.size() > 0;
    }

    /**
     * Detects the keyboard by hiding it: hideSoftInputFromWindow returns true only when it was
     * shown, and it is then shown again, so the call briefly changes the keyboard state.
     */
    public static boolean isSHowKeyboard(Context context, View view) {
        boolean isShowing = false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            imm.showSoftInput(view, 0);
            isShowing = true;
        }
        return isShowing;
    }

    /**
     * 隐藏软件盘
     *
     * @param context
     * @param view
     */
    public static void hideSoftKeyBroad(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard visible if the user opened it explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //显示键盘
    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Toggles the soft input for the whole window rather than targeting the view, so an
        // already visible keyboard is hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 检测是否存在sd卡
     */
    public static boolean isExitsSdcard() {
        // True only when external storage is mounted read-write; read-only media gives false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 查找默认的短信发送的包名
     *
     * @return
     */
    public static String getSmsPackageName(Context context) {

        // Resolves the activity that would handle sending to an "smsto:" address and returns its
        // package, or "" when nothing resolves.
        final Uri SMS_URI_SCHEME_SMSTO = Uri.parse("smsto:");
        Intent smsSendIntent = new Intent(Intent.ACTION_SENDTO, SMS_URI_SCHEME_SMSTO);
        ResolveInfo defaultSmsApp = context.getPackageManager().resolveActivity(smsSendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (defaultSmsApp != null) {
            DebugLogger.d("ACTION_SEND", "--sms->" + defaultSmsApp.activityInfo.packageName);
            return defaultSmsApp.activityInfo.packageName;
        } else {
            return "";
        }

    }


    /**
     * 查找默认的拨打电话的包名
     *
     * @return
     */
    public static String getCallPackageName(Context context) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // Resolves the dial action with no match flags and returns the handling package, or ""
        // when nothing resolves.
        ResolveInfo info = context.getPackageManager().resolveActivity(callIntent, 0);
        if (info != null) {
            DebugLogger.d("ACTION_CALL", info.activityInfo.packageName);
            return info.activityInfo.packageName;
        } else {
            return "";
        }


    }

    public static boolean check_WRITE_EXTERNAL_STORAGE(Context context, int requestCode) {
        return checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);

    }

    /**
     * Returns true only when the permission is already held; otherwise it may start a request and
     * returns false at once, so the result must be handled in onRequestPermissionsResult with the
     * same requestCode.
     */
    public static boolean checkSelfPermission(Context context, String permission
            , int requestCode) {
        // Before API 23 permissions are granted at install time, so the check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Only an Activity can show the request dialog; other contexts just get false with no
        // prompt.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions(((Activity) context),
                    new String[]{permission},
                    requestCode);
        }
        return false;
    }


    /**
     * 使用正则表达式把emoji表情过滤
     *
     * @param source
     * @return
     */
    public static String filterEmoji(String source, String replasment) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(source)) {
            // The first range spans the surrogate pairs for every code point above U+FFFF, and the
            // second catches unpaired surrogates, so all supplementary characters are replaced,
            // not only emoji; replasment is a regex replacement string, where "$" and backslash
            // have special meaning.
            return source.replaceAll(
                    "[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]", replasment);
            // 过滤 带有表情的 emoji 表情
        } else {
            return source;
        }
    }

    public static boolean isZh(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // A suffix test on the primary locale's language code; for two-letter codes it matches
        // only "zh" itself.
        if (language.endsWith("zh")) {
            return true;
        }
        return false;

    }

    public static boolean isEn(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("en")) {
            return true;
        }
        return false;

    }

    /**
     * Maps the primary language to a request string by the first suffix that matches; Chinese
     * gives "China", Russian a bare "ru", and any unlisted language "en-us".
     */
    public static String getLanguageChar(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return "China";
        } else if (language.endsWith("de")) {
            return "de-de";
        } else if (language.endsWith("es")) {
            return "es-es";
        } else if (language.endsWith("fr")) {
            return "fr-fr";
        } else if (language.endsWith("it")) {
            return "it-it";
        } else if (language.endsWith("ja")) {
            return "ja-jp";
        } else if (language.endsWith("ko")) {
            return "ko-kr";
        } else if (language.endsWith("pt")) {
            return "pt-pt";
        } else if (language.endsWith("ru")) {
            return "ru";
        } else {
            return "en-us";
        }
    }

    /**
     * Same mapping as getLanguageChar except that Chinese gives "zh-cn".
     */
    public static String getLanguageHearderChar(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return "zh-cn";
        } else if (language.endsWith("de")) {
            return "de-de";
        } else if (language.endsWith("es")) {
            return "es-es";
        } else if (language.endsWith("fr")) {
            return "fr-fr";
        } else if (language.endsWith("it")) {
            return "it-it";
        } else if (language.endsWith("ja")) {
            return "ja-jp";
        } else if (language.endsWith("ko")) {
            return "ko-kr";
        } else if (language.endsWith("pt")) {
            return "pt-pt";
        } else if (language.endsWith("ru")) {
            return "ru";
        } else {
            return "en-us";
        }
    }


    /**
     * Masks characters 3 to 6 of numbers longer than seven characters: "12345678901" gives
     * "123****8901"; shorter input is returned as is and null throws NullPointerException.
     */
    public static String getPhoneNumber(String phoneNumber) {

        if (phoneNumber.length() > 7) {
            return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7
                    , phoneNumber.length());
        }
        return phoneNumber;
    }

    /**
     * 隐藏邮箱
     *
     * @param email
     * @return
     */
    public static String getEmail(String email) {
        // Replaces everything before the first "@" with four asterisks: "name@host" gives
        // "****@host"; text without "@" makes substring(-1) throw.
        return "****" + email.substring(email.indexOf("@"));
    }

    /**
     * Joins value and unit with no space, such as "12.34" followed by the km string.
     */
    public static String getDistanceString(Context context, int distance) {
        String[] str = getDistanceValueUnit(context, distance);
        return String.format("%s%s", str[0], str[1]);
    }

    /**
     * 0 下标 距离 值 1 下标 distance/km /mile
     *
     * @param context
     * @param distance
     * @return
     */
    public static String[] getDistanceValueUnit(Context context, int distance) {
        // The stored setting is an ordinal into SportsUnitMode, default 0; a stored value outside
        // the enum's range makes the array index throw.
        SportsUnitMode mode = SportsUnitMode.values()[com.lanvano.health.android.database.Settings.bracelet().getInt("key_gy_zhi_switch", 0)];
        String values[] = new String[2];
        if (mode == SportsUnitMode.METRIC) {
            // distance is in metres; metric output truncates to hundredths of a kilometre.
            values[0] = getXiaoshu2String(distance);
            values[1] = context.getString(R.string.km);
        } else {
            // Imperial output goes through getDistanceOfMile with the same metre value.
            values[0] = getDistanceOfMile(distance);
            values[1] = context.getString(R.string.mile);
        }
        return values;
    }

    public static String getDistanceValueUnit2(int distance) {
        // Same unit choice as getDistanceValueUnit but with literal "km" and "mile" suffixes
        // instead of string resources.
        SportsUnitMode mode = SportsUnitMode.values()[com.lanvano.health.android.database.Settings.bracelet().getInt("key_gy_zhi_switch", 0)];
        String value;
        if (mode == SportsUnitMode.METRIC) {
            value = getXiaoshu2String(distance) + "km";
        } else {
            value = getDistanceOfMile(distance) + "mile";
        }
        return value;
    }

    /**
     * 速度
     *
     * @param context
     * @param km
     * @return
     */
    public static String getSpeedValueUnit(Context context, float km) {
        // km is a speed in kilometres per hour; the float widens to the double overload, so metric
        // speed is rounded to two decimals rather than truncated.
        SportsUnitMode mode = SportsUnitMode.values()[com.lanvano.health.android.database.Settings.bracelet().getInt("key_gy_zhi_switch", 0)];
        String value;
        if (mode == SportsUnitMode.METRIC) {
            value = getXiaoshu2String(km) + context.getString(R.string.speed_unit);
        } else {
            // Converts the speed to metres for getDistanceOfMile: 10 km/h gives 10000 m, about
            // 10936.5 yards, so 6 miles and floor(376.5 * 100 / 1760) = 21 hundredths, "6.21".
            value = String.format("%s%s/%s", getDistanceOfMile(km * 1000), context
                    .getString
                    (R.string
                            .mile), context.getString(R.string.hour));
        }
        return value;
    }

    /**
     * 米转英里
     *
     * @param meter
     * @return
     */
    public static String getDistanceOfMile(float meter) {
//        1公里=1000米=0.62137119英里;
//        1码=0.9144公尺=3英尺；
        meter = (meter * 10936 + 5000) / 10000;
        // The line above turns metres into yards with 1.0936 yards per metre plus half a yard in
        // float arithmetic; 1609 m gives 1760.1024 yards.
        int yard = 1760;

        // Whole miles at 1760 yards each: 1760.1024 yards gives 1.
        int mile = (int) Math.floor(meter / yard);
        // Hundredths of a mile from the remaining yards, truncated: 0.1024 yards gives 0, so 1609
        // m yields "1.00".
        int fragments = (int) Math.floor(((meter % yard) * 100) / yard);
        return String.format("%d.%02d", mile, fragments);
    }

    /**
     * Checks language suffixes in order and returns the first match, so each language maps to one
     * mode and anything unlisted gets EN.
     */
    public static LanguageMode getLanguageMode(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            String country = locale.getCountry();
            // Chinese with a Taiwan or Hong Kong region, in any letter case, gets TW_HK; every
            // other Chinese region gets CH.
            if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country)) {
                return LanguageMode.TW_HK;
            }
            return LanguageMode.CH;
        } else if (language.endsWith("de")) {
            return LanguageMode.DE;
        } else if (language.endsWith("es")) {
            return LanguageMode.ES;
        } else if (language.endsWith("fr")) {
            return LanguageMode.FR;
        } else if (language.endsWith("it")) {
            return LanguageMode.IT;
        } else if (language.endsWith("ja")) {
            return LanguageMode.JP;
        } else if (language.endsWith("ko")) {
            return LanguageMode.KO;
        } else if (language.endsWith("pt")) {
            return LanguageMode.PT;
        } else if (language.endsWith("ru")) {
            return LanguageMode.RU;
        } else if (language.endsWith("tr")) {
            return LanguageMode.TR;
        } else if (language.endsWith("nl")) {
            return LanguageMode.NL;
        } else if (language.endsWith("el")) {
            return LanguageMode.EL;
        } else if (language.endsWith("th")) {
            return LanguageMode.THAI;
        } else if (language.endsWith("ar")) {
            return LanguageMode.AR;
        } else if (language.endsWith("iw")) {
            return LanguageMode.IW;
        } else if (language.endsWith("pl")) {
            return LanguageMode.CYRL;
        } else if (language.endsWith("az") || language.endsWith("uz") || language.endsWith("sr")) {
            // getScript needs API 21. Below that, these languages always map to LATIN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && locale.getScript().equals("Cyrl")) {
                return LanguageMode.CYRL;
            }
            return LanguageMode.LATIN;
        }

        return LanguageMode.EN;
    }

    /**
     * True only for Italian, Japanese or English as the primary language.
     */
    public static boolean isShowHelp(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("it") || language.endsWith("ja") || language.endsWith("en")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取天气城市 名称
     *
     * @param context
     * @return
     */
    public static String getCity(Context context) {

        // Reads the saved weather city; with none saved, the localized default city string is
        // returned.
        CountryBean2 city = (CountryBean2) com.lanvano.health.android.database.Settings.bracelet().getObject("key_weather_city");

        if (city == null) {
            return context.getString(R.string.default_city);
        }
        // The Chinese name is returned only for a Chinese locale, otherwise the English name.
        if (isZh(context)) {
            return city.namech;
        }
        return city.nameen;
    }

    /**
     * 获取中文城市名称
     *
     * @param context
     * @return
     */
    public static String getCityZH(Context context) {

        // Like getCity but always returns the Chinese name when a city is saved.
        CountryBean2 city = (CountryBean2) com.lanvano.health.android.database.Settings.bracelet().getObject("key_weather_city");
        if (city == null) {
            return context.getString(R.string.default_city);
        }
        return city.namech;
    }

    /**
     * 长度单位 厘米 cm 转 英尺 FT (1英尺 =0.3048米)
     *
     * @param cm
     * @return FT 保留两位小数
     */
    public static String cmToFT(int cm) {
        // Converts centimetres to feet with two rounded decimals: 180 cm gives 70.866 inches,
        // 5.9055 feet, 590.55 rounded to 591, so "5.91".
        int number = Math.round((cm / 2.54f / 12.0f * 100));
        int whole = number / 100;
        int hundredths = number % 100;
        return String.format("%d.%02d", whole, hundredths);
    }

    public static String ftToCM(float ft) {
        // Converts feet back to whole centimetres: 5.91 ft gives 180.14, rounded to "180".
        return String.valueOf(Math.round((ft) * 12.f * 2.54f));
    }

    /**
     * 质量单位 kg (公斤)转 lb (磅 1磅等于0.4536千克) 保留两位小数
     *
     * @param kg
     * @return
     */
    public static String kgToLB(int kg) {
        // Converts kilograms to pounds with two rounded decimals: 70 kg gives 154.3236, 15432
        // hundredths, so "154.32".
        int number = Math.round((kg * 2.2046225f * 100));
        int whole = number / 100;
        int hundredths = number % 100;
        return String.format("%d.%02d", whole, hundredths);
    }

    public static String lbToKG(float lb) {
        // Converts pounds to whole kilograms: 154.32 lb gives 69.998, rounded to "70".
        return String.valueOf(Math.round((lb / 2.2046225f)));
    }

    /**
     * 获取手环产品 型号
     */
    public static String getBraceletCode() {
        // Without software info from the connected device the code is "UnKnow".
        if (SoftwareManager.getManager().getDeviceSoftwareInfo() == null) {
            return "UnKnow";
        }
        int type = SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq();
        // A device reporting sequence 0 whose last connected name is "SX1" is treated as sequence
        // 2 before the lookup.
        if (type == 0 && "SX1".equals(com.lanvano.health.android.database.Settings.bracelet().getString("key_latst_connected_name", ""))) {
            type = 2;
        }
        // The configured name for this sequence wins; the hex code is only the fallback when none
        // is configured.
        String name = FirmwareConfig.getConfigs().get(type);
        String code;
        // Values above 127 are padded to an even number of hex digits: 300 gives "12C", shown as
        // "0x012C".
        if (type > 127) {
            code = Integer.toHexString(type).toUpperCase();
            if (TextUtils.isEmpty(name)) {
                name = "0x" + (code.length() % 2 == 0 ? code : "0" + code);
            }
        } else {
            // Other values, negatives included, use only their low byte padded to two digits: 10
            // gives "0x0A" and -1 gives "0xFF".
            code = Integer.toHexString(type & 0xFF).toUpperCase();
            if (TextUtils.isEmpty(name)) {
                name = "0x" + (code.length() == 1 ? "0" + code : code);
            }
        }
        DebugLogger.e("contextUtils", type + "====" + code + "=====" + name);

        return name;
    }


    public static boolean isZipFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only an exact lower-case or upper-case ".zip" suffix counts; mixed case such as ".Zip"
        // gives false.
        return path.endsWith(".zip") || path.endsWith(".ZIP");
    }


    /**
     * System property keys read once by the static initializer; values are stored lower-cased.
     */
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_FLYME_VERSION_NAME = "ro.build.display.id";
    private static final String FLYME = "flyme";
    private static final String TAG = "PhoneInfoUtil";
    /**
     * Set only by the static initializer; they stay null if the property lookup fails, so isMIUI
     * then reports false.
     */
    private static String sMiuiVersionName;
    private static String sFlymeVersionName;

    static {
        Properties prop = new Properties();
        // Before API 26 the build.prop file under the system root directory is loaded directly;
        // from API 26 on the Properties stay empty and every key goes through the reflected
        // lookup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream fileInputStream = null;
            try {
                File file = new File(Environment.getRootDirectory(), "build.prop");
                fileInputStream = new FileInputStream(file);
                prop.load(fileInputStream);
            } catch (Exception e) {
                LogUtils.d(TAG, e.getMessage());
            } finally {

                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        try {
            // SystemProperties is not a public API, so its get(String) method is looked up
            // reflectively; if that fails, both version names stay null.
            Class clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class);

            sMiuiVersionName = getLowerCaseName(prop, get, KEY_MIUI_VERSION_NAME);
            sFlymeVersionName = getLowerCaseName(prop, get, KEY_FLYME_VERSION_NAME);
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }
    }

    public static boolean isMIUI() {
        // Any non-empty MIUI version name counts as MIUI.
        return !TextUtils.isEmpty(sMiuiVersionName);
    }

    /**
     * Prefers the value from the loaded build.prop and falls back to the reflected
     * SystemProperties.get; a failed invoke leaves null, and a found value is lower-cased.
     */
    private static String getLowerCaseName(Properties p, Method get, String key) {
        String name = p.getProperty(key);
        if (name == null) {
            try {
                name = (String) get.invoke(null, key);
            } catch (Exception ignore) {

            }
        }
        if (name != null) {
            name = name.toLowerCase();
        }
        return name;
    }
}
