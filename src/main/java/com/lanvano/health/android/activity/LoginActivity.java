/*
 * Signs a user in with a phone-style account and password, restoring saved credentials and
 * optionally logging in by itself. onCreate fills the fields from encrypted shared preferences and
 * registers mReceiver for login broadcasts. It may also start a login through the same onClick
 * path as a tap. login validates the input, shows a progress dialog, arms a 30-second timeout on
 * mHandler and asks the HoinIOT singleton to log in; mReceiver then reacts to the outcome. A
 * success broadcast stores the encrypted credentials. A failure or the user-info-change broadcast
 * cancels the timeout and closes the dialog, and the latter opens HomeActivity.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DesUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.sector.s03.HomeActivity;
import com.lanvofen.sector.s03.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    public static final String OPENID_WX = "openid_wx";

    private Button btnLogin;
    private EditText etAccount;
    private EditText etPassword;
    private VideoView mVideoView;
    private CircleImageView ivUserHead;
    private ImageView btnClean;
    /**
     * mAccount and mPwd hold the plain-text credentials of the last attempt: login overwrites them
     * from the fields, and the success branch of mReceiver encrypts whatever they hold at that
     * moment.
     */
    private String mAccount;
    private String mPwd;
    /**
     * Set only by the back key, so onDestroy kills the whole process only after that path and not
     * after a normal finish.
     */
    private boolean isKillProcess;
    private CheckBox cbxShowPsw;
    /**
     * Read from the autoLogin intent extra, false when the extra is absent.
     */
    boolean isAuto;

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The access broadcast is only logged with its sn extra; it does not affect the login
            // flow.
            if (action.equals(HoinIOT.ACTION_ACCESS)) {
                DebugLogger.d(TAG, "sn:" + intent.getStringExtra("sn"));

            } else if (action.equals(HoinIOT.ACTION_LOGIN_SUCC)) {
                // Success only persists the credentials; it neither closes the progress dialog nor
                // removes the timeout, so those wait for the user-info-change broadcast or the
                // 30-second message.
                String account = DesUtil.encrypt(mAccount, DesUtil.DES_KEY);
                String pwd = DesUtil.encrypt(mPwd, DesUtil.DES_KEY);
                // If encryption yields null or empty for either value, nothing is written and any
                // earlier stored pair stays as it was.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    SPUtils.setStringValue(mContext, "account", account);
                    SPUtils.setStringValue(mContext, "pwd", pwd);
                }
            } else if (action.equals(HoinIOT.ACTION_LOGIN_FAIL)) {
                // Removing the pending timeout first keeps a late LOGIN_TIMEOUT from showing a
                // second toast after the failure message.
                mHandler.removeMessages(LOGIN_TIMEOUT);
                DialogUtil.closeProgress();
                String msg = intent.getStringExtra("message");
                ToastUtils.showLong(mContext, msg);
            } else if (action.equals("ferace_action_user_info_change")) {
                // This broadcast is what completes a login on screen: the timeout is dropped, the
                // dialog closed and the home screen opened.
                mHandler.removeMessages(LOGIN_TIMEOUT);
                DialogUtil.closeProgress();
                jumpMain();
            }
        }
    };
    /**
     * The only message kind mHandler handles; login posts it with a delay and mReceiver removes
     * it.
     */
    private final int LOGIN_TIMEOUT = 0x00;
    /**
     * Built during activity construction on the main thread, so the timeout runs where the dialog
     * can be closed and a toast shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOGIN_TIMEOUT) {
                DialogUtil.closeProgress();
                ToastUtils.showLong(LoginActivity.this, R.string.login_timeout);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarHeight();

        mVideoView = findViewById(R.id.videoview);
        etAccount = findViewById(R.id.account_et);
        etPassword = findViewById(R.id.password_et);
        btnLogin = findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(this);
        ivUserHead = findViewById(R.id.user_head_iv);
        btnClean = findViewById(R.id.btn_clean);

        etAccount.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the account has text; INVISIBLE keeps its
                // space in the layout.
                if (s != null && s.length() > 0) {
                    btnClean.setVisibility(View.VISIBLE);
                } else {
                    btnClean.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The avatar from the last login is loaded through Glide, falling back to default_avatar
        // if loading fails; with no stored URL the layout's own image stays.
        String userHead = Settings.bracelet().getString("key_last_login_head", "");
        if (!TextUtils.isEmpty(userHead)) {
            Glide.with(mContext).load(userHead).error(R.mipmap.default_avatar).into(ivUserHead);
        }
        findViewById(R.id.login_qq_iv).setOnClickListener(this);
        findViewById(R.id.login_wx_iv).setOnClickListener(this);
        findViewById(R.id.login_sina_iv).setOnClickListener(this);
        findViewById(R.id.regist_tv).setOnClickListener(this);
        findViewById(R.id.forget_tv).setOnClickListener(this);
        cbxShowPsw = findViewById(R.id.show_new_pwd);
        cbxShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                // Checked shows the password as plain text, unchecked masks it.
                etPassword.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());

                etPassword.postInvalidate();


                // Swapping the transformation moves the cursor, so the selection is put back at
                // the end of the text; the instanceof check guards the cast.
                CharSequence text = etPassword.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }

            }
        });
        isAuto = getIntent().getBooleanExtra("autoLogin", false);
        // Both stored values were encrypted by the success branch; if the password fails to
        // decrypt it is set to null and the field stays empty.
        mAccount = SPUtils.getStringValue(mContext, "account");
        try {
            mPwd = DesUtil.decrypt(SPUtils.getStringValue(mContext, "pwd"), DesUtil.DES_KEY);
        } catch (Exception e) {
            mPwd = null;
        }
        if (!TextUtils.isEmpty(mPwd)) {
            etPassword.setText(mPwd);
        }
        // If the account fails to decrypt, mAccount keeps the stored ciphertext and the field
        // stays empty, so an auto-login below would stop at login's empty-account check.
        try {
            mAccount = DesUtil.decrypt(mAccount, DesUtil.DES_KEY);
            etAccount.setText(mAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Auto-login goes through onClick so it gets the same network check as a tap; login then
        // rereads both fields instead of using mAccount and mPwd directly.
        if (isAuto && !TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPwd)) {
            onClick(btnLogin);
        }
        registerReceivers();
    }

    /**
     * Stretches the background video over the whole RelativeLayout by aligning all four edges to
     * the parent, and loops it by restarting playback on completion.
     */
    private void initVideo() {
        mVideoView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        try {
            mVideoView.setLayoutParams(layoutParams);
            //获取视频文件地址
            String path = "android.resource://" + getPackageName() + "/2131755012";

            mVideoView.setVideoURI(Uri.parse(path));
            mVideoView.requestFocus();
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mVideoView.start();
                }
            });
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false marks the error as not handled here, so VideoView's own
                    // error handling still runs after the view is hidden.
                    mVideoView.setVisibility(View.GONE);

                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A setup exception also hides the view rather than leaving an empty video area over
            // the form.
            mVideoView.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and flags the process to be killed in onDestroy, so leaving
        // from here ends the app process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isKillProcess = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // The network check runs before the switch, so with no connection every click handled
        // here, including register, forget and clear, only shows the offline toast.
        if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
            return;
        }
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.btn_clean:
                etAccount.setText("");
                break;

            case R.id.regist_tv: {
                // Register and forget open the same screen, told apart by registOrForget (2 for
                // register, 1 for forget); both use request code 0, which onActivityResult checks.
                Intent intent = new Intent(mContext, RegisterOrForgetActivity.class);
                intent.putExtra("registOrForget", 2);
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.forget_tv: {
                Intent intent = new Intent(mContext, RegisterOrForgetActivity.class);
                intent.putExtra("registOrForget", 1);
                startActivityForResult(intent, 0);
            }
            break;

            default:
                break;
        }
    }


    private void login() {
        mAccount = etAccount.getText().toString();
        mPwd = etPassword.getText().toString();
        // Checks stop at the first failure: empty account, then fewer than 10 characters (a
        // 9-digit number is rejected, 10 passes), then empty password.
        if (TextUtils.isEmpty(mAccount)) {
            ToastUtils.showShort(mContext, R.string.empty_phone_number);
            return;
        }
        if (mAccount.length() < 10) {
            ToastUtils.showShort(mContext, R.string.input_phone_correct);
            return;
        }
        if (TextUtils.isEmpty(mPwd)) {
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        DialogUtil.showProgress(this, R.string.loging);
        // After 30000 ms the handler closes the dialog and shows the timeout toast unless
        // mReceiver removed the message first; the login request itself is left running.
        mHandler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 30000L);
        HoinIOT.getInstance(this).loginByUid(mAccount, mPwd);
        // Written as false as soon as the request is issued, whatever the outcome.
        SPUtils.setBooleanValue(mContext, "_is_pwd_login", false);
    }


    private void registerReceivers() {
        HoinIOT.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HoinIOT.ACTION_ACCESS);
        intentFilter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
        intentFilter.addAction(HoinIOT.ACTION_LOGIN_FAIL);
        intentFilter.addAction("ferace_action_user_info_change");
        // The filter covers the three HoinIOT actions plus the user-info-change action that
        // completes a login.
        ContextUtil.registerAppReceiver(this, mReceiver, intentFilter);
    }


    /**
     * 跳转到首页
     */
    private void jumpMain() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
        // Finishing after starting HomeActivity removes the login screen from the back stack;
        // isKillProcess stays false here, so onDestroy leaves the process alive.
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with data fills the fields, and the user still has to press login; a
        // missing extra yields null, which empties that field.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            String account = data.getStringExtra("account");
            String password = data.getStringExtra("password");
            etAccount.setText(account);
            etPassword.setText(password);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered on every destroy; killing the process then depends on the
        // back-key flag.
        unregisterReceiver(mReceiver);
        if (isKillProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
