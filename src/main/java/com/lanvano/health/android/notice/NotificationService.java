package com.lanvano.health.android.notice;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The notification listener: each notice another app posts goes, by app, through
 * NoticeUtils.sendMoreMessageNotice to the band (NoticeUtils keeps only the apps whose switch is
 * on). MusicControlManager names this component to reach the media sessions, which needs the
 * listener to be enabled.
 */
public class NotificationService extends NotificationListenerService {
    private static final String TAG = "NotificationService";

    /** Cleared while OtaActivity updates the band: no notice is forwarded meanwhile. */
    public static boolean isReceiveNotice = true;

    private static final Map<String, MessageMode> APPS = new HashMap<>();

    static {
        APPS.put("com.tencent.mm", MessageMode.WETCHAT);
        APPS.put("com.tencent.mobileqq", MessageMode.QQ);
        APPS.put("com.taobao.taobao", MessageMode.TAOBAO);
        APPS.put("com.eg.android.AlipayGphone", MessageMode.ALIPAY);
        APPS.put("jp.naver.line.android", MessageMode.LINE);
        APPS.put("com.twitter.android", MessageMode.TWITTER);
        APPS.put("com.skype.raider", MessageMode.SKYPE);
        APPS.put("com.facebook.katana", MessageMode.FACEBOOK);
        APPS.put("com.whatsapp", MessageMode.WHATSAPP);
        APPS.put("com.instagram.android", MessageMode.INSTAGRAM);
        APPS.put("com.linkedin.android", MessageMode.LINKEDIN);
        APPS.put("com.facebook.orca", MessageMode.MESSENGER);
        APPS.put("com.kakao.talk", MessageMode.KAKAOTALK);
        APPS.put("com.google.android.gm", MessageMode.GMAIL);
        APPS.put("com.snapchat.android", MessageMode.SNAPCHAT);
    }

    /** Whether the user has given this listener notification access. */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** Opens the system screen where notification access is given. */
    public static void openNotificationAccess(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** With access given, asks the system to (re)bind the listener, in case it was stopped. */
    public static void ensureCollectorRunning(Context context) {
        if (context == null || !isEnabled(context)) {
            return;
        }
        requestRebind(new ComponentName(context, NotificationService.class));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if (!isReceiveNotice || getPackageName().equals(sbn.getPackageName())
                || (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0
                || Notification.CATEGORY_CALL.equals(notification.category)) {
            return;
        }
        Bundle extras = notification.extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            return;
        }
        MessageMode mode = APPS.get(sbn.getPackageName());
        if (mode == null) {
            mode = sbn.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this)) ? MessageMode.SMSS : MessageMode.OTHER;
        }
        DebugLogger.d(TAG, "notice " + sbn.getPackageName() + " " + mode);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sbn.getPostTime());
        NoticeUtils.sendMoreMessageNotice(mode, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND), title == null ? "" : title.toString(), "", text == null ? "" : text.toString());
    }
}
