/*
 * Offers one switch on the sport settings layout that keeps the screen on. Tapping the row flips
 * the checkbox and applies the flag to the tapped row view. Nothing is stored, so the switch
 * starts unchecked each time the screen is created.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.sector.s03.R;

public class MapSettingActivity extends BaseActivity implements View.OnClickListener {

    CheckBox screenSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_setting);
        initTitleBar(R.string.setting);
        findViewById(R.id.screen_rl).setOnClickListener(this);
        screenSwitch = (CheckBox) findViewById(R.id.screen_switch);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_rl:
                boolean isChecked = !screenSwitch.isChecked();
                screenSwitch.setChecked(isChecked);
                // The flag is set on the row view itself, so the screen stays on only while that
                // view is attached to a visible window.
                v.setKeepScreenOn(isChecked);
                break;

            default:
                break;
        }
    }
}
