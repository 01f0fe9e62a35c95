/*
 * Takes a phone number and a code, checks the code through VerifyCodeSender and, if it passes,
 * posts the new mobileNo with the user id and package name to the server. Only a retCode of "0" in
 * the JSON reply updates the shared UserBean and saves it under the last-login key. Other replies
 * show the server's message, and a failed request shows a generic update error.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.sector.s03.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Binds a new phone number to the account, after VerifyPhoneNumberActivity: the number gets a
 * code, the code is checked, then the profile's mobileNo is updated on the server and kept.
 */
public class BindPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_number);
        initTitleBar(R.string.bind_phone_title);
        etPhone = (EditText) findViewById(R.id.edit_et);
        etCode = (EditText) findViewById(R.id.verifycode_edt);
        findViewById(R.id.btn_clean).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        // getAccount reads etPhone each time it is called, so the number used is whatever the
        // field holds at that moment.
        new VerifyCodeSender((TextView) findViewById(R.id.tv_vercode)) {
            @Override
            String getAccount() {
                return etPhone.getText().toString().trim();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The clear button only empties the number field; any other click goes on to verification.
        if (v.getId() == R.id.btn_clean) {
            etPhone.setText("");
            return;
        }
        // The number is captured once here, so bindPhone sends the number that was verified even
        // if the field changes while the check runs.
        final String phone = etPhone.getText().toString().trim();
        VerifyCodeSender.verify(mContext, phone, etCode.getText().toString().trim(), new Runnable() {
            @Override
            public void run() {
                bindPhone(phone);
            }
        });
    }

    private void bindPhone(final String phone) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobileNo", phone);
        map.put("userId", String.valueOf(UserBean.getInstance().userid));
        map.put("appPackName", getPackageName());
        NetWorkManager.getInstance().update(map, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // The reply is cast to a String and parsed as JSON; a cast or parse failure is
                    // only printed, and the screen stays open with no message.
                    JSONObject json = new JSONObject((String) o);
                    if ("0".equals(json.optString("retCode"))) {
                        // The in-memory user is updated first and then the whole object is saved,
                        // so the stored login info carries the new number.
                        UserBean.getInstance().mobileNo = phone;
                        Settings.bracelet().putObject("key_last_login_lin_info", UserBean.getInstance());
                        ToastUtils.showSuccShort(mContext, R.string.bind_phone_succ);
                        finish();
                    } else {
                        ToastUtils.showLong(mContext, json.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError e) {
                ToastUtils.showLong(mContext, R.string.update_fail);
            }
        });
    }
}
