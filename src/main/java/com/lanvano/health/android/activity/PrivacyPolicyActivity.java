package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.sector.s03.R;

/**
 * The privacy policy shown on a first start (HomeActivity opens it for result while
 * "key_privacy_policy" is unset). Agreeing stores the key so it does not open again; either way
 * the screen closes and HomeActivity goes on with the notification check.
 */
public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initTitleBar(R.string.privacy_policy_title);
        findViewById(R.id.agree_btn).setOnClickListener(this);
        findViewById(R.id.disagree_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agree_btn) {
            Settings.bracelet().putObject("key_privacy_policy", true);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
