/*
 * Lets the signed-in user change their password. Two password fields, each with a show/hide
 * toggle, feed a submit button. Its click checks the new password's length and posts the user id,
 * both passwords, the package name and a fixed type to NetWorkManager.updatePassword. The reply is
 * read as a JSON string: retCode "0" stores the new password under the "pwd" preference, encrypted
 * with DesUtil, and opens LoginActivity, while any other code shows the server message. onCreate
 * sets the layout before initView, so every findViewById lookup has views to find.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.DesUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.sector.s03.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Old password input, read only at submit time and by its own show/hide toggle.
     */
    private EditText oldEt;
    private EditText newEt;
    private Button sumbitBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initTitleBar(R.string.update_pwd);
        initView();
    }

    private void initView() {
        oldEt = (EditText) findViewById(R.id.et_ysmm);
        newEt = (EditText) findViewById(R.id.et_xmm);
        sumbitBtn = (Button) findViewById(R.id.submit_btn);
        sumbitBtn.setOnClickListener(this);
        // Both text watchers set the same button state, so whichever field was edited last
        // decides: typing 5 characters into the old field disables the button even when the new
        // field is filled, and one more character in the new field enables it again.
        oldEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s == null || s.length() < 6) {
                    sumbitBtn.setEnabled(false);
                } else {
                    sumbitBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s == null || s.length() <= 0) {
                    sumbitBtn.setEnabled(false);
                } else {
                    sumbitBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        CheckBox cbShowPwd = (CheckBox) findViewById(R.id.show_new_pwd);
        cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text and unchecked masks it; the redraw is posted so the
                // change appears.
                newEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                newEt.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = newEt.getText();
                // The check guards the cast, and setting both selection ends to the text length
                // puts the caret after the last character.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        CheckBox cbShowOldPwd = (CheckBox) findViewById(R.id.show_old_pwd);
        cbShowOldPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle as for the new password, applied to the old one.
                oldEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                oldEt.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = oldEt.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_btn) {
            String nPwd = newEt.getText().toString();
            // This is the actual length rule: the new-field watcher enables the button from one
            // character, so a 4-character new password reaches here and is stopped with a toast
            // before any request.
            if(nPwd == null || nPwd.length() < 6) {
                ToastUtils.showLong(mContext, R.string.new_pwd_min_six);
                return;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", UserBean.getInstance().userid);
            // The old password is sent as typed, with no length check of its own.
            params.put("oldPassword", oldEt.getText().toString());
            params.put("newPassword", newEt.getText().toString());
            params.put("appPackName",getPackageName());
            params.put("type","2");
            NetWorkManager.getInstance().updatePassword(params, new RequestCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // Only a String result is parsed; any other type, or a JSON error caught
                    // below, ends with no toast at all.
                    if(result instanceof String) {
                        try {
                            JSONObject jsonObj = new JSONObject((String)result);
                            // optString returns an empty string for a missing key, so a reply
                            // without retCode takes the failure branch and shows desc, which is
                            // then empty if message is missing too.
                            String retCode = jsonObj.optString("retCode");
                            String desc = jsonObj.optString("message");
                            if("0".equals(retCode)) {
                                ToastUtils.showSuccShort(mContext, R.string.update_pwd_succ);
                                // The login screen that opens fills in the kept password: the new one.
                                SPUtils.setStringValue(mContext, "pwd", DesUtil.encrypt(nPwd, DesUtil.DES_KEY));
                                // Nothing finishes this activity, so it stays on the back stack
                                // under the login screen.
                                startActivity(new Intent(UpdatePwdActivity.this,LoginActivity.class));
                            } else {
                                ToastUtils.showLong(mContext, desc);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(ServerError state) {
                    // Request failures get a generic failure toast and leave the form as it was.
                    ToastUtils.showLong(mContext, R.string.update_fail);
                }
            });
        }
    }
}
