/*
 * Uses the "registOrForget" extra only to pick the title; registering and resetting a password run
 * the same flow. VerifyCodeSender drives the code button and reads the trimmed account on demand.
 * On submit, the password length is checked first, VerifyCodeSender.verify checks the account and
 * code, and its Runnable sends updatePassword. A retCode of "0" returns account and password to
 * the caller; any other retCode shows the server's message, and a failed request shows a fixed
 * toast.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.sector.s03.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Registers an account ("registOrForget" 2) or sets a forgotten password (1, and 3 from
 * MainService): the account (phone or e-mail) gets a code, the code is checked, then the password
 * is set for that account by the code (updatePassword, type "1"). On success it returns RESULT_OK
 * with "account" and "password", which LoginActivity fills in.
 */
public class RegisterOrForgetActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etCode;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_forget);
        // The default of 1 applies when the extra is missing; only 2 gives the register title.
        initTitleBar(getIntent().getIntExtra("registOrForget", 1) == 2 ? R.string.register_title : R.string.forget_pwd_title);
        etAccount = (EditText) findViewById(R.id.edit_et);
        etCode = (EditText) findViewById(R.id.verifycode_edt);
        etPassword = (EditText) findViewById(R.id.password_et);
        findViewById(R.id.btn_clean).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        // No reference is kept here; getAccount is asked for each time, so the latest typed
        // account is used.
        new VerifyCodeSender((TextView) findViewById(R.id.tv_vercode)) {
            @Override
            String getAccount() {
                return etAccount.getText().toString().trim();
            }
        };
        ((CheckBox) findViewById(R.id.show_new_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches between plain and masked password text.
                etPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end after the switch.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This button clears only the account field.
        if (v.getId() == R.id.btn_clean) {
            etAccount.setText("");
            return;
        }
        final String account = etAccount.getText().toString().trim();
        // Unlike the account and code, the password is not trimmed, so spaces count toward the six
        // characters and are sent as typed.
        final String password = etPassword.getText().toString();
        final String code = etCode.getText().toString().trim();
        // The check runs before any network call: a five-character password such as "abc12" stops
        // here.
        if (password.length() < 6) {
            ToastUtils.showLong(mContext, R.string.new_pwd_min_six);
            return;
        }
        // The account and code are not checked here; they go straight to verify, and setPassword
        // runs from the Runnable it is given.
        VerifyCodeSender.verify(mContext, account, code, new Runnable() {
            @Override
            public void run() {
                setPassword(account, code, password);
            }
        });
    }

    private void setPassword(final String account, String code, final String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("verifyCode", code);
        params.put("newPassword", password);
        params.put("appPackName", getPackageName());
        // "1" is sent in both register and forget mode.
        params.put("type", "1");
        NetWorkManager.getInstance().updatePassword(params, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // The result is cast to String; a non-String result or malformed JSON is
                    // caught and only printed, so the user sees no message.
                    JSONObject json = new JSONObject((String) result);
                    if ("0".equals(json.optString("retCode"))) {
                        // The extras let the caller fill in the login fields.
                        setResult(RESULT_OK, new Intent().putExtra("account", account).putExtra("password", password));
                        finish();
                    } else {
                        ToastUtils.showLong(mContext, json.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError error) {
                // A failed request shows only the fixed update_fail text, not the server's detail.
                ToastUtils.showLong(mContext, R.string.update_fail);
            }
        });
    }
}
