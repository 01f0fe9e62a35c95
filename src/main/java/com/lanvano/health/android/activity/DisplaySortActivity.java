package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.DisplayAbleMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.sector.s03.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Which of the band's pages it shows, and in what order: the pages the band offers, from
 * "key_display" and read again from the band. A tick shows or hides a page, the arrow moves it
 * up; save sends them with setDisplayItems and keeps them under "key_display".
 */
public class DisplaySortActivity extends BaseActivity implements View.OnClickListener {

    /** Every page the band reported, in the order shown; only the enabled ones are listed. */
    private List<DisplayItem> mItems = new ArrayList<>();
    private final List<DisplayItem> mShown = new ArrayList<>();
    private CommonAdapter<DisplayItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_sort);
        initTitleBar(R.string.display_title);
        findViewById(R.id.save_btn).setOnClickListener(this);
        adapter = new CommonAdapter<DisplayItem>(this, mShown, R.layout.item_switch_sort) {
            @Override
            public void convert(ViewHolder holder, final DisplayItem item) {
                holder.setTextView(R.id.name_tv, getLabel(item.getDisplayMode()));
                CheckBox cb = holder.getView(R.id.item_cb);
                cb.setChecked(item.isDisplay());
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setDisplay(((CheckBox) v).isChecked());
                    }
                });
                View up = holder.getView(R.id.up_iv);
                up.setVisibility(View.VISIBLE);
                up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = mShown.indexOf(item);
                        if (i > 0) {
                            int previous = mItems.indexOf(mShown.get(i - 1));
                            mItems.set(mItems.indexOf(item), mShown.get(i - 1));
                            mItems.set(previous, item);
                            show(mItems);
                        }
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        List<DisplayItem> stored = (List<DisplayItem>) Settings.bracelet().getObject("key_display");
        if (stored != null) {
            show(stored);
        }
        BraceletManager.getManager().addCallback("onDisplayItemsReceived", this);
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().readDisplayItems();
        }
    }

    /** An enum constant as a label: HEART_RATE gives "Heart rate". */
    static String getLabel(Enum<?> mode) {
        String name = mode.name().replace('_', ' ');
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    /** The band's pages (0x0C), shown pages first in their order. */
    public void onDisplayItemsReceived(final List<DisplayItem> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(items);
            }
        });
    }

    private void show(List<DisplayItem> items) {
        mItems = new ArrayList<>(items);
        mShown.clear();
        for (DisplayItem item : mItems) {
            if (item.getEnabled() == DisplayAbleMode.ENABLE) {
                mShown.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (BraceletManager.getManager().getCmdSender() == null) {
            ToastUtils.showShort(this, R.string.please_connect_device);
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setIndex(i);
        }
        // setDisplayItems sorts the list it is given and drops the hidden pages from it.
        BraceletManager.getManager().getCmdSender().setDisplayItems(new ArrayList<>(mItems));
        Settings.bracelet().putObject("key_display", new ArrayList<>(mItems));
        ToastUtils.showSuccShort(this, R.string.saved_to_band);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BraceletManager.getManager().removeCallback("onDisplayItemsReceived", this);
    }
}
