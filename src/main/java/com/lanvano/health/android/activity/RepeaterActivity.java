package com.lanvano.health.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, and the target of MainService's notification: brings the app to the front. A
 * start in a new task opens LoginActivity, which logs a kept account in by itself; either way it
 * closes at once.
 */
public class RepeaterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("autoLogin", true));
        }
        finish();
    }
}
