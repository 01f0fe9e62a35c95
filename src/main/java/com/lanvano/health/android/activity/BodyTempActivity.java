/*
 * Shows one day's body temperature readings from the local database as a list, a line chart and
 * the day's highest and lowest values. qryBodyTemperatures is the single entry point: initData
 * calls it for today, the calendar dialog for a picked day, and the broadcast receiver for today
 * after splitting the current date string into numbers. Each call refills the shared mList and the
 * max/min fields, then initTempChart or showEmptyView redraws the views from them, so initViews
 * must run before it. initData also asks the bracelet's command sender to sync, the check button
 * starts a temperature measurement, and onDestroy sends the matching stop command.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.BodyTemperatureRowItem;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.sector.s03.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BodyTempActivity extends BaseActivity implements View.OnClickListener {

    private BodyTemperatureReceiver mReceiver;
    private Button btnCheckTemp;
    private LineChart mTempChart;
    /**
     * Backing list shared with the adapter; cleared and refilled in place, kept in newest-first
     * order by the query.
     */
    private List<BodyTemperatureRowItem> mList = new ArrayList<BodyTemperatureRowItem>();
    private ListView listview;
    private CommonAdapter<BodyTemperatureRowItem> adapter;
    private TextView tvDate;
    private TextView faster_temp;
    private TextView lower_temp;
    private TextView tvEmpty;
    /**
     * Highest temperature of the queried day; reset to 0 per query.
     */
    private float max;
    /**
     * Lowest positive temperature of the day, with 0 meaning none adopted yet.
     */
    private float min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bodytemp);
        initTitleBar(R.string.temperature);
        initViews();
        initData();
        mReceiver = new BodyTemperatureReceiver();
        ContextUtil.registerAppReceiver(this, mReceiver, new IntentFilter("com.android.mltcode.ACTION_UPDATE_BODY_TEMPERATURE"));
        if(BraceletManager.getManager().isConnected()){
            btnCheckTemp.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Calendar.MONTH is zero-based, so 1 is added to give the 1..12 month the date format
        // expects.
        qryBodyTemperatures(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1,
                Calendar.getInstance().get(Calendar.DATE));
        if(BraceletManager.getManager().getCmdSender() != null){
            BraceletManager.getManager().getCmdSender().synSportData((byte) 1);
        }
    }

    public void qryBodyTemperatures(int year, int month, int day) {
        // Builds the date key matched against the date column, e.g. day 7 of month 3 gives a
        // string ending in -03-07.
        String date = String.format("%d-%02d-%02d", year, month, day);
        tvDate.setText(getDateString(date));
        mList.clear();
        max = 0;
        min = 0;
        List<BodyTemperatureRowItem> tempList;
        // Defaults of "0" are used when no device or user id is set, so such rows only match
        // readings stored with those same values.
        String sn = "0", userid = "0";
        if (UserBean.getInstance().deviceBean != null) {
            sn = UserBean.getInstance().deviceBean.sn;
        }

        if (!TextUtils.isEmpty(UserBean.getInstance().userid)) {
            userid = UserBean.getInstance().userid;
        }
        // A query that throws is treated the same as a day with no rows.
        try {
            tempList = DataSupport.where("date=? AND sn=? AND userid=?", date, sn, userid).order(
                    "timestamps desc").find(BodyTemperatureRowItem.class);
        } catch (Exception e) {
            tempList = null;
            e.printStackTrace();
        }
        if (tempList != null && tempList.size() > 0) {
            for (BodyTemperatureRowItem item : tempList) {
                if (max < item.getTemperature()) {
                    max = item.getTemperature();
                }
                // Same rule as blood pressure: the first reading is always adopted, then only a
                // smaller positive value replaces it. Example: 0, 36.5, 36.2 give 0, 36.5, 36.2.
                if (min == 0 || (min > item.getTemperature() && item.getTemperature() > 0)) {
                    min = item.getTemperature();
                }
                mList.add(item);
            }
            initTempChart();
        } else {
            showEmptyView();
        }
    }

    /**
     * Dates other than today and yesterday are shown exactly as the query key string.
     */
    private String getDateString(String time) {
        if (time.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        } else if (time.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        } else {
            return time;
        }
    }

    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        faster_temp.setText(R.string.empty_data);
        lower_temp.setText(R.string.empty_data);
        adapter.notifyDataSetChanged();
        // Clearing the chart makes it show the no-data text configured in initViews.
        mTempChart.clear();
    }

    public void initViews() {
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        ImageView btnMenu = (ImageView) findViewById(R.id.menu_iv);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setImageResource(R.mipmap.ic_calendar);
        btnMenu.setOnClickListener(this);
        btnCheckTemp = (Button) findViewById(R.id.check_btn);
        btnCheckTemp.setOnClickListener(this);
        mTempChart = (LineChart) findViewById(R.id.line_chart);
        // Color applied to the left axis and x axis label text below.
        int gray = Color.rgb(13, 32, 47);
        mTempChart.setDrawGridBackground(false);
        mTempChart.setDescription(null);
        // enable touch gestures
        mTempChart.setTouchEnabled(true);
        // enable dragging, disable scaling
        mTempChart.setDragEnabled(true);
        mTempChart.setScaleEnabled(false);
        // Keeps the chart at its unzoomed size; scaling is disabled on the line above.
        mTempChart.setScaleMinima(1f, 1f);
        mTempChart.setPinchZoom(true);
        mTempChart.setNoDataText(getString(R.string.dont_have_data));
        mTempChart.getAxisRight().setEnabled(false);
        mTempChart.getXAxis().setDrawGridLines(true);
        mTempChart.getXAxis().setAxisLineWidth(1f);
        mTempChart.getXAxis().enableGridDashedLine(10f, 10f, 0f);
        mTempChart.getXAxis().setDrawLimitLinesBehindData(true);
        mTempChart.getLegend().setEnabled(false);

        mTempChart.getAxisLeft().setTextColor(gray); // left y-axis
        mTempChart.getXAxis().setTextColor(gray);
        mTempChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // This minimum is overwritten with a fixed range each time initTempChart draws data.
        mTempChart.getAxisLeft().setAxisMinValue(0);
        // Forces exactly six evenly spaced labels on the left axis.
        mTempChart.getAxisLeft().setLabelCount(6, true);
        mTempChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        mTempChart.getAxisLeft().setAxisLineWidth(1f);

        listview = (ListView) findViewById(R.id.listview);
        tvDate = (TextView) findViewById(R.id.date_tv);
        faster_temp = (TextView) findViewById(R.id.faster_temp);
        lower_temp = (TextView) findViewById(R.id.lower_temp);
        adapter = new CommonAdapter<BodyTemperatureRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, BodyTemperatureRowItem t) {
                // Time text comes from DateUtils.getSystemDataAHm applied to the stored timestamp,
                // and the value is printed with one decimal place.
                holder.setTextView(R.id.time_tv, String.format("%s", DateUtils.getSystemDataAHm(t.getTimestamps())));
                holder.setTextView(R.id.heartrate_tv, String.format("%.1f", t.getTemperature()));
                holder.setTextView(R.id.unit_tv, String.format("%s", "\u00b0C"));
            }
        };
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_btn:
                if (BraceletManager.getManager().isConnected()) {
                    if(BraceletManager.getManager().getCmdSender()!=null){
                        BraceletManager.getManager().getCmdSender().sendCheckBodyTemperature(SwithMode.ON);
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
                qryBodyTemperatures(year, month, day);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void initTempChart() {
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        faster_temp.setText(String.valueOf(max));
        lower_temp.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();
        List<Entry> yValue = new ArrayList<Entry>();
        List<String> xLabels = new ArrayList<String>();
        float maxValue = 0;
        // Walks mList backwards so the chart runs oldest to newest while j counts x positions from
        // 0. Example: list [t3, t2, t1] puts t1 at 0, t2 at 1, t3 at 2.
        for (int i = mList.size() - 1, j = 0; i >= 0; i--, j++) {
            BodyTemperatureRowItem object = mList.get(i);
            if (maxValue == 0 || maxValue < object.getTemperature())
                maxValue = object.getTemperature();
            xLabels.add(String.format("%s", DateUtils.getSystemDataAHm(
                    object.getTimestamps())));
            // The entry's x index j lines up with the label added at the same position in xLabels,
            // since LineData pairs them by index.
            yValue.add(new Entry(object.getTemperature(), j));
        }
        LineDataSet set1 = new LineDataSet(yValue, "");
        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setColor(Color.RED);
        set1.setCircleColor(Color.RED);
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setHighLightColor(Color.TRANSPARENT);

        int maxYvalue = 5;
        int minYValue = 0;
        if (maxValue % 5 > 0) {
            maxYvalue = (int) (maxValue + (5 - maxValue % 5));
        } else if (maxValue % 5 == 0) {
            maxYvalue = (int) (5 + maxValue);
        }
        // The visible range is fixed at 28 to 45 whatever the day's readings are.
        mTempChart.getAxisLeft().setAxisMinValue(28);
        mTempChart.getAxisLeft().setAxisMaxValue(45);
        // The gradient fill drawable is only applied on API 18 and above; older versions keep the
        // data set's default fill.
        if (ContextUtil.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_theme);
            set1.setFillDrawable(drawable);
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);
        // Clearing first removes the previous day's data before the new LineData is set.
        mTempChart.clear();
        mTempChart.setData(new LineData(xLabels, dataSets));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration made in onCreate.
        unregisterReceiver(mReceiver);
        // Sends the stop command only if a connection and command sender exist at destroy time.
        if(BraceletManager.getManager().isConnected()){
            if(BraceletManager.getManager().getCmdSender()!=null){
                BraceletManager.getManager().getCmdSender().sendCheckBodyTemperature(SwithMode.OFF);
            }
        }
    }

    class BodyTemperatureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogger.d(TAG,"onReceive: actiong = "+intent.getAction());
            if ("com.android.mltcode.ACTION_UPDATE_BODY_TEMPERATURE".equals(intent.getAction())) {
                try {
                    // Splits today's date string on "-" and parses the first three parts as year,
                    // month and day; any parse or index failure is caught and logged, leaving the
                    // display unchanged.
                    String[] strings = DateUtils.getSystemDataATime().split("-");
                    DebugLogger.d(TAG,"onReceive: quest body temperatures = " + new Gson().toJson(strings));
                    qryBodyTemperatures(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
