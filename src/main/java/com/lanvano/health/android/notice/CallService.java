/*
 * Runs as a started service that listens for phone-state broadcasts and relays call events to the
 * bracelet through NoticeUtils. onCreate registers the receiver and onDestroy removes it. Each
 * broadcast goes to doReceivePhone, which reads the current call state from TelephonyManager.
 * Ringing sends a call notice that carries the contact name when getContactName finds one and the
 * number otherwise. Off-hook and idle both send a hang-up status. On releases below API 21, the
 * static OFFHOOK flag links successive broadcasts.
 */
package com.lanvano.health.android.notice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvofen.sector.s03.R;

public class CallService extends Service {
    private final String TAG = "CallService";
    public static final String ACTION_CALL = "action.lanvofen.ACTION_CALL";
    public static final String ACTION_CALL_OFFHOOK = "action.lanvofen.ACTION_CALL_OFFHOOK";
    public static final String ACTION_CALL_IDLE = "action.lanvofen.ACTION_CALL_IDLE";

    public static final String EXTRA_INCOMING_NUMBER = "extra.lanvofen.EXTRA_INCOMING_NUMBER";

    public CallService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLogger.d(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLogger.d(TAG, "onCreate");

        //开始监听手机来电去电状态
        IntentFilter filter = new IntentFilter();
        // The receiver stays registered from here until onDestroy, so it hears phone-state changes
        // for the whole life of the service.
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The highest priority puts this receiver ahead of lower-priority ones when the broadcast
        // is delivered in order.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myBroadcastReceiver,filter);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLogger.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        DebugLogger.d(TAG, "onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLogger.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogger.d(TAG, "onDestroy");
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // any failure is caught and only printed.
        try {
            unregisterReceiver(myBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because the flag is static, every instance of the service shares it. Ringing clears it,
     * off-hook sets it, and the next idle clears it, but off-hook and idle touch it only below API
     * 21.
     */
    private static boolean OFFHOOK = false;

    BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                doReceivePhone(context,intent);
            }
        }
    };

    public void doReceivePhone(Context context, Intent intent) {
        // The number may be null. The call state itself is read from TelephonyManager, not from
        // the intent's state extra.
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
        switch (telephony.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLogger.i(TAG, "[Broadcast]CALL_STATE_IDLE=" + phoneNumber);
                // Up to and including API 21, broadcasts that carry a number are skipped, so only
                // those without a number go on.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP
                        && phoneNumber != null) {
                    return;
                }

                // Below API 21, an idle that follows an off-hook is swallowed once. For example,
                // on API 19 ringing clears the flag, off-hook sets it and sends HANGUP, then idle
                // clears it and sends nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (OFFHOOK) {
                        OFFHOOK = false;
                        return;
                    }
                }

                NoticeUtils.sendHangUp(CallStatusMode.HANGUP);
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLogger.i(TAG, "[Broadcast]CALL_STATE_OFFHOOK=" + phoneNumber);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP
                        && phoneNumber != null) {
                    return;
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    OFFHOOK = true;
                }
                // Off-hook sends the same HANGUP status as idle.
                NoticeUtils.sendHangUp(CallStatusMode.HANGUP);
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                DebugLogger.i(TAG, "[Broadcast]CALL_STATE_RINGING=" + phoneNumber);

                // On API 21 exactly, a ringing broadcast without a number is dropped. On other
                // levels a null number gets a null name, so the empty check below sends nothing.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && phoneNumber == null) {
                    return;
                }
                String name = getContactName(phoneNumber);
                // Shows the contact name when one matches, otherwise the raw number.
                phoneNumber = name != null ? name : phoneNumber;

                if (!TextUtils.isEmpty(phoneNumber)) {
                    // The text is the callin string and the caller joined by a colon. NoticeUtils
                    // still gates it on the CALL switch and cuts it to 67 characters.
                    NoticeUtils.sendMessageNotice(MessageMode.CALL, String.format("%s:%s",getString(R.string.callin), phoneNumber));

                }
                OFFHOOK = false;
                break;
        }
    }

    /**
     * Returns null for an empty number, a failed query or no match. The ContactsContract
     * phone-lookup URI is tried first, and the older Contacts.Phones filter URL with the same
     * projection is tried only if that query throws.
     */
    private String getContactName(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))return null;
        ContentResolver cr = getContentResolver();
        String name = null;
        Cursor pCur = null;

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME};

        try {
            Uri base = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
            pCur = cr.query(Uri.withAppendedPath(
                    base, Uri.encode(phoneNumber)), projection, null,
                    null, null);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                Uri base = Contacts.Phones.CONTENT_FILTER_URL;
                pCur = cr.query(Uri.withAppendedPath(base,
                        Uri.encode(phoneNumber)), projection, null, null, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (pCur != null && pCur.getCount() > 0 && pCur.moveToFirst()) {
            // Column 1 of the projection is the display name, and only the first matching row is
            // read.
            name = pCur.getString(1);
        }
        // The cursor is closed whether or not a row matched.
        if (pCur != null) pCur.close();
        return name;
    }
}
