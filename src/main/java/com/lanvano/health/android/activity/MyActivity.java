/*
 * Shows the signed-in user's name, account identifier and avatar, and opens other screens when
 * their menu rows are tapped. onCreate looks up the views, registers the row listeners and fills
 * the views from the shared UserBean singleton. onResume fills them again, so changes made on
 * other screens show on return. On first launch onCreate and onResume both run, so the views are
 * filled twice. The help row is hidden when ContextUtil.isShowHelp returns false.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.sector.s03.R;

public class MyActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView userHead;
    private TextView nickName, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initTitleBar(R.string.my);
        initView();
        setupView();
    }

    private void initView() {
        userHead = findViewById(R.id.device_head_iv);
        nickName = findViewById(R.id.tv_nick_name1);
        phone = findViewById(R.id.tv_phoneid);
        // Six rows get this listener, but onClick has cases for only four of them; taps on cjwt_rl
        // and sync_third_rl match no case and do nothing.
        findViewById(R.id.my_device_rl).setOnClickListener(this);
        findViewById(R.id.feedback_rl).setOnClickListener(this);
        findViewById(R.id.cjwt_rl).setOnClickListener(this);
        findViewById(R.id.settings_rl).setOnClickListener(this);
        findViewById(R.id.sync_third_rl).setOnClickListener(this);
        findViewById(R.id.Manual_rl).setOnClickListener(this);

        // This is the same row registered above; it is looked up again only to hide it.
        View helpLayout = findViewById(R.id.cjwt_rl);
        if (!ContextUtil.isShowHelp(getApplicationContext())) {
            helpLayout.setVisibility(View.GONE);
        }
    }

    private void setupView() {
        updateInfo();
    }

    private void updateInfo() {
        if (TextUtils.isEmpty(UserBean.getInstance().userName)) {
            nickName.setText(R.string.nick_name1);
        } else {
            nickName.setText(UserBean.getInstance().userName);
        }
        String userid;
        if (TextUtils.isEmpty(UserBean.getInstance().mobileNo)) {
            if (TextUtils.isEmpty(UserBean.getInstance().email)) {
                userid = UserBean.getInstance().userid;
            } else {
                userid = UserBean.getInstance().email;
            }
        } else {
            userid = UserBean.getInstance().mobileNo;
        }

        // An empty identifier or the literal "0" counts as no account, so the visitor label is
        // shown.
        if (TextUtils.isEmpty(userid) || "0".equals(userid)) {
            phone.setText(R.string.visitor);
        } else {
            phone.setText(getString(R.string.account_value, userid));
        }

        // An image path saved in SPUtils under "imagePath" takes priority over the bean's
        // photoUrl. In both cases a failed load falls back to default_avatar.
        String imagePath = SPUtils.getStringValue(this, "imagePath");
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(mContext).load(imagePath).error(R.mipmap.default_avatar).into(userHead);
        } else {
            Glide.with(mContext).load(UserBean.getInstance().photoUrl).error(R.mipmap.default_avatar).into(userHead);

        }
    }

    @Override
    public void onClick(View v) {
        // Each handled row starts its target activity and leaves this one on the back stack.
        switch (v.getId()) {
            case R.id.my_device_rl:
                Intent intent = new Intent(this, AccountActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_rl:
                Intent intentFeedback = new Intent(this, FeedBackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.settings_rl:
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                startActivity(intentSettings);
                break;
            case R.id.Manual_rl:
                Intent intentManual = new Intent(this, ManualActivity.class);
                startActivity(intentManual);
                break;
        }
    }

    /**
     * Refreshes the views whenever the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
