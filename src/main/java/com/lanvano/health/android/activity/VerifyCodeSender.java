/*
 * Drives a verification-code label. The constructor resets its text and takes its clicks, onClick
 * requests a code for the subclass's account, and a successful request starts a countdown of one
 * step per second. The static verify checks a typed code independently of any label. The label's
 * clickable flag blocks repeat requests: it is cleared before each request and set again on
 * failure, on a rejected or unreadable reply, or when the countdown ends.
 */
package com.lanvano.health.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.ValidationUtils;
import com.lanvofen.sector.s03.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

/**
 * The "get code" label of RegisterOrForgetActivity and BindPhoneNumberActivity, as in
 * VerifyPhoneNumberActivity: a tap asks the server to send a code (type "1") to the account that
 * getAccount gives, then the label counts 60 s down before the next request. verify checks a
 * typed code.
 */
abstract class VerifyCodeSender implements View.OnClickListener {

    private final TextView label;
    /**
     * Seconds left on the countdown. countDown lowers it once a second and sets it back to 60 when
     * it reaches zero.
     */
    private int times = 60;

    VerifyCodeSender(TextView label) {
        this.label = label;
        label.setText(R.string.get_vercode);
        label.setOnClickListener(this);
    }

    abstract String getAccount();

    @Override
    public void onClick(View v) {
        String account = getAccount();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(label.getContext(), R.string.empty_phone_number);
            return;
        }
        // Disabled before the request, so further taps cannot start a second request while one is
        // pending.
        label.setClickable(false);
        NetWorkManager.getInstance().getVerifyingCode(ValidationUtils.isEmail(account), account, "1", new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    // A retCode of "0" means the code was sent, and the label stays disabled until
                    // the countdown ends. Any other retCode shows the server's message and, like a
                    // reply that fails to parse, falls through to re-enable the label.
                    if ("0".equals(json.optString("retCode"))) {
                        ToastUtils.showLong(label.getContext(), R.string.send_succeed);
                        countDown();
                        return;
                    }
                    ToastUtils.showLong(label.getContext(), json.optString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                label.setClickable(true);
            }

            @Override
            public void onFail(ServerError error) {
                label.setClickable(true);
            }
        });
    }

    /** Checks the code sent to the account; onVerified runs when the server accepts it. */
    static void verify(final Context context, String account, String code, final Runnable onVerified) {
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(context, R.string.empty_correct_phone_number);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(context, R.string.empty_vercode);
            return;
        }
        NetWorkManager.getInstance().compareVerifyCode(account, "1", code, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    if ("0".equals(new JSONObject((String) result).optString("retCode"))) {
                        onVerified.run();
                    } else {
                        ToastUtils.showShort(context, R.string.verifycode_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError error) {
                ToastUtils.showLong(context, R.string.update_fail);
            }
        });
    }

    private void countDown() {
        // Starting from 60, the label shows 60s, 59s and so on down to 1s, one per second. On the
        // 61st call times is 0, so it resets to 60 and the label becomes clickable again.
        if (times <= 0) {
            times = 60;
            label.setText(R.string.get_vercode);
            label.setClickable(true);
            return;
        }
        label.setText(label.getContext().getString(R.string.code_resend, times + "s"));
        times--;
        label.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown();
            }
        }, 1000);
    }
}
