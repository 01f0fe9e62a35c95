/*
 * Holds shared constants for the app: broadcast action names, extra and preference key strings,
 * status codes sent as strings, notification and permission request ids, and sport type codes. The
 * only logic is getSportMode, which turns a device SportsMode into a SportNameAndIcon with a
 * drawable id and a localized name. Most action names are built by prefixing BASE, while others
 * are spelled out in full. Several groups reuse the same literal values, so a value alone does not
 * always show which group it came from.
 */
package com.lanvano.health.android.utils;

import com.android.mltcode.blecorelib.mode.SportsMode;
import com.lanvano.health.android.entity.SportNameAndIcon;
import com.lanvofen.sector.s03.App;
import com.lanvofen.sector.s03.R;

public class Constant {
    /**
     * BASE is private, so only actions declared here carry this prefix. Changing it renames every
     * action built from it at once.
     */
    private static final String BASE = "ferace_";


    public static final String ACTION_UPDATE_BLOODOXYGEN = "com.android.mltcode.ACTION_UPDATE_BLOODOXYGEN";
    public static final String ACTION_UPDATE_SPORT = "com.android.mltcode.ACTION_UPDATE_SPORT";
    public static final String ACTION_UPDATE_HEARTRATE = "com.android.mltcode.ACTION_UPDATE_HEARTRATE";
    public static final String ACTION_UPDATE_BLOODPRESSURE = "com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE";
    public static final String ACTION_UPDATE_BODY_TEMPERATURE = "com.android.mltcode.ACTION_UPDATE_BODY_TEMPERATURE";

    /**
     * Each flag is one more than the one before, giving STEP=1, SLEEP=2, HEARTRATE=3,
     * BLOODPRESSURE=4 and BLOODOXYGEN=5. Inserting a new flag in the middle shifts every later
     * value.
     */
    public static final int FLAG_STEP = 1;
    public static final int FLAG_SLEEP = FLAG_STEP + 1;
    public static final int FLAG_HEARTRATE = FLAG_SLEEP + 1;
    public static final int FLAG_BLOODPRESSURE = FLAG_HEARTRATE + 1;
    public static final int FLAG_BLOODOXYGEN = FLAG_BLOODPRESSURE + 1;



    /***
     * action
     **/
    public static final String ACTION_NOTIFY_CONTROL_CHANGE = "com.ferace.notify_control_change";
    // action user info change
    public static final String ACTION_USER_INFO_CHANGE = BASE + "action_user_info_change";
    // action setting fragment change
    public static final String ACTION_SETTING_FRAGMENT_CHANGE = BASE + "action_fragment";
    // change yueba
    public static final String ACTION_CHANGE_YUEBA = BASE + "action_change_yueba";
    // change chat
    public static final String ACTION_CHANGE_CHAT = BASE + "action_change_chat";

    public static final String ACTION_CHANGE_CONTACTS = BASE + "action_change_contacts";

    public static final String ACTION_NEW_CHAT_MSG = BASE + "action_new_chat_msg";
    // change command dynamic
    public static final String ACTION_DYNAMIC_CHANGE = BASE + "action_dynamic_change";

    // 下线
    public static final String ACTION_OFFLINE = BASE + "action_offline";

    // dail installstatus
    public static final String ACTION_DIAL_INSTALL_STATUS = BASE + "action_dial_install_status";
    /**
     * Dial status codes are Strings from "0" to "11", so compare them with equals, not ==. They
     * overlap the app status codes below: STATUS_DIAL_DEVICESUPGRADLE and STATUS_DOWLAODING are
     * both "1".
     */
    public static final String STATUS_DIAL_WAITUPGRADLE = "0";
    public static final String STATUS_DIAL_DEVICESUPGRADLE = "1";
    public static final String STATUS_DIAL_DEVICESUPGRADLEDOWLOAD = "2";
    public static final String STATUS_DIAL_DEVICESUPGRADLESUCCES = "3";
    public static final String STATUS_DIAL_DEVICESUPGRADLEFAIL = "4";
    public static final String STATUS_DIAL_DOWNLOADDING = "5";
    public static final String STATUS_DIAL_DOWNLOADFAIL = "6";
    public static final String STATUS_DIAL_INSTALLDING = "7";
    public static final String STATUS_DIAL_UNINSTALLDING = "8";
    public static final String STATUS_DIAL_UNINSTALLFIAL = "9";
    public static final String STATUS_DIAL_UNINSTALLSUCCES = "10";
    public static final String STATUS_DIAL_CANUPGRADLE = "11";
    /**
     * These four dial keys have the same literals as the KEY_APP_* keys, so dial and app extras
     * put into one Bundle would overwrite each other.
     */
    public static final String KEY_DIAL_COMMAND = "_command";
    public static final String KEY_DIAL_PACKNAME = "_apppackname";
    public static final String KEY_DIAL_STATUS = "_status";
    public static final String KEY_DIAL_DATA = "_data";


    //bluetooth bond state changed
    public static final String ACTION_BOND_STATE_CHANGED = BASE + "action_ble_bond_state_changed";

    // app installstatus
    public static final String ACTION_APP_INSTALL_STATUS = BASE + "action_app_install_status";

    // 关闭应用
    public static final String ACTION_FINISH_ALL_ACTIVITY = BASE + "action_finish_all_activity";

    /**
     * These keys match the KEY_DIAL_* values exactly, so code written against either set reads the
     * same entries.
     */
    public static final String KEY_APP_COMMAND = "_command";
    public static final String KEY_APP_PACKNAME = "_apppackname";
    public static final String KEY_APP_STATUS = "_status";
    public static final String KEY_APP_DATA = "_data";

    /**
     * App status codes run from "1" to "10", have no "0", and mean different things from dial
     * codes with the same digits.
     */
    public static final String STATUS_DOWLAODING = "1";
    public static final String STATUS_DOWLOADFAIL = "2";
    public static final String STATUS_INSTALLDINGS = "3";
    public static final String STATUS_INSTALLFAIL = "4";
    public static final String STATUS_UNINSTALL = "5";
    public static final String STATUS_UNINSTALLDINGS = "6";
    public static final String STATUS_UNINSTALLSUCCES = "7";
    public static final String STATUS_UNINSTALLFAIL = "8";
    public static final String STATUS_CANUPGRADE = "9";
    public static final String STATUS_NOTINSTALL = "10";

    /*也约key*/
    public static final String KEY_USER_ID = "user_id";

    /**
     * Some keys start with an underscore and others don't. The exact literal must match wherever
     * the value is stored and read, so keep the spelling when editing.
     */
    public static final String KEY_IS_PWD_LOGIN = "_is_pwd_login";

    public static final String KEY_USER_HEAD_ICON = "user_head_icon";

    public static final String KEY_AUTO_LOGIN = "auto_login";

    public static final String KEY_BLE_ADDRESS = "ble_address";


    public static final String KEY_SN = "sn";

    public static final String KEY_EXIT_YUEBA = "exit_yueba";

    public static final String KEY_EIDT_YUEBA_NAME = "yueba_name";

    public static final String KEY_CHAT_TAG = "_chat_tag";

    public static final String KEY_CHAT_TYPE = "_chat_type";

    public static final String KEY_SINGLE_CHAT_NEW = "_new_single_chat";

    public static final String KEY_NOTIFY_REMIND_APP = "_notify_remind_app";

    public static final String KEY_OPEN_APP_NOTIFY_REMIND = "_open_app_notify_remind";

    public static final String KEY_EXTINGUISHED_REMIND = "_open_extinguished_remind";

    /**
     * LOCAL_SN differs from KEY_SN, so values stored under the two keys are kept apart.
     */
    public static final String LOCAL_SN = "local_sn";

    public static final String KEY_SPEAKER_STATE = "_speakerState";

    public static final String KEY_SPORT_SORTLIST = "_sortlist";

    //分享地址
    public static final String SHARE_URL = "http://share.example/app/?";

    /*通知栏通知*/
    public static final int NOTIFY_CHAT_ID = 5;


    // 位置变化
    public static final String ACTION_LOCATION_CHANGE = "com.android.mltcode.ACTION_LOCATION_CHANGE";


    //upload type for pic or voice
    public static final String TYPE_UPLOAD_PIC = "p_appPic";
    /**
     * The two upload types differ only after the shared "p_app" prefix.
     */
    public static final String TYPE_UPLOAD_VOICE = "p_appVoice";


    /**
     * This key uses a dotted form, unlike the underscore style of the other keys.
     */
    public static final String KEY_DISALLOW_FERACE = "disallow.ferace";

    /*应用升级通知*/
    public static final int UPGRADE_APP_NOTIFY_ID = 666;

    // permission requests
    public static final int REQUEST_CODE_READ_CONTACT_PERMISSIONS = 50;
    /**
     * The request codes run from 50 to 56 with no repeats, so a permission result can be matched
     * to its request. A new code must not reuse any of them.
     */
    public static final int REQUEST_CODE_READ_SMS_PERMISSIONS = 51;
    public static final int REQUEST_CODE_RECORD_AUDIO_PERMISSIONS = 52;
    public static final int REQUEST_CODE_CAMERA_PERMISSIONS = 53;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 54;
    public static final int REQUEST_CODE_ACCESS_LOCATION_PERMISSIONS = 55;
    public static final int REQUEST_CODE_READ_PHONE_STATE_PERMISSIONS = 56;

    public static final String CALL_HISTORY_TELE = "call_history_tele";
    public static final String CALL_HISTORY_MOBUN = "call_history_mobun";

    /**
     * TELE and MOB_UNI are plain ints with no link to the CALL_HISTORY_* string keys above.
     */
    public static final int TELE = 2;
    public static final int MOB_UNI = 1;
    /**
     * The intent key and the preference key have different literals, so passing a value through an
     * intent and saving it to preferences use separate names.
     */
    public static final String INTENT_KEY_CONTACTSDATE = "_contactsdate";
    public static final String SP_KEY_CONTACTSDATE = "_spcontactsdate";

    //company id
    public final static String COMPANY = "feracehealth";

    //7分钟运动
    public static final int SEVEN_MINUTE_MOTION = 1;

    //健身训练
    public static final int SINGLE_CHALLENGE = 2;

    //有氧操训练
    public static final int AEROBICS = 3;

    /**
     * Sport type codes run from 1 to 13 and then jump to 17. SEVEN_MINUTE_MOTION, SINGLE_CHALLENGE
     * and AEROBICS reuse 1 to 3, so the surrounding context has to show which set an int belongs
     * to.
     */
    public static final int TYPE_SPORT_RUNNING_OUTDOOR = 1;//跑步
    public static final int TYPE_SPORT_TREADMILL = 2;//跑步机
    public static final int TYPE_SPORT_WALKING = 3;//健走
    public static final int TYPE_SPORT_FREE_TRAINING = 4;//自由训练
    public static final int TYPE_SPORT_YOGA = 5;//瑜伽
    public static final int TYPE_SPORT_DUMBBELLS = 6;//哑铃
    public static final int TYPE_SPORT_ROPE_SKIPPING = 7;//跳绳
    public static final int TYPE_SPORT_BOXING = 8;//拳击
    public static final int TYPE_SPORT_BASKETBALL = 9;//篮球
    public static final int TYPE_SPORT_CYCLING = 10;//骑行、动感单车
    public static final int TYPE_SPORT_FOOTBALL = 11;//足球
    public static final int TYPE_SPORT_BADMINTON = 12;//羽毛球
    public static final int TYPE_SPORT_CLIMB = 13;//登山
    public static final int TYPE_SPORT_SWIMMING = 17;//游泳

    /**
     * Returns a new SportNameAndIcon on each call, filled from one branch of an if-else chain over
     * SportsMode. The icon and name strings are chosen per branch and are not always the ones the
     * mode name would suggest, so check the branch itself when changing a mapping.
     */
    public static SportNameAndIcon getSportMode(SportsMode mode) {
        SportNameAndIcon sportNameAndIcon = new SportNameAndIcon();
        // Identity comparison works for enum constants. A null mode matches no branch and reaches
        // the final else instead of throwing.
        if (mode == SportsMode.WALK) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_fast_walk;
            // Each name is read through App.getAPP(), so the application instance must be
            // available before this method runs.
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_walk);
        } else if (mode == SportsMode.RUNNING) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_run2;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_run);
        } else if (mode == SportsMode.RIDING) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_cycling;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_cycling);
        } else if (mode == SportsMode.BADMINTON) {
            sportNameAndIcon.iconId = R.mipmap.free_training;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_free_training);
        } else if (mode == SportsMode.BASKETBALL) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_basketball;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_basketball);
        } else if (mode == SportsMode.MOUNTAINEERING) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_climb;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_climb);
        } else if (mode == SportsMode.SKIPPING_ROPE) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_ropeskip;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_rope_skip);
        } else if (mode == SportsMode.TABLE_TENNIS_BALL) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_pingpong;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_pingpong);
        } else if (mode == SportsMode.YOGA) {
            sportNameAndIcon.iconId = R.mipmap.yoga;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_yoga);
        } else if (mode == SportsMode.TREADMILL) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_golf;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_golf);
        } else if (mode == SportsMode.TENNIS) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_tennis;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_tennis);
        } else if (mode == SportsMode.FITNESS) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_skate;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_skate);
        } else if (mode == SportsMode.SPINNING_BIKE) {
            sportNameAndIcon.iconId = R.mipmap.ic_sport_ski;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_ski);
        } else {
            // Unmatched modes get the same icon and name as WALK, so the result can't tell a walk
            // apart from an unsupported mode.
            sportNameAndIcon.iconId = R.mipmap.ic_sport_fast_walk;
            sportNameAndIcon.name = App.getAPP().getResources().getString(R.string.sport_walk);
        }
        // The object is a fresh instance, so callers may change its fields without affecting other
        // results.
        return sportNameAndIcon;
    }
}
