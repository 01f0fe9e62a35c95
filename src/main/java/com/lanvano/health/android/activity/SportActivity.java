/*
 * Lists the selectable sport types, each built from the same index of three parallel static
 * arrays, and lets the user confirm one before opening SportDetailActivity with it. How many
 * entries appear depends on the connected device's software info: all twelve for device sequence
 * 0x0107, otherwise only the first eight. The list is built in onCreate and rebuilt whenever the
 * ACTION_UPDATE_SPORT broadcast arrives, through a receiver kept for the activity's lifetime.
 * Running and walking open the dialog directly, while every other sport first requires a band
 * device with a connected bracelet.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.SpacesItemDecoration;
import com.lanvofen.sector.s03.App;
import com.lanvofen.sector.s03.R;
import com.lanvofen.sector.s03.fragment.MainFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SportActivity extends BaseActivity implements MultiItemTypeAdapter.OnItemClickListener {


    /**
     * icon, names and modes are read by the same index in setupView, so entry i of each describes
     * one list row; they must stay the same length and order, and onItemClick also recognises
     * running and walking by their icon values here.
     */
    public static int icon[] = new int[]{R.mipmap.ic_sport_run2,
            R.mipmap.ic_sport_fast_walk,
            R.mipmap.ic_sport_ropeskip,
            R.mipmap.ic_sport_basketball,
            R.mipmap.free_training,
            R.mipmap.yoga,
            R.mipmap.ic_sport_cycling,
            R.mipmap.ic_sport_climb,
            R.mipmap.ic_sport_golf,
            R.mipmap.ic_sport_skate,
            R.mipmap.ic_sport_tennis,
            R.mipmap.ic_sport_ski
    };

    public static int names[] = new int[]{R.string.sport_run,
            R.string.sport_walk,
            R.string.sport_rope_skip,
            R.string.sport_basketball,
            R.string.sport_free_training,
            R.string.sport_yoga,
            R.string.sport_cycling,
            R.string.sport_climb,
            R.string.sport_golf,
            R.string.sport_skate,
            R.string.sport_tennis,
            R.string.sport_ski
    };

    public static SportsMode modes[] = new SportsMode[]{SportsMode.RUNNING,
            SportsMode.WALK,
            SportsMode.SKIPPING_ROPE,
            SportsMode.BASKETBALL,
            SportsMode.BADMINTON,
            SportsMode.YOGA,
            SportsMode.RIDING,
            SportsMode.MOUNTAINEERING,
            SportsMode.TREADMILL,
            SportsMode.FITNESS,
            SportsMode.TENNIS,
            SportsMode.SPINNING_BIKE

    };

    RecyclerView mRecyclerView;
    /**
     * Registered in onCreate and released in onDestroy.
     */
    BroadcastReceiver mReceiver;

    /**
     * The adapter keeps this exact list, so setupView clears and refills it in place rather than
     * replacing the reference.
     */
    private List<SportBean> mList = new ArrayList<>();

    private CommonAdapter<SportBean> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        initTitleBar(R.string.sports_history);
        IntentFilter filter = new IntentFilter("com.android.mltcode.ACTION_UPDATE_SPORT");
        // Rebuilds the list when the update broadcast arrives, so a change in device software info
        // can add or remove the last four sports.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.android.mltcode.ACTION_UPDATE_SPORT".equals(intent.getAction())) {
                    setupView();
                }
            }
        };
        ContextUtil.registerAppReceiver(this, mReceiver, filter);
         mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(5));
        // Each row shows only the bean's name and icon; the mode travels with the bean to the
        // dialog.
        mAdapter = new CommonAdapter<SportBean>(this, R.layout.item_recycler_main_sport, mList) {
            @Override
            protected void convert(ViewHolder holder, SportBean sportbean, int position) {
                holder.setText(R.id.tv_sport_name, sportbean.name);
                holder.setImageResource(R.id.iv_sport_icon, sportbean.icon);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Runs after the adapter exists, because setupView ends with
        // mAdapter.notifyDataSetChanged().
        setupView();

    }


    /**
     * Chooses the row count from the device software info and fills mList with that many beans
     * from the static arrays. With 12 entries, a null info or any sequence other than 0x0107 gives
     * 12 - 4 = 8 rows (indexes 0 to 7), and 0x0107 gives all 12.
     */
    public void setupView() {
        mList.clear();
        List<SportBean> tempList = new ArrayList<>();
        int numb;
        SoftwareManager.SoftwareInfo info = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (info == null) {
            numb = icon.length - 4;
        } else {
            if (info != null && info.getDeviceSeq() == 0x0107) {
                numb = icon.length;
            } else {
                numb = icon.length - 4;
            }
        }
        for (int i = 0; i < numb; i++) {
            SportBean sportBean = new SportBean();
            sportBean.icon = icon[i];
            // Names are resolved to strings here, so the bean carries display text rather than a
            // resource id.
            sportBean.name = getResources().getString(names[i]);
            sportBean.mode = modes[i];
            tempList.add(sportBean);
        }
        mList.addAll(tempList);
        mAdapter.notifyDataSetChanged();


    }


    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, final int position) {
        final SportBean item = mList.get(position);
        // Running and walking skip the device checks. Other sports return silently when the device
        // is not a band, and show a toast when the bracelet is not connected.
        if (item.icon == R.mipmap.ic_sport_fast_walk || item.icon == R.mipmap.ic_sport_run2) {
            showSportDialog(item.name, item);
        } else {
            if (!MainFragment.isBandDevice()) {
                return;
            }
            if (!BraceletManager.getManager().isConnected()) {
                ToastUtils.showShort(App.getAPP(), R.string.please_connect_device);
                return;
            }
            showSportDialog(item.name, item);
        }
    }

    /**
     * Builds a confirmation dialog from dialog_message titled with the sport name. Cancel only
     * dismisses it, while confirm starts SportDetailActivity before dismissing it.
     */
    private void showSportDialog(String name, final SportBean item) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        final CustomDialog sportDialog = new CustomDialog(this);
        sportDialog.setContentView(layout);
        layout.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        TextView title = layout.findViewById(R.id.dialog_title);
        TextView msg = layout.findViewById(R.id.dialog_msg);
        title.setText(name);
        msg.setText(R.string.start_sport);
        Button cancel_btn = (Button) layout.findViewById(R.id.dialog_cancel_btn);
        cancel_btn.setText(R.string.cancel);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sportDialog.dismiss();
            }
        });
        Button ok_btn = (Button) layout.findViewById(R.id.dialog_ok_btn);
        ok_btn.setText(R.string.confirm);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean goes under the "SportBean" key, which the detail screen must read with
                // the same key; putExtra only accepts it because SportBean is Serializable or
                // Parcelable.
                startActivity(new Intent(SportActivity.this, SportDetailActivity.class).putExtra("SportBean",item));
                sportDialog.dismiss();
            }
        });
        // Touching outside does not close the dialog, so it ends only through one of the two
        // buttons.
        sportDialog.setCanceledOnTouchOutside(false);
        sportDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate, so setupView is not called after the
        // activity is destroyed.
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }
}
