/*
 * Keeps per-bracelet feature switches as JSON strings in the Settings.bracelet() store and turns a
 * chosen string into lookup maps. initConfigData seeds nine bracelet numbers with built-in JSON,
 * but only where nothing is stored yet, so values written through setBraceletConfig survive later
 * seeding. getBraceletConfig reads a string back, and getConfig parses it into three maps keyed by
 * the numeric codes of the constants below. getConfig also publishes its result in the static
 * configMap, so code reading configMap sees the most recently parsed bracelet.
 */
package com.lanvano.health.android.utils;

import android.text.TextUtils;

import com.lanvano.health.android.database.Settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class initLocalData {
    /**
     * Message-source codes, used as the "name" values in a msgStatus array. Every built-in JSON
     * string lists only 300 to 304, so 305 to 317 get null from the parsed message map unless a
     * stored string adds them.
     */
    public static final int MSG_QQ = 301;
    public static final int MSG_WECHAT = 300;
    public static final int MSG_CALL = 302;
    public static final int MSG_MESSAGE = 303;
    public static final int MSG_ALIPAY = 304;
    public static final int MSG_TAOBAO = 305;
    public static final int MSG_FACEBOOK = 306;
    public static final int MSG_SKYPE = 307;
    public static final int MSG_TWITTER = 308;
    public static final int MSG_WHATS_APP = 309;
    public static final int MSG_LINE = 310;
    public static final int MSG_IN = 311;
    public static final int MSG_INSTAGRAM = 312;
    public static final int MSG_MESSENGER = 313;
    public static final int MSG_KAKAOTALK = 314;
    public static final int MSG_GMAIL = 315;
    public static final int MSG_SNAPCHAT = 316;
    public static final int MSG_OTHER = 317;

    /**
     * Base-feature codes for baseStatus entries. 110 appears only in the strings for bracelets 179
     * and 180, and 111 appears in none of the built-in strings.
     */
    public static final int NUM_BP = 100;
    public static final int NUM_HR = 101;
    public static final int NUM_WALK = 102;
    public static final int NUM_SLEEP = 103;
    public static final int NUM_BO = 104;
    public static final int NUM_ALARM = 105;
    public static final int NUM_HR_SET = 106;
    public static final int NUM_BO_SET = 107;
    public static final int NUM_STYLE = 108;
    public static final int NUM_DIS = 109;
    public static final int NUM_TEMP = 110;
    public static final int NUM_WEATHER = 111;
    /**
     * Sport codes for sportStatus entries. No constant or JSON entry uses 208, so the codes jump
     * from 207 to 209.
     */
    public static final int SPORT_BASKETBALL = 200;
    public static final int SPORT_FOOTBALL = 201;
    public static final int SPORT_BADMINTON = 202;
    public static final int SPORT_BICYCLE = 203;
    public static final int SPORT_RUN = 204;
    public static final int SPORT_SWIM = 205;
    public static final int SPORT_WALK = 206;
    public static final int SPORT_MOUNTAIN = 207;
    public static final int SPORT_TREADMILL = 209;
    public static final int SPORT_FAST_WALK = 210;
    public static final int SPORT_FREE_TRAIN = 211;
    public static final int SPORT_YOGA = 212;
    public static final int SPORT_DUMBBELL = 213;
    public static final int SPORT_ROPESKIP = 214;
    public static final int SPORT_BOXING = 215;

    /**
     * Written only at the end of getConfig, and it holds the very map that getConfig returned, not
     * a copy. If a parse throws, it keeps the result of the last successful call, and it stays
     * null if no call has succeeded.
     */
    public static Map<String, HashMap<Integer, Boolean>> configMap;

    /**
     * Outer keys of the map built by getConfig, one for each of the three status arrays.
     */
    public static final String KEY_BASESTATUS = "KEY_BASESTATUS";
    public static final String KEY_SPORTSTATUS = "KEY_SPORTSTATUS";
    public static final String KEY_MSG = "KEY_MSG";

    /**
     * Prefix of the storage key; with bracelet number 168 the key becomes "BRACELET_NO_168".
     */
    private static final String BRACELET_NO = "BRACELET_NO_";

    /**
     * Fallback configuration, stored for bracelets 168 and 162 and returned by getBraceletConfig
     * when no value is stored. Each status field is a JSON array held inside a string, so
     * getConfig parses it a second time. Name and val are quoted strings, which org.json getInt
     * still reads as numbers. Here 104 is off. Sports 200 to 204 and 210 are on, and the others
     * are off. Messages 300 to 303 are on and 304 is off. The fields retCode, message and page are
     * never read by getConfig.
     */
    static String defaultConfigJson = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"}]\",\n" +
            "\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"0\\\"}]\",\n" +
            "\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";

    /**
     * Differs from the fallback in that base 104 is on, sports 200 and 210 are off, and 214 is on.
     * Its message list is the same.
     */
    static String configJsonBracelet193 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"}]\",\n" +
            "\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"0\\\"}]\",\n" +
            "\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";

    /**
     * Its entries match defaultConfigJson exactly, so bracelets 166 and 167 end up with the same
     * switches as 168 and 162.
     */
    static String configJsonBracelets166And167 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"}]\",\n" +
            "\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"0\\\"}]\",\n" +
            "\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";
    /**
     * Compared with the fallback, sports 206 and 211 are on and 210 is off. The base and message
     * entries are the same.
     */
    static String configJsonBracelets170And178 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"}]\",\n" +
            "\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"0\\\"}]\",\n" +
            "\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";

    /**
     * Adds base code 110, and all of 100 to 110 are on. Among sports, only 204 and 209 to 215 are
     * on.
     */
    static String configJsonBracelet179 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"110\\\",\\\"val\\\":\\\"1\\\"}]\",\n" +
            "\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"1\\\"}]\",\n" +
            "\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";

    /**
     * Also lists base 110, but 100, 104 and 107 are off. Sports 203, 204, 207, 210 and 213 to 215
     * are on, and the rest are off.
     */
    static String configJsonBracelet180 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"110\\\",\\\"val\\\":\\\"1\\\"}]\",\n" +
            "\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n" +
            "{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"1\\\"},\n" +
            "{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"1\\\"}]\",\n" +
            "\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";

    /**
     * Seeds each of the nine bracelet keys only when its stored value is empty, so repeated calls
     * are harmless and never overwrite a config stored earlier. The empty default passed to
     * getString makes a missing key count as empty.
     */
    public static void initConfigData() {
        // Bracelets 168 and 162 have no string of their own and receive the fallback.
        if (TextUtils.isEmpty(Settings.bracelet().getString(BRACELET_NO + "168", ""))) {
            Settings.bracelet().putString(BRACELET_NO + "168", defaultConfigJson);
        }
        if (TextUtils.isEmpty(Settings.bracelet().getString(BRACELET_NO + "162", ""))) {
            Settings.bracelet().putString(BRACELET_NO + "162", defaultConfigJson);
        }
        // Bracelet 193 gets its own string, the only one with base 104 and sport 214 both on.
        if (TextUtils.isEmpty(Settings.bracelet().getString(BRACELET_NO + "193", ""))) {
            Settings.bracelet().putString(BRACELET_NO + "193", configJsonBracelet193);
        }
        //166
        if (TextUtils.isEmpty(Settings.bracelet().getString(BRACELET_NO + "166", ""))) {
            // Bracelets 166 and 167 share one string, so a later setBraceletConfig on one of them
            // leaves the other unchanged.
            Settings.bracelet().putString(BRACELET_NO + "166", configJsonBracelets166And167);
        }
        //167
        if (TextUtils.isEmpty(Settings.bracelet().getString(BRACELET_NO + "167", ""))) {
            Settings.bracelet().putString(BRACELET_NO + "167", configJsonBracelets166And167);
        }
        //178
        if (TextUtils.isEmpty(Settings.bracelet().getString(BRACELET_NO + "178", ""))) {
            // Bracelets 178 and 170 share the string with sports 206 and 211 on.
            Settings.bracelet().putString(BRACELET_NO + "178", configJsonBracelets170And178);
        }
        //170
        if (TextUtils.isEmpty(Settings.bracelet().getString(BRACELET_NO + "170", ""))) {
            Settings.bracelet().putString(BRACELET_NO + "170", configJsonBracelets170And178);
        }

        //179
        if (TextUtils.isEmpty(Settings.bracelet().getString(BRACELET_NO + "179", ""))) {
            // Bracelet 179 gets the only string with every base code up to 110 switched on.
            Settings.bracelet().putString(BRACELET_NO + "179", configJsonBracelet179);
        }

        // Last check; bracelet 180 gets the only string that turns off base codes 100 and 107.
        if (TextUtils.isEmpty(Settings.bracelet().getString(BRACELET_NO + "180", ""))) {
            Settings.bracelet().putString(BRACELET_NO + "180", configJsonBracelet180);
        }
    }

    /**
     * Stores the string as given without parsing it. A malformed string is only found later, when
     * getConfig throws on it.
     */
    public static void setBraceletConfig(int no, String config){
        Settings.bracelet().putString(BRACELET_NO + no, config);
    }

    /**
     * The fallback covers bracelet numbers that were never seeded or set. For example, 999 reads
     * "BRACELET_NO_999" and, with nothing stored, gets defaultConfigJson. The returned string is
     * meant to be passed to getConfig.
     */
    public static String getBraceletConfig(int no){
        return Settings.bracelet().getString(BRACELET_NO + no, defaultConfigJson);
    }

    /**
     * Parses a config string into three maps from code to on/off, under the keys KEY_BASESTATUS,
     * KEY_SPORTSTATUS and KEY_MSG. It throws JSONException when "data", any of the three status
     * fields, or any name or val is missing or unparsable. Because configMap is assigned only
     * after all three arrays parse, a throw leaves configMap at its previous value.
     */
    public static Map<String,HashMap<Integer, Boolean>> getConfig(String jsonString) throws JSONException {
        // Raw types are used here, so the declared generic types are not checked while the maps
        // are filled.
        Map result = new HashMap();

        JSONObject jsonObject = new JSONObject(jsonString);
        // The outer JSON must contain a "data" object. The other top-level fields are ignored.
        JSONObject jsonObj = jsonObject.getJSONObject("data");
        // The array arrives as a string and needs a second parse. Whitespace and newlines between
        // its elements are accepted by JSONArray.
        String baseStatus = jsonObj.getString("baseStatus");
        JSONArray jsonArr = new JSONArray(baseStatus);

        // A code that appears twice in one array keeps the value from its last entry, because put
        // replaces earlier ones.
        HashMap baseStatusMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < jsonArr.length(); i++){
            JSONObject jObj = jsonArr.getJSONObject(i);
            // The name string becomes an Integer key through int autoboxing, so lookups must use
            // the codes as numbers. For example, get(104) works, while get("104") finds nothing.
            int k = jObj.getInt("name");
            int v = jObj.getInt("val");
            // Any nonzero val counts as on. In the fallback string, {"name":"104","val":"0"}
            // stores 104 as false, and "1" stores true.
            baseStatusMap.put(k, v == 0 ? false : true);
        }
        // An empty array still yields an empty map under its key, so a missing code looks up as
        // null rather than false.
        result.put(KEY_BASESTATUS, baseStatusMap);

        // Same name/val handling as the base array, applied to sport codes 200 to 215.
        String sportStatus = jsonObj.getString("sportStatus");
        jsonArr = new JSONArray(sportStatus);
        HashMap sportStatusMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < jsonArr.length(); i++){
            JSONObject jObj = jsonArr.getJSONObject(i);
            int k = jObj.getInt("name");
            int v = jObj.getInt("val");
            sportStatusMap.put(k, v == 0 ? false : true);
        }
        result.put(KEY_SPORTSTATUS, sportStatusMap);

        // Same handling for message codes. No built-in string lists more than 300 to 304.
        String msgStatus = jsonObj.getString("msgStatus");
        jsonArr = new JSONArray(msgStatus);
        HashMap msgStatusMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < jsonArr.length(); i++){
            JSONObject jObj = jsonArr.getJSONObject(i);
            int k = jObj.getInt("name");
            int v = jObj.getInt("val");
            msgStatusMap.put(k, v == 0 ? false : true);
        }

        // All three keys are present in the result whenever getConfig returns normally.
        result.put(KEY_MSG, msgStatusMap);

        // Overwrites the shared map with this result, so the last parsed bracelet replaces the
        // previous one even if callers parse only to inspect.
        configMap = result;

        // Callers and configMap share this object, so changing the returned maps also changes what
        // readers of configMap see.
        return result;
    }
}
