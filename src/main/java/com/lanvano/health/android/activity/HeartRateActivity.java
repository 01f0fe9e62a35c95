/*
 * Shows one date's stored heart rate rows for the last connected band: a list newest first, the
 * fastest and slowest values and an hourly chart, all rebuilt by queryHeartRate. The screen opens
 * on today, a calendar dialog loads another date, and each ACTION_UPDATE_HEARTRATE broadcast
 * reloads today. mList is the adapter's own list and is refilled in place. The check button starts
 * a measurement on the band, and onDestroy stops it and unregisters the receiver registered in
 * onCreate.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.HeartrateChart;
import com.lanvofen.sector.s03.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One day's heart rate readings of the saved band: fastest and slowest, an hourly chart and the
 * list. MainFragment stores the readings and sends ACTION_UPDATE_HEARTRATE, which reloads today.
 */
public class HeartRateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private HeartRateReceiver mReceiver;
    private HeartrateChart mHeartChart;
    /**
     * The same instance goes to the adapter, so it is cleared and refilled instead of being
     * replaced.
     */
    private List<HeartrateRowItem> mList = new ArrayList<HeartrateRowItem>();
    private ListView listview;
    private CommonAdapter<HeartrateRowItem> adapter;
    private TextView tvDate;
    private TextView tvFastest;
    private TextView tvSlowest;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);
        initTitleBar(R.string.heart_rate_title);
        initViews();
        // This must run after initViews, because queryHeartRate writes to the adapter and the text
        // views.
        queryHeartRate(DateUtils.getSystemDataATime());
        mReceiver = new HeartRateReceiver();
        // Each broadcast reloads today, even while another date is shown.
        ContextUtil.registerAppReceiver(this, mReceiver, new IntentFilter("com.android.mltcode.ACTION_UPDATE_HEARTRATE"));
    }

    private void initViews() {
        ImageView btnMenu = (ImageView) findViewById(R.id.menu_iv);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setImageResource(R.mipmap.ic_calendar);
        btnMenu.setOnClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        mHeartChart = (HeartrateChart) findViewById(R.id.line_chart);
        listview = (ListView) findViewById(R.id.listview);
        tvDate = (TextView) findViewById(R.id.date_tv);
        tvFastest = (TextView) findViewById(R.id.faster_heartrate);
        tvSlowest = (TextView) findViewById(R.id.lower_heartrate);
        adapter = new CommonAdapter<HeartrateRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, HeartrateRowItem t) {
                // Timestamps are read as minutes of the day: 605 shows as 10:05.
                holder.setTextView(R.id.time_tv, String.format("%02d:%02d", t.getTimestamps() / 60, t.getTimestamps() % 60));
                holder.setTextView(R.id.heartrate_tv, String.valueOf(t.getHeartrate()));
                holder.setTextView(R.id.unit_tv, R.string.heart_rate_unit);
            }
        };
        listview.setAdapter(adapter);
        Button btnCheck = (Button) findViewById(R.id.check_btn);
        btnCheck.setOnClickListener(this);
        // Visibility is decided once; a band connected later does not reveal the button.
        if (BraceletManager.getManager().isConnected()) {
            btnCheck.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the list, the fastest and slowest values and the chart for one date ("yyyy-MM-dd"),
     * newest reading first.
     */
    public void queryHeartRate(String date) {
        tvDate.setText(getDateString(date));
        mList.clear();
        // Rows are filtered by both the date and the MAC of the last connected band.
        mList.addAll(DataSupport.where("date=? AND mac=?", date,
                        Settings.bracelet().getString("key_latst_connected_mac", ""))
                .order("timestamps desc")
                .find(HeartrateRowItem.class));
        adapter.notifyDataSetChanged();
        List<HeartrateChart.DataItem> hours = new ArrayList<HeartrateChart.DataItem>();
        HeartrateChart.DataItem hour = null;
        int max = 0;
        int min = 0;
        for (HeartrateRowItem item : mList) {
            int value = item.getHeartrate();
            max = Math.max(max, value);
            // The first reading seeds min. For the readings 72, 65, 80, min goes 72, 65, 65 and
            // max ends at 80.
            min = min == 0 ? value : Math.min(min, value);
            // Rows come newest first, so the readings of one hour are next to each other.
            if (hour == null || hour.hour != item.getTimestamps() / 60) {
                // Timestamps 615, 602, 590 give hour 10 with max 615's and min 602's reading, then
                // hour 9; the chart's items run newest hour first.
                hour = new HeartrateChart.DataItem();
                hour.hour = item.getTimestamps() / 60;
                hour.maxValue = value;
                hour.minValue = value;
                hours.add(hour);
            } else {
                hour.maxValue = Math.max(hour.maxValue, value);
                hour.minValue = Math.min(hour.minValue, value);
            }
        }
        // On a date with no rows the chart gets an empty list.
        mHeartChart.setData(hours);
        boolean empty = mList.isEmpty();
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        listview.setVisibility(empty ? View.GONE : View.VISIBLE);
        // An empty day shows the "none" text instead of the 0 that max and min still hold.
        tvFastest.setText(empty ? getString(R.string.heart_rate_none) : String.valueOf(max));
        tvSlowest.setText(empty ? getString(R.string.heart_rate_none) : String.valueOf(min));
    }

    private String getDateString(String date) {
        // The comparison is of strings, so the date must use the same form that DateUtils returns;
        // other dates are shown as dd/MM/yyyy, and the raw string is shown if parsing fails.
        if (date.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        }
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(DateUtils.parseYMDToDate(date));
        } catch (Exception e) {
            return date;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_btn) {
            if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                // The toast appears only when the command was actually sent; when there is no
                // connection the tap does nothing.
                BraceletManager.getManager().getCmdSender().sendCheckHeartRate(SwithMode.ON);
                ToastUtils.showSuccShort(getApplicationContext(), R.string.heart_rate_checking);
            }
        } else if (v.getId() == R.id.menu_iv) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setContentView(view);
            ((CalendarView) view.findViewById(R.id.calendar_view)).setListener(new CalendarView.OnDateSelectedListener() {
                @Override
                public void onDateSelected(int year, int month, int day) {
                    // Zero-padded to yyyy-MM-dd, the form the query and getDateString compare
                    // against.
                    queryHeartRate(String.format("%04d-%02d-%02d", year, month, day));
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
        // Stops the measurement started by the check button when the screen closes, if the band is
        // still connected.
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendCheckHeartRate(SwithMode.OFF);
        }
    }

    /**
     * An inner, non-static class, so it reloads this activity's views.
     */
    class HeartRateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryHeartRate(DateUtils.getSystemDataATime());
        }
    }
}
