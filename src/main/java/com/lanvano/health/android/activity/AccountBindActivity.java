/*
 * Shows which account the signed-in user is bound to and offers a way to re-bind it. On create it
 * reads the shared UserBean. With no mobile number it labels the account as email and shows the
 * email as formatted by ContextUtil. Otherwise it shows the phone number, formatted the same way.
 * Tapping the bind row opens VerifyPhoneNumberActivity.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvofen.sector.s03.R;

public class AccountBindActivity extends BaseActivity {
   TextView tvPhoneNumner;
    TextView tvAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);

        initTitleBar(R.string.account_binding);

        tvPhoneNumner =(TextView)findViewById(R.id.tv_phone_number);
        tvAccount =(TextView) findViewById(R.id.tv_phone_acount);
        // A null or empty mobile number selects the email branch. If the email is also empty, the
        // number field keeps whatever text the layout gives it.
        if (TextUtils.isEmpty(UserBean.getInstance().mobileNo)) {
            tvAccount.setText(R.string.email_account);
            if (!TextUtils.isEmpty(UserBean.getInstance().email)) {
                tvPhoneNumner.setText(ContextUtil.getEmail(UserBean.getInstance().email));
            }
        } else {
            tvAccount.setText(R.string.iphone_acount);
            tvPhoneNumner.setText(ContextUtil.getPhoneNumber(UserBean.getInstance().mobileNo));
        }

        findViewById(R.id.account_bind_layoutrl_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, VerifyPhoneNumberActivity.class));
            }
        });

    }
}
