package com.lanvano.health.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvofen.sector.s03.HomeActivity;

/**
 * The target of MainService's notification: brings the app to the front. When the app's task
 * has no screen left, it opens HomeActivity; either way it closes at once.
 */
public class RepeaterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
