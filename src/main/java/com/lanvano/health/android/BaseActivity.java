package com.lanvano.health.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvano.health.android.utils.Constant;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.sector.s03.R;

/**
 * Base of the screens: the activity as mContext, a log TAG, the title bar (layout title_bar:
 * back_btn, title_tv, menu_iv) and the status-bar padding.
 */
public class BaseActivity extends AppCompatActivity {
    /** Simple class name of the BaseActivity in front, "" when none is. */
    public static String ACTIVITY_NAME = "";

    protected Context mContext;
    protected String TAG = getClass().getSimpleName();
    private final BroadcastReceiver offlineReceiver = offlineReceiver();

    /**
     * Shows the data server's offline notice (MainService's Constant.ACTION_OFFLINE); registered
     * while the screen is in front.
     */
    static BroadcastReceiver offlineReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ToastUtils.showLong(context, intent.getStringExtra("content"));
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ACTIVITY_NAME = getClass().getSimpleName();
        ContextUtil.registerAppReceiver(this, offlineReceiver, new IntentFilter(Constant.ACTION_OFFLINE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(offlineReceiver);
        if (ACTIVITY_NAME.equals(getClass().getSimpleName())) {
            ACTIVITY_NAME = "";
        }
    }

    protected void initTitleBar(int titleResId) {
        initTitleBar(getString(titleResId));
    }

    protected void initTitleBar(String title) {
        initTitleBar(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initTitleBar(String title, View.OnClickListener backListener) {
        initTitleBar(this, title, backListener);
    }

    /** Fills the title bar of the activity's layout, if it has one. */
    static void initTitleBar(Activity activity, String title, View.OnClickListener backListener) {
        TextView titleTv = activity.findViewById(R.id.title_tv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
        View back = activity.findViewById(R.id.back_btn);
        if (back != null) {
            back.setOnClickListener(backListener);
        }
    }

    protected void hideOrShowBackbtn(boolean hide) {
        View back = findViewById(R.id.back_btn);
        if (back != null) {
            back.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    protected void setStatusBarHeight() {
        setStatusBarHeight(this);
    }

    /** Lays the window under a translucent status bar and pads the content root by its height. */
    static void setStatusBarHeight(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content == null ? null : content.getChildAt(0);
        if (root == null) {
            return;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        root.setPadding(root.getPaddingLeft(), height, root.getPaddingRight(), root.getPaddingBottom());
    }
}
