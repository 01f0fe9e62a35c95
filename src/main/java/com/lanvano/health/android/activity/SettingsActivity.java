/*
 * Builds the settings screen from activity_settings and sends each of its two rows to its own
 * screen; the activity listens to both rows itself, and onClick tells them apart by view id.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.sector.s03.R;

/**
 * The account settings of the "My" page: the account binding (phone or e-mail) and the password.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initTitleBar(R.string.settings_title);
        findViewById(R.id.account_bind_rl).setOnClickListener(this);
        findViewById(R.id.update_pwd_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two registered rows call this; any other id does nothing.
        if (v.getId() == R.id.account_bind_rl) {
            startActivity(new Intent(this, AccountBindActivity.class));
        } else if (v.getId() == R.id.update_pwd_rl) {
            startActivity(new Intent(this, UpdatePwdActivity.class));
        }
    }
}
