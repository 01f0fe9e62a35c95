/*
 * Shows one day's blood pressure readings from the local database as a list, a per-hour range
 * chart and two summary values: the day's highest high reading and lowest low reading.
 * queryBloodPressure is the single entry point. onCreate calls it for today, the calendar dialog
 * calls it for a picked day, and the broadcast receiver calls it for today when an update action
 * arrives. Each call refills the shared mList and the max/min fields, then either
 * initHeartrateChart or showEmptyView redraws every view from them, so initViews must have run
 * first. The check button asks the bracelet to start a measurement, and onDestroy asks it to stop.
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
import com.lanvano.health.android.database.BloodPRowItem;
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

public class BloodPressureActivity extends BaseActivity implements View.OnClickListener {

    private HeartRateReceiver mReceiver;
    private Button btnCheckHeart;
    private HeartrateChart mHeartChart;
    /**
     * Backing list handed to the adapter in initViews; it is cleared and refilled in place, so the
     * adapter keeps seeing the same list object and only needs notifyDataSetChanged.
     */
    private List<BloodPRowItem> mList = new ArrayList<BloodPRowItem>();
    private ListView listview;
    private CommonAdapter<BloodPRowItem> adapter;
    private TextView tvDate;
    private TextView faster_heartrate;
    private TextView lower_heartrate;
    private TextView tvMax;
    private TextView tvMin;
    private TextView tvEmpty;
    /**
     * Highest high value of the queried day; reset to 0 on every query.
     */
    private int max;
    /**
     * Lowest nonzero low value of the day, where 0 means nothing has been adopted yet.
     */
    private int min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);
        initTitleBar(R.string.blood_pressure);
        initViews();
        // The initial query runs before the receiver exists, so the first screen always shows
        // today.
        queryBloodPressure(DateUtils.getSystemDataATime());
        mReceiver = new HeartRateReceiver();
        ContextUtil.registerAppReceiver(this, mReceiver, new IntentFilter("com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE"));
    }

    public void queryBloodPressure(String time) {
        tvDate.setText(getDateString(time));
        mList.clear();
        max = 0;
        min = 0;
        List<BloodPRowItem> bpList;
        // Rows must match both the date string and the MAC stored under the settings key (empty
        // string if unset); ordering by timestamps descending puts the newest first, which
        // initHeartrateChart relies on to group hours.
        bpList =
                DataSupport.where("date=? AND mac=?", time,
                        Settings.bracelet().getString("key_latst_connected_mac", ""))
                        .order("timestamps desc")
                        .find(BloodPRowItem.class);
        if (bpList != null && bpList.size() > 0) {
            for (BloodPRowItem item : bpList) {
                if (max < item.getHigh()) {
                    max = item.getHigh();
                }
                // The first row is always adopted, even with a low of 0; after that only a smaller
                // positive low replaces it. Example: lows 0, 70, 65 give min 0, then 70 (min was
                // 0), then 65.
                if (min == 0 || (min > item.getLow() && item.getLow() > 0)) {
                    min = item.getLow();
                }
                mList.add(item);
            }
            initHeartrateChart();
        } else {
            showEmptyView();
        }
    }

    private String getDateString(String time) {
        // Today and yesterday get localized labels; any other date is parsed and shown as
        // day/month/year, falling back to the raw string if parsing throws.
        if (time.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        } else if (time.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                return format.format(DateUtils.parseYMDToDate(time));
            } catch (Exception e) {
                e.printStackTrace();
                return time;
            }
        }
    }

    private void showEmptyView() {
        // Hides the list and shows placeholders, and clears the chart with an empty list so the
        // previous day's bars disappear.
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        tvEmpty.setText(R.string.no_blood_pressure);
        faster_heartrate.setText(R.string.empty_data);
        lower_heartrate.setText(R.string.empty_data);
        adapter.notifyDataSetChanged();
        mHeartChart.setData(new ArrayList<HeartrateChart.DataItem>());
    }

    public void initViews() {
        ImageView btnMenu = (ImageView) findViewById(R.id.menu_iv);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setImageResource(R.mipmap.ic_calendar);
        btnMenu.setOnClickListener(this);
        tvMax = (TextView) findViewById(R.id.max_tv);
        tvMin = (TextView) findViewById(R.id.min_tv);
        tvMax.setText(R.string.hypertension);
        tvMin.setText(R.string.hypotension);
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        btnCheckHeart = (Button) findViewById(R.id.check_btn);
        btnCheckHeart.setText(R.string.check_bloodpressure);
        btnCheckHeart.setOnClickListener(this);
        mHeartChart = (HeartrateChart) findViewById(R.id.line_chart);
        listview = (ListView) findViewById(R.id.listview);
        tvDate = (TextView) findViewById(R.id.date_tv);
        faster_heartrate = (TextView) findViewById(R.id.faster_heartrate);
        lower_heartrate = (TextView) findViewById(R.id.lower_heartrate);
        // Rows reuse the heart-rate item layout; timestamps is read as minutes since midnight, so
        // 615 prints as 10:15, and the value shows as high~low.
        adapter = new CommonAdapter<BloodPRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, BloodPRowItem t) {
                holder.setTextView(R.id.time_tv, String.format("%02d:%02d", t.getTimestamps() / 60, t.getTimestamps() % 60));
                holder.setTextView(R.id.heartrate_tv, String.format("%d~%d", t.getHigh(), t.getLow()));
                holder.setTextView(R.id.unit_tv, R.string.bp_unit);
            }
        };
        listview.setAdapter(adapter);
        // The check button is only made visible if the bracelet is connected when views are built;
        // it is not re-evaluated later.
        if(BraceletManager.getManager().isConnected()){
            btnCheckHeart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_btn:
                // Taps do nothing unless the bracelet is connected and a command sender exists.
                if (BraceletManager.getManager().isConnected()) {
                    if(BraceletManager.getManager().getCmdSender()!=null){
                        BraceletManager.getManager().getCmdSender().sendCheckBloodPressure(SwithMode.ON);
                        ToastUtils.showSuccShort(getApplicationContext(),R.string.checking);
                    }
                }
                break;
            case R.id.menu_iv:
                showChoiceDateDailog();
                break;
        }
    }


    private void showChoiceDateDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(view);
        CalendarView calendarView = (CalendarView) view.findViewById(R.id.calendar_view);
        calendarView.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Zero-padded to match the date column format used by the query, e.g. month 3 and
                // day 7 become -03-07.
                queryBloodPressure(String.format("%04d-%02d-%02d", year, month, day));
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Fills the summary texts, refreshes the list, and builds one chart bar per hour holding the
     * min low and max high of that hour.
     */
    private void initHeartrateChart() {
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        faster_heartrate.setText(String.valueOf(max));
        lower_heartrate.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();
        List<HeartrateChart.DataItem> hourList = new ArrayList<HeartrateChart.DataItem>();
        HeartrateChart.DataItem data = null;
        for (int i = 0; i < mList.size(); i++) {
            BloodPRowItem t = mList.get(i);
            // Rows with a low of 0 are left out of the chart, though they still appear in the list
            // and may count toward max.
            if (t.getLow() != 0) {
                // Because mList is sorted newest first, rows of the same hour are adjacent, so a
                // new DataItem starts only when the hour changes. Example: timestamps 620, 605,
                // 550 give hour 10 (two rows merged) then hour 9.
                if (data == null || data.hour != t.getTimestamps() / 60) {
                    data = new HeartrateChart.DataItem();
                    data.hour = t.getTimestamps() / 60;
                    data.maxValue = t.getHigh();
                    data.minValue = t.getLow();
                    hourList.add(data);
                } else {
                    if (data.minValue > t.getLow()) {
                        data.minValue = t.getLow();
                    }
                    if (data.maxValue < t.getHigh()) {
                        data.maxValue = t.getHigh();
                    }
                }
            }
        }
        mHeartChart.setData(hourList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration made in onCreate.
        unregisterReceiver(mReceiver);
        // Sends the stop command only when a connection and command sender exist at destroy time.
        if(BraceletManager.getManager().isConnected()){
            if(BraceletManager.getManager().getCmdSender()!=null){
                BraceletManager.getManager().getCmdSender().sendCheckBloodPressure(SwithMode.OFF);
            }
        }
    }

    /**
     * Any matching broadcast reloads today, replacing whatever date the user had picked.
     */
    class HeartRateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE".equals(intent.getAction())) {
                queryBloodPressure(DateUtils.getSystemDataATime());
            }
        }
    }
}
