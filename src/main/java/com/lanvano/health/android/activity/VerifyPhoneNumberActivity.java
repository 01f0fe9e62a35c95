/*
 * Checks that the user controls the account on file before moving on to BindPhoneNumberActivity.
 * The account is the stored mobile number, or the email when no mobile is set. getVerCode asks
 * NetWorkManager to send a code to it and starts a 60-second resend countdown on success. Submit
 * requires the edited field to match the stored account before compareVerifyCode sends the typed
 * code for checking. A retCode of "0" opens the binding screen, while other codes and failures
 * only show toasts. The countdown state lives in times and in the click state of btnGetVerCode,
 * which getVerCode, setResend and its runnable share.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.ValidationUtils;
import com.lanvofen.sector.s03.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

public class VerifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener{
    private EditText edtVerifyCode;
    private Button btnSubmit;
    private TextView btnGetVerCode;

    private EditText edit_et;//绑定手机号码

    /**
     * Set on each getVerCode call from getAccount; the submit path works the account out again
     * instead of reading this.
     */
    private String mAccount;
    private String mPwd;

    private Runnable reSendRunnable;
    /**
     * Seconds left before a new code may be requested; it counts down from 60 and is reset to 60
     * only when the countdown ends.
     */
    private int times = 60;
    private ImageView btn_clean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);
        initTitleBar(R.string.verify_phone_number);
        initView();
    }

    private void initView(){

        edit_et = (EditText) findViewById(R.id.edit_et);
        edtVerifyCode = (EditText) this.findViewById(R.id.verifycode_edt);
        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(this);
        btn_clean = (ImageView) findViewById(R.id.btn_clean);
        btnGetVerCode = (TextView) findViewById(R.id.tv_vercode);
        btnGetVerCode.setOnClickListener(this);

        // The field shows the mobile number when one is set and the email otherwise, each passed
        // through ContextUtil first; with neither it stays empty.
        if (!TextUtils.isEmpty(UserBean.getInstance().mobileNo)) {
            edit_et.setText(ContextUtil.getPhoneNumber(UserBean.getInstance().mobileNo));
        } else if (!TextUtils.isEmpty(UserBean.getInstance().email)) {
            edit_et.setText(ContextUtil.getEmail(UserBean.getInstance().email));
        }

        // After clearing, the next submit fails the account match unless the user retypes the
        // stored value.
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_et.setText("");
            }
        });
    }

    /**
     * Email is used only when mobileNo is empty; if both are empty the result is that empty or
     * null email, which getVerCode rejects.
     */
    private String getAccount(){
        String account;
        if(TextUtils.isEmpty(UserBean.getInstance().mobileNo)){
            account = UserBean.getInstance().email;
        }else {
            account = UserBean.getInstance().mobileNo;
        }
        return account;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_btn:
                String account;
                // Same choice as getAccount: mobile first, email as the fallback.
                if(TextUtils.isEmpty(UserBean.getInstance().mobileNo)){
                    account = UserBean.getInstance().email;
                }else {
                    account = UserBean.getInstance().mobileNo;
                }
                String editAccount = edit_et.getText().toString().trim();
                // The code is checked only for the stored account: the trimmed field text must
                // equal it exactly. A different value gets the mismatch toast and no request, and
                // with no account on file equals(null) is false, so the toast shows too.
                if(editAccount.equals(account)){
                    String verifyCode = edtVerifyCode.getText().toString();
                    compareVerifyCode(editAccount,verifyCode);
                }else {
                    ToastUtils.showLong(mContext, R.string.compare_phone_number);
                }

                break;
            case R.id.tv_vercode:
                //获取验证码
                getVerCode();
                break;

        }
    }

    private void compareVerifyCode(String account,String veriCode){
        // An empty stored account that equals an empty field passes the match above and is stopped
        // here.
        if(TextUtils.isEmpty(account)) {
            ToastUtils.showShort(mContext,R.string.empty_correct_phone_number);
            return;
        }

        if(TextUtils.isEmpty(veriCode)) {
            ToastUtils.showShort(mContext,R.string.empty_vercode);
            return;
        }

        NetWorkManager.getInstance().compareVerifyCode(account, "1", veriCode,
                new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

                if(result instanceof String) {
                    try {
                        JSONObject jsonObj = new JSONObject((String)result);
                        String retCode = jsonObj.optString("retCode");
                        // Unlike optString, getString throws when message is missing; the catch
                        // below swallows it, so neither the navigation nor the error toast
                        // happens, even for retCode "0".
                        String desc = jsonObj.getString("message");

                        if("0".equals(retCode)) {
                            // Nothing finishes this screen, so it stays open behind the binding
                            // screen.
                            startActivity(new Intent(mContext,BindPhoneNumberActivity.class));
                        } else {
                            ToastUtils.showShort(getApplicationContext(), R.string.verifycode_error);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError state) {
                ToastUtils.showLong(mContext, R.string.update_fail);
            }
        });

    }

    private void getVerCode() {

        // Reads the stored account, not the edited field, so the code goes to the account on file.
        mAccount = getAccount();
        if(TextUtils.isEmpty(mAccount)) {
            ToastUtils.showShort(mContext,R.string.empty_phone_number);
            return;
        }
        // Disabled before the request so repeated taps send only one; every path except success
        // re-enables it, and success leaves it to setResend.
        btnGetVerCode.setClickable(false);
        // The first argument tells the request whether the account is an email address rather than
        // a phone number.
        NetWorkManager.getInstance().getVerifyingCode(ValidationUtils.isEmail(mAccount), mAccount, "1", new RequestCallback<Object>() {

            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    try {
                        JSONObject jsObj = new JSONObject((String) result);
                        String retCode = jsObj.optString("retCode");
                        String desc = jsObj.optString("message");
                        if ("0".equals(retCode)) {
                            setResend();
                            ToastUtils.showLong(mContext, R.string.send_succeed);
                            return;
                        } else {
                            ToastUtils.showLong(mContext, desc);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                btnGetVerCode.setClickable(true);
            }

            @Override
            public void onFail(ServerError state) {
                btnGetVerCode.setClickable(true);
            }
        });
    }

    private void setResend() {
        // Shows the full count at once and the first decrement comes a second later, so from 60
        // the label reads 60s, 59s … 1s and the button comes back on the sixtieth tick.
        btnGetVerCode.setText(getString(R.string.code_resend,String.format("%ds",times)));
        btnGetVerCode.setClickable(false);
        reSendRunnable = new Runnable() {
            @Override
            public void run() {
                times--;
                if(times <= 0) {
                    btnGetVerCode.setText(R.string.get_vercode);
                    btnGetVerCode.setClickable(true);
                    times = 60;
                } else {
                    btnGetVerCode.setText(getString(R.string.code_resend,String.format("%ds",times)));
                    btnGetVerCode.setClickable(false);
                    // Reposts itself each second until times reaches 0; View.postDelayed runs the
                    // ticks on the main thread, where the button may be changed.
                    btnGetVerCode.postDelayed(this, 1000);
                }
            }
        };
        btnGetVerCode.postDelayed(reSendRunnable, 1000);
    }
}
