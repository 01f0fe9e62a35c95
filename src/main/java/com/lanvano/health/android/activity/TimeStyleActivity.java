/*
 * Edits the band's time page styles as a checkbox list. onCreate shows the stored list, or one
 * default item per TimeStyleMode when nothing is stored. It then registers for the band's reply
 * and asks the band for its current styles, so the band's answer replaces the shown list when it
 * arrives. Ticking a box changes that item in mItems in place, and save sends this same list to
 * the band and stores a copy.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.TimeStyleMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.sector.s03.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's time page styles, each on or off: from "key_time_style" and read again from the
 * band; save sends them with setTimeStyle and keeps them under "key_time_style".
 */
public class TimeStyleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter holds this exact list, so show refills it in place and it is never reassigned.
     */
    private final List<TimeStyleItem> mItems = new ArrayList<>();
    private CommonAdapter<TimeStyleItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_style);
        initTitleBar(R.string.time_style_title);
        findViewById(R.id.save_btn).setOnClickListener(this);
        adapter = new CommonAdapter<TimeStyleItem>(this, mItems, R.layout.item_switch_sort) {
            @Override
            public void convert(ViewHolder holder, final TimeStyleItem item) {
                holder.setTextView(R.id.name_tv, DisplaySortActivity.getLabel(item.getStyleMode()));
                CheckBox cb = holder.getView(R.id.item_cb);
                cb.setChecked(item.getMode() == SwithMode.ON);
                // Rows are reused, so the listener is set again on every bind and points at the
                // item now shown in that row.
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setMode(((CheckBox) v).isChecked() ? SwithMode.ON : SwithMode.OFF);
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        // The cast is unchecked: the value is whatever putObject saved under this key, and save on
        // this screen writes an ArrayList of TimeStyleItem there.
        List<TimeStyleItem> stored = (List<TimeStyleItem>) Settings.bracelet().getObject("key_time_style");
        if (stored == null) {
            stored = new ArrayList<>();
            for (TimeStyleMode mode : TimeStyleMode.values()) {
                stored.add(new TimeStyleItem().setStyleMode(mode));
            }
        }
        show(stored);
        // The callback is registered before the read is sent, so the band's reply has a receiver.
        // onDestroy removes the same name.
        BraceletManager.getManager().addCallback("onTimeStyleReceived", this);
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().readTimeStyle();
        }
    }

    /** The band's styles (0x0D). */
    public void onTimeStyleReceived(final List<TimeStyleItem> items) {
        // show changes the adapter's data, so the list is swapped on the UI thread whatever thread
        // the reply arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(items);
            }
        });
    }

    private void show(List<TimeStyleItem> items) {
        mItems.clear();
        mItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (BraceletManager.getManager().getCmdSender() == null) {
            ToastUtils.showShort(this, R.string.please_connect_device);
            return;
        }
        BraceletManager.getManager().getCmdSender().setTimeStyle(mItems);
        // Stored only after the send call; onCreate reads it back as the starting list on the next
        // visit.
        Settings.bracelet().putObject("key_time_style", new ArrayList<>(mItems));
        ToastUtils.showSuccShort(this, R.string.saved_to_band);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BraceletManager.getManager().removeCallback("onTimeStyleReceived", this);
    }
}
