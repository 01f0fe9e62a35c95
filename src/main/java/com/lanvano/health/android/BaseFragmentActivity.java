package com.lanvano.health.android;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the screens that host fragments (the tab host, the workout record with its map). */
public class BaseFragmentActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();

    protected void initTitleBar(String title) {
        BaseActivity.initTitleBar(this, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setStatusBarHeight() {
        BaseActivity.setStatusBarHeight(this);
    }
}
