/*
 * Shows and edits which phone notifications are forwarded to a connected bracelet, one row per
 * app, plus a Google Fit toggle that is only stored on the phone. onCreateView binds the
 * checkboxes, wires the row clicks through showView, and calls bindService. bindService registers
 * this fragment for device callbacks and loads the switch list, either from the cache in Settings
 * or by asking the device. onMessageSwitchReceived keeps that list in msgSwithList, points each
 * per-app MsgSwith field at its entry and sets the matching checkbox. onClick flips one row's
 * checkbox and MsgSwith mode, then sends the whole shared list to the device and caches it again.
 */
package com.lanvofen.sector.s03.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseFragment;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.sector.s03.R;

import java.util.List;

/**
 * 功用：消息推送
 */

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Checkboxes that show each app's forwarding state; onClick and onMessageSwitchReceived set
     * them in code when a row is tapped or a list arrives. cbGoogleFit reflects a preference
     * stored on the phone rather than a device switch.
     */
    private CheckBox cbCall,cbSms,cbWechat,cbQQ,cbTaobao,cbPay,cbKakaotalk,cbLine,cbTwitter,
            cbSkype,cbWhatsapp,cbFacebook,cbInstagram,cbMessenger,cbLinkedin,cbGmail,cbSnapchat,cbOther,cbGoogleFit,cbEmail;
    /**
     * Each field points at an element of msgSwithList, assigned in onMessageSwitchReceived, so
     * calling setMode on it changes the list that onClick sends. Each stays null until the
     * received list contains that type, and onClick ignores taps on a row whose field is null.
     */
    private MsgSwith call,sms,wechat,qq,taobao,airpay,line,twitter,skype,whatsapp,facebook,instagram,linkedin,messenger,kakaotalk,gmail,snapchat,other;
    /**
     * The most recent list from the cache or the device; it is null until onMessageSwitchReceived
     * runs, and onClick sends nothing while it is null.
     */
    private List<MsgSwith> msgSwithList;
    /**
     * onActivityResult reacts only to a result carrying this request code.
     */
    private final int REQUEST_CODE_ASK_WRITE_SETTINGS = 111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from XML are not applied; the
        // fragment attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_messagepush, null);
        cbCall = (CheckBox) view.findViewById(R.id.call_switch);
        cbSms = (CheckBox) view.findViewById(R.id.sms_switch);
        cbEmail =  (CheckBox) view.findViewById(R.id.email_switch);
        cbWechat = (CheckBox) view.findViewById(R.id.wechat_switch);
        cbQQ = (CheckBox) view.findViewById(R.id.qq_switch);
        cbTaobao = (CheckBox) view.findViewById(R.id.taobao_switch);
        cbPay = (CheckBox) view.findViewById(R.id.pay_switch);
        cbKakaotalk = (CheckBox) view.findViewById(R.id.takaotalk_switch);
        cbLine = (CheckBox) view.findViewById(R.id.line_switch);
        cbTwitter = (CheckBox) view.findViewById(R.id.twitter_switch);
        cbSkype = (CheckBox) view.findViewById(R.id.skype_switch);
        cbWhatsapp = (CheckBox) view.findViewById(R.id.whatsapp_switch);
        cbFacebook = (CheckBox) view.findViewById(R.id.facebook_switch);
        cbInstagram = (CheckBox) view.findViewById(R.id.instagram_switch);
        cbMessenger = (CheckBox) view.findViewById(R.id.messenger_switch);
        cbLinkedin = (CheckBox) view.findViewById(R.id.linkedin_switch);
        cbGmail = (CheckBox) view.findViewById(R.id.gmail_switch);
        cbSnapchat = (CheckBox) view.findViewById(R.id.snapchat_switch);
        cbOther = (CheckBox) view.findViewById(R.id.other_switch);
        cbGoogleFit = (CheckBox) view.findViewById(R.id.googlefit_switch);
        // The Google Fit state lives in shared preferences under "GoogleFitSwitch" and defaults to
        // off; onClick writes the same key, so the two must stay spelled alike.
        boolean isOpen = SPUtils.getBooleanValue(getActivity(),"GoogleFitSwitch",false);
        cbGoogleFit.setChecked(isOpen);

        // Opens the system notification-access screen through NotificationService; this link works
        // whether or not a bracelet is connected.
        view.findViewById(R.id.notification_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationService.openNotificationAccess(getContext());
            }
        });
        // The checkbox fields must be assigned before bindService, because bindService may call
        // onMessageSwitchReceived at once with a cached list, and that callback writes to those
        // checkboxes.
        showView(view);
        bindService();
        return view;
    }

    /**
     * Taps are taken on the row layouts, and every row, including googlefit_rl, is sent to this
     * fragment's onClick, which tells them apart by view id.
     */
    private void showView(View view) {
        LinearLayout pay_rl = (LinearLayout) view.findViewById(R.id.pay_rl);
        LinearLayout call_rl = (LinearLayout) view.findViewById(R.id.call_rl);
        LinearLayout facebook_rl = (LinearLayout) view.findViewById(R.id.facebook_rl);
        LinearLayout linkedin_rl = (LinearLayout) view.findViewById(R.id.linkedin_rl);
        LinearLayout instagram_rl = (LinearLayout) view.findViewById(R.id.instagram_rl);
        LinearLayout line_rl = (LinearLayout) view.findViewById(R.id.line_rl);
        LinearLayout sms_rl = (LinearLayout) view.findViewById(R.id.sms_rl);
        LinearLayout messenger_rl = (LinearLayout) view.findViewById(R.id.messenger_rl);
        LinearLayout qq_rl = (LinearLayout) view.findViewById(R.id.qq_rl);
        LinearLayout skype_rl = (LinearLayout) view.findViewById(R.id.skype_rl);
        LinearLayout taobao_rl = (LinearLayout) view.findViewById(R.id.taobao_rl);
        LinearLayout twitter_rl = (LinearLayout) view.findViewById(R.id.twitter_rl);
        LinearLayout wechat_rl = (LinearLayout) view.findViewById(R.id.wechat_rl);
        LinearLayout whatsapp_rl = (LinearLayout) view.findViewById(R.id.whatsapp_rl);
        LinearLayout takaotalk_rl = (LinearLayout) view.findViewById(R.id.takaotalk_rl);
        LinearLayout gmail_rl = (LinearLayout) view.findViewById(R.id.gmail_rl);
        LinearLayout snapchat_rl = (LinearLayout) view.findViewById(R.id.snapchat_rl);
        LinearLayout other_rl = (LinearLayout) view.findViewById(R.id.other_rl);
        pay_rl.setOnClickListener(this);
        call_rl.setOnClickListener(this);
        facebook_rl.setOnClickListener(this);
        linkedin_rl.setOnClickListener(this);
        instagram_rl.setOnClickListener(this);
        line_rl.setOnClickListener(this);
        sms_rl.setOnClickListener(this);
        messenger_rl.setOnClickListener(this);
        qq_rl.setOnClickListener(this);
        skype_rl.setOnClickListener(this);
        taobao_rl.setOnClickListener(this);
        twitter_rl.setOnClickListener(this);
        wechat_rl.setOnClickListener(this);
        whatsapp_rl.setOnClickListener(this);
        takaotalk_rl.setOnClickListener(this);
        gmail_rl.setOnClickListener(this);
        snapchat_rl.setOnClickListener(this);
        other_rl.setOnClickListener(this);
        view.findViewById(R.id.googlefit_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While no bracelet is connected, every row tap only shows a toast and returns, including
        // the Google Fit row, even though that toggle never talks to the device.
        if (!BraceletManager.getManager().isConnected()) {
            ToastUtils.showShort(getActivity(), R.string.please_connect_device);
            return;
        }
        switch (v.getId()) {
            case R.id.call_rl:
                DebugLogger.e("MessagePushFragment","call="+call);
                // A row stays inert until the received list holds a switch of its type. For
                // example, if the list has no SNAPCHAT entry, tapping snapchat_rl leaves its
                // checkbox unchanged, yet the code after the switch still re-sends the list.
                if (call != null) {
                    // The new state is the inverse of the checkbox, and the same value goes to
                    // both the checkbox and the MsgSwith, keeping screen and list in step: a
                    // checked box becomes false, and the switch becomes OFF.
                    boolean isChecked = !cbCall.isChecked();
                    cbCall.setChecked(isChecked);
                    call.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.facebook_rl:
                if (facebook != null) {
                    boolean isChecked = !cbFacebook.isChecked();
                    cbFacebook.setChecked(isChecked);
                    facebook.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.gmail_rl:
                if (gmail != null) {
                    boolean isChecked = !cbGmail.isChecked();
                    cbGmail.setChecked(isChecked);
                    gmail.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            // Braces give isChecked its own scope inside this case. The early return skips the
            // device send and the list cache below, so this toggle is only written to shared
            // preferences.
            case R.id.googlefit_rl: {
                boolean isChecked = !cbGoogleFit.isChecked();
                cbGoogleFit.setChecked(isChecked);
                SPUtils.put(getActivity(),"GoogleFitSwitch",cbGoogleFit.isChecked());
                return ;//不再进行蓝牙发送
            }
            case R.id.instagram_rl:
                if (instagram != null) {
                    boolean isChecked = !cbInstagram.isChecked();
                    cbInstagram.setChecked(isChecked);
                    instagram.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.line_rl:
                if (line != null) {
                    boolean isChecked = !cbLine.isChecked();
                    cbLine.setChecked(isChecked);
                    line.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.linkedin_rl:
                if (linkedin != null) {
                    boolean isChecked = !cbLinkedin.isChecked();
                    cbLinkedin.setChecked(isChecked);
                    linkedin.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.messenger_rl:
                if (messenger != null) {
                    boolean isChecked = !cbMessenger.isChecked();
                    cbMessenger.setChecked(isChecked);
                    messenger.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.other_rl:
                if (other != null) {
                    boolean isChecked = !cbOther.isChecked();
                    cbOther.setChecked(isChecked);
                    other.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.pay_rl:
                if (airpay != null) {
                    boolean isChecked = !cbPay.isChecked();
                    cbPay.setChecked(isChecked);
                    airpay.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.qq_rl:
                if (qq != null) {
                    boolean isChecked = !cbQQ.isChecked();
                    cbQQ.setChecked(isChecked);
                    qq.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.skype_rl:
                if (skype != null) {
                    boolean isChecked = !cbSkype.isChecked();
                    cbSkype.setChecked(isChecked);
                    skype.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.sms_rl:
                if (sms != null) {
                    boolean isChecked = !cbSms.isChecked();
                    cbSms.setChecked(isChecked);
                    sms.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.snapchat_rl:
                if (snapchat != null) {
                    boolean isChecked = !cbSnapchat.isChecked();
                    cbSnapchat.setChecked(isChecked);
                    snapchat.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.takaotalk_rl:
                if (kakaotalk != null) {
                    boolean isChecked = !cbKakaotalk.isChecked();
                    cbKakaotalk.setChecked(isChecked);
                    kakaotalk.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.taobao_rl:
                if (taobao != null) {
                    boolean isChecked = !cbTaobao.isChecked();
                    cbTaobao.setChecked(isChecked);
                    taobao.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.twitter_rl:
                if (twitter != null) {
                    boolean isChecked = !cbTwitter.isChecked();
                    cbTwitter.setChecked(isChecked);
                    twitter.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.wechat_rl:
                if (wechat != null) {
                    boolean isChecked = !cbWechat.isChecked();
                    cbWechat.setChecked(isChecked);
                    wechat.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.whatsapp_rl:
                if (whatsapp != null) {
                    boolean isChecked = !cbWhatsapp.isChecked();
                    cbWhatsapp.setChecked(isChecked);
                    whatsapp.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
        }
        // Runs after every handled row tap, and also after an id with no case. The full list, not
        // just the changed entry, goes to the device, and is cached under "key_msg_switch", the
        // key bindService reads the next time the screen opens. Nothing is sent or cached when
        // there is no command sender or no list has arrived yet.
        if (BraceletManager.getManager().getCmdSender() != null && msgSwithList != null) {
            BraceletManager.getManager().getCmdSender().setMessageSwitch(msgSwithList);
            Settings.bracelet().putObject("key_msg_switch", msgSwithList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On the matching request code, the notification collector is started again whatever
        // resultCode came back; other codes are passed only to super.
        if (requestCode == REQUEST_CODE_ASK_WRITE_SETTINGS) {
            NotificationService.ensureCollectorRunning(getContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback that bindService added in onCreateView, so the device stops
        // delivering switch lists to this fragment once it is destroyed.
        unbindService();
    }


    //-------------------------回调函数----------------------------

    private void bindService() {
        // Registered under the name "onMessageSwitchReceived", which matches the public method
        // below, so the manager can deliver switch lists to this fragment.
        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
        // A cached list is preferred and applied straight away, without querying the device.
        // Otherwise a progress dialog is shown and the device is asked to read its switches;
        // onMessageSwitchReceived closes that dialog when the answer arrives. If there is no
        // command sender, nothing is loaded and the app rows stay inert.
        List<MsgSwith> list = (List<MsgSwith>) Settings.bracelet().getObject("key_msg_switch");
        if (list != null) {
            onMessageSwitchReceived(list);
        } else {
            if (BraceletManager.getManager().getCmdSender() != null) {
                DialogUtil.showProgress(getActivity(), R.string.loading);
                BraceletManager.getManager().getCmdSender().readMessageSwitch();
            }
        }


    }

    private void unbindService() {
        // The name must match the one used in bindService, or this removal does not undo that
        // registration.
        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);

    }

    /**
     * Receives the list from the device callback or from the cache. The list is stored before the
     * UI thread runs, so a tap that arrives before the checkboxes refresh already sends this list.
     * Checkbox work is posted with runOnUiThread because callers may be off the main thread; when
     * called on the main thread, as bindService does, the runnable runs at once.
     */
    public void onMessageSwitchReceived(final List<MsgSwith> list) {
        msgSwithList = list;
        DebugLogger.e("MessagePushFragment","list="+list);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the loading dialog opened in bindService; this also runs when the list
                // came from the cache and no dialog was shown.
                DialogUtil.closeProgress();
                // Each entry is matched by type to its field and checkbox. A type with no case
                // here is ignored, and if a type appears twice the later entry wins. A checkbox is
                // checked only for SwithMode.ON, so any other mode, such as OFF, shows as
                // unchecked.
                for (MsgSwith swith : list) {
                    switch (swith.getType()) {
                        case CALL:
                            call = swith;
                            cbCall.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case SMSS:
                            sms = swith;
                            cbSms.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case WETCHAT:
                            wechat = swith;
                            cbWechat.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case QQ:
                            qq = swith;
                            cbQQ.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case TAOBAO:
                            taobao = swith;
                            cbTaobao.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case ALIPAY:
                            airpay = swith;
                            cbPay.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case LINE:
                            line = swith;
                            cbLine.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case TWITTER:
                            twitter = swith;
                            cbTwitter.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case SKYPE:
                            skype = swith;
                            cbSkype.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case FACEBOOK:
                            facebook = swith;
                            cbFacebook.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case WHATSAPP:
                            whatsapp = swith;
                            cbWhatsapp.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case INSTAGRAM:
                            instagram = swith;
                            cbInstagram.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case LINKEDIN:
                            linkedin = swith;
                            cbLinkedin.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case MESSENGER:
                            messenger = swith;
                            cbMessenger.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case KAKAOTALK:
                            kakaotalk = swith;
                            cbKakaotalk.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case GMAIL:
                            gmail = swith;
                            cbGmail.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case SNAPCHAT:
                            snapchat = swith;
                            cbSnapchat.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                        case OTHER:
                            other = swith;
                            cbOther.setChecked(swith.getMode() == SwithMode.ON ? true : false);
                            break;
                    }
                }
            }
        });


    }

}
