/*
 * Delivers call and message notices from anywhere in the app to the bracelet. It finds the first
 * HomeActivity in ActivityCollectorUtils' list and calls that activity's matching method through
 * reflection. Message notices are first gated by the user's per-type switch list from Settings,
 * except for the CALL_IDLE and CALL_OFFHOOK types, and their text is cut to 67 characters. Hang-up
 * statuses skip both steps. If no HomeActivity is in the list the call does nothing, and
 * reflection failures are only printed.
 */
package com.lanvano.health.android.notice;

import android.app.Activity;

import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ActivityCollectorUtils;
import com.lanvofen.sector.s03.HomeActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NoticeUtils {
    public static void sendMessageNotice(MessageMode type, String text) {
        // The two call-state types pass without a switch check, and every other type must be
        // switched on in opened.
        if (type.ordinal() != MessageMode.CALL_IDLE.ordinal()
            && type.ordinal() != MessageMode.CALL_OFFHOOK.ordinal()){
            if (!opened(type)){
                return;
            }
        }

        // text must be non-null. For example, an 80-character text keeps only its first 67
        // characters.
        if (text.length() > 67) {
            text = text.substring(0, 67);
        }

        // Only the first HomeActivity found is used, and break stops after one attempt even when
        // the invoke fails.
        for (Activity activity : ActivityCollectorUtils.getActivityList()) {
            if (activity instanceof HomeActivity) {
                Class clz = activity.getClass();
                Method method = null;
                try {
                    // The method is looked up by name and exact parameter types on each call. A
                    // missing or non-public method raises NoSuchMethodException, which is only
                    // printed.
                    method = clz.getMethod("sendMessageNotice", MessageMode.class, String.class);
                    method.invoke(activity, type, text);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 发送带有时间、发件人等更多字段的消息通知
     *
     * @param type    短信类型
     * @param year    年
     * @param month   月
     * @param day     日
     * @param hour    时
     * @param minute  分
     * @param second  秒
     * @param name    发件人
     * @param phone   电话号码
     * @param text    短信内容
     */
    public static void sendMoreMessageNotice(MessageMode type, byte year, byte month,
                                             byte day, byte hour, byte minute, byte second, String name, String phone, String text) {

        if (type.ordinal() != MessageMode.CALL_IDLE.ordinal()
                && type.ordinal() != MessageMode.CALL_OFFHOOK.ordinal()){
            if (!opened(type)){
                return;
            }
        }

        // Only text is truncated; name and phone pass through at any length.
        if (text.length() > 67) {
            text = text.substring(0, 67);
        }
        for (Activity activity : ActivityCollectorUtils.getActivityList()) {
            if (activity instanceof HomeActivity) {
                Class clz = activity.getClass();
                Method method = null;
                try {
                    method = clz.getMethod("sendMoreMessageNotice", MessageMode.class, byte.class, byte.class,
                            byte.class, byte.class, byte.class, byte.class, String.class, String.class, String.class);
                    // invoke boxes the byte date fields to Byte and unboxes them again to match
                    // the method's byte parameters.
                    method.invoke(activity, type, year, month, day,
                            hour, minute, second, name, phone, text);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Returns true only when the stored switch list exists and its first entry of this type has
     * mode ON. For example, with entries (A, ON) and (B, OFF), A gives true and B gives false. A
     * type with no entry gives false, and so does a null list.
     */
    private static boolean opened(MessageMode type){
        // The cast is unchecked, so the stored object must be a List of MsgSwith entries.
        List<MsgSwith> list = (List<MsgSwith>) Settings.bracelet().getObject("key_msg_switch");
        boolean open = false;
        if (list != null){
            boolean matched = false;
            for (MsgSwith swith:list){
                if (swith.getType() == type){
                    matched = true;
                    if (swith.getMode() == SwithMode.ON){
                        open = true;
                    }
                    break;
                }
            }
            if (matched && !open){
                //开关已存在并且是关闭
                return false;
            }else if (!matched){
                //开关不存在
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    /**
     * There is no switch check or length limit here; the status goes straight to HomeActivity's
     * sendHangupCall.
     */
    public static void sendHangUp(CallStatusMode callStatus){
        for (Activity activity : ActivityCollectorUtils.getActivityList()) {
            if (activity instanceof HomeActivity) {
                Class clz = activity.getClass();
                Method method = null;
                try {
                    method = clz.getMethod("sendHangupCall", CallStatusMode.class);
                    method.invoke(activity, callStatus);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
