/*
 * Gives screens that host fragments the same offline notice, title bar and status-bar padding as
 * BaseActivity by reusing its static helpers. The offline receiver is registered in onResume and
 * unregistered in onPause, so the notice only shows while the screen is in front. Unlike
 * BaseActivity, this class does not track ACTIVITY_NAME or set mContext.
 */
package com.lanvano.health.android;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvano.health.android.utils.Constant;
import com.lanvano.health.android.utils.ContextUtil;

/** Base of the screens that host fragments (the tab host, the workout record with its map). */
public class BaseFragmentActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    private final BroadcastReceiver offlineReceiver = BaseActivity.offlineReceiver();

    @Override
    protected void onResume() {
        super.onResume();
        ContextUtil.registerAppReceiver(this, offlineReceiver, new IntentFilter(Constant.ACTION_OFFLINE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(offlineReceiver);
    }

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
