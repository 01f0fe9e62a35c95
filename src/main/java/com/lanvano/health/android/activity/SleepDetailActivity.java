/*
 * Shows one night's sleep for the date passed in the "date" extra, read from the SleepRowItem rows
 * of the last connected MAC. onCreate stores the date and binds every view before initSleepData
 * fills them. The progress bar reports a selected segment as an HH:MM~HH:MM range in the time
 * label.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.SleepProgressBar;
import com.lanvofen.sector.s03.R;

import java.text.SimpleDateFormat;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepDetailActivity extends BaseActivity {

    private TextView tvSleepTime;//睡眠质量的日期时间
    private SleepProgressBar sleepProgress;
    private TextView tvTotalHour;
    private TextView tvTotalMin;
    private TextView tvDeepHour;
    private TextView tvDeepMin;
    private TextView tvLightHour;
    private TextView tvLightMin;
    private TextView tvWakeHour;
    private TextView tvWakeMin;

    private TextView tvDate;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_detail);
        initTitleBar(R.string.sleep);
        // The extra is the date string of a day row in SleepActivity, which matches the date
        // column queried below.
        date = getIntent().getStringExtra("date");

        tvSleepTime = (TextView) findViewById(R.id.sleep_time_tv);
        sleepProgress = (SleepProgressBar) findViewById(R.id.sleep_progress);
        tvTotalHour = (TextView) findViewById(R.id.total_hour_tv);
        tvTotalMin = (TextView) findViewById(R.id.total_minute_tv);
        tvDeepHour = (TextView) findViewById(R.id.deep_hour_tv);
        tvDeepMin = (TextView) findViewById(R.id.deep_minute_tv);
        tvLightHour = (TextView) findViewById(R.id.light_hour_tv);
        tvLightMin = (TextView) findViewById(R.id.light_minute_tv);
        tvWakeHour = (TextView) findViewById(R.id.wake_hour_tv);
        tvWakeMin = (TextView) findViewById(R.id.wake_minute_tv);
        tvDate = (TextView) findViewById(R.id.date_tv);
        tvStartTime = (TextView) findViewById(R.id.start_time_tv);
        tvEndTime = (TextView) findViewById(R.id.end_time_tv);
        sleepProgress.setListener(new SleepProgressBar.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int type, int select) {
                tvSleepTime.setText(String.format("%02d:%02d~%02d:%02d", type / 60, type % 60, select / 60, select % 60));
            }

            @Override
            public void onItemDisSelected() {
                tvSleepTime.setText("");
            }
        });
        initSleepData();
    }

    /**
     * Uses the first row matching the date and MAC. With no match, every label keeps its layout
     * default, because no empty state is set here.
     */
    private void initSleepData() {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        List<SleepRowItem> dataList = DataSupport.where("date=? AND mac=?", date, mac).find(SleepRowItem.class);
        if (dataList != null && dataList.size() > 0) {
            SleepRowItem item = dataList.get(0);
            sleepProgress.setProgress(item);
            // A date equal to today's DateUtils value is titled as last night's sleep. Other dates
            // are reformatted as day/month/year, falling back to the raw string when parsing
            // fails.
            if (date.equals(DateUtils.getSystemDataATime()))
                tvDate.setText(R.string.last_night_sleep);
            else {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    String sdate = format.format(DateUtils.parseYMDToDate(date));
                    tvDate.setText(sdate);
                }catch (Exception e) {
                    e.printStackTrace();
                    tvDate.setText(date);
                }
            }
            int deep = item.getDeepSleep();
            int light = item.getLightSleep();
            int wake = item.getWakeSleep();
            // As on the summary screen, the total leaves out wake time. Hours and minutes are
            // unpadded here, so 450 minutes shows as "7 " and " 30 " rather than "07 ".
            int total = deep + light;
            tvTotalHour.setText(total / 60 + " ");
            tvTotalMin.setText(" " +total % 60 + " ");
            tvDeepHour.setText(deep / 60 + " ");
            tvDeepMin.setText(" " + deep % 60 + " ");
            tvLightHour.setText(light / 60 + " ");
            tvLightMin.setText(" " + light % 60 + " ");
            tvWakeHour.setText(wake / 60 + " ");
            tvWakeMin.setText(" " + wake % 60 + " ");
            // Times and warning hints appear only when the row has a detail string. The thresholds
            // match the list screen: a start after 22:00 or before 09:00 is late, and a total
            // under 420 minutes is too little.
            if (!TextUtils.isEmpty(item.getDetail())) {
                tvStartTime.setText(String.format("%02d:%02d", item.getStartTime() / 60, item.getStartTime() % 60));
                tvEndTime.setText(String.format("%02d:%02d", item.getEndTime() / 60, item.getEndTime() % 60));
                int startTime = item.getStartTime();
                if (startTime > 22 * 60 || startTime < 9 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.late_sleep_ll).setVisibility(View.VISIBLE);
                }
                if (total < 7 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.lack_sleep_ll).setVisibility(View.VISIBLE);
                }
            } else {
                tvStartTime.setText("");
                tvEndTime.setText("");
            }


        }

    }
}
