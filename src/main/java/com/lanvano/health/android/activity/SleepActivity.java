/*
 * Shows the sleep summary of the last connected bracelet: a top panel for the record matching
 * today's date value, and a list of weekly totals with one entry per day under each week. Both
 * read SleepRowItem rows through LitePal, filtered by the MAC stored under
 * key_latst_connected_mac. onCreate binds the views and the progress-bar listener, builds mList in
 * initData before handing it to the adapter, then fills the panel. Tapping a day opens
 * SleepDetailActivity with that day's date string, and the menu icon opens SleepRankingActivity.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.SleepProgressBar;
import com.lanvofen.sector.s03.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListview;
    private ImageView ivMenu;
    private TextView tvSleepTime;//睡眠质量的日期时间
    private SleepProgressBar sleepProgress;
    private View llTotalTime;
    private TextView tvTotalHour;
    private TextView tvTotalMinute;
    private TextView tvDeepHour;
    private TextView tvDeepMinute;
    private TextView tvLightHour;
    private TextView tvLightMinute;
    private TextView tvWakeHour;
    private TextView tvWakeMinute;

    private TextView tvDate;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvEmpty;

    /**
     * Flat list of head (week) and content (day) entries in display order, filled once by initData
     * and read by SportsAdapter by position.
     */
    private List<SleepListItem> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);

        initTitleBar(R.string.sleep);
        ivMenu = (ImageView) findViewById(R.id.menu_iv);
        ivMenu.setImageResource(R.mipmap.icon_chart);
        ivMenu.setOnClickListener(this);
        mListview = (ListView) findViewById(R.id.mListview);
        tvSleepTime = (TextView) findViewById(R.id.sleep_time_tv);
        sleepProgress = (SleepProgressBar) findViewById(R.id.sleep_progress);
        llTotalTime = findViewById(R.id.total_time_ll);
        tvTotalHour = (TextView) findViewById(R.id.total_hour_tv);
        tvTotalMinute = (TextView) findViewById(R.id.total_minute_tv);
        tvDeepHour = (TextView) findViewById(R.id.deep_hour_tv);
        tvDeepMinute = (TextView) findViewById(R.id.deep_minute_tv);
        tvLightHour = (TextView) findViewById(R.id.light_hour_tv);
        tvLightMinute = (TextView) findViewById(R.id.light_minute_tv);
        tvWakeHour = (TextView) findViewById(R.id.wake_hour_tv);
        tvWakeMinute = (TextView) findViewById(R.id.wake_minute_tv);
        tvDate = (TextView) findViewById(R.id.date_tv);
        tvStartTime = (TextView) findViewById(R.id.start_time_tv);
        tvEndTime = (TextView) findViewById(R.id.end_time_tv);
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        // Selection callbacks pass two minute-of-day values, shown as a range: type 1390 and
        // select 1425 give "23:10~23:45". Deselecting clears the label.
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
        // initData must run before the adapter is set, so that getCount sees the filled list on
        // the first layout pass.
        initData();
        mListview.setAdapter(new SportsAdapter());
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Head rows carry only a week summary, so only day rows open the detail screen.
                // The date extra is the value SleepDetailActivity uses to query the same table.
                SleepListItem item = (SleepListItem) adapterView.getItemAtPosition(i);
                if (!item.isHead)
                    startActivity(new Intent(SleepActivity.this, SleepDetailActivity.class).putExtra("date", item.date));
            }
        });
        initTodaySleepData();
        // The chart entry is made visible once any sleep row exists for any device, since this
        // query has no MAC filter.
        if (DataSupport.findLast(SleepRowItem.class) != null) {
            ivMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the top panel from the first row whose date equals today's DateUtils value and whose
     * mac matches the stored one. With no such row, it shows the empty text and hides the totals
     * block.
     */
    private void initTodaySleepData() {
        String date = DateUtils.getSystemDataATime();
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        List<SleepRowItem> dataList = DataSupport.where("date=? AND mac=?", date, mac).find(SleepRowItem.class);
        if (dataList != null && dataList.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            llTotalTime.setVisibility(View.VISIBLE);
            SleepRowItem item = dataList.get(0);
            sleepProgress.setProgress(item);
            if (date.equals(DateUtils.getSystemDataATime()))
                tvDate.setText(R.string.last_night_sleep);
            else {
                try {
                    // Dates that parse are shown as day/month/year. On any failure, the raw string
                    // is shown instead.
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
            // The total counts deep and light sleep only, and wake time is shown separately. Each
            // value is in minutes and is split into zero-padded hours and minutes: 450 gives "07 "
            // and " 30 ".
            int total = deep + light;
            tvTotalHour.setText(String.format("%02d", total / 60) + " ");
            tvTotalMinute.setText(" " + String.format("%02d", total % 60) + " ");
            tvDeepHour.setText(String.format("%02d", deep / 60) + " ");
            tvDeepMinute.setText(" " + String.format("%02d", deep % 60) + " ");
            tvLightHour.setText(String.format("%02d", light / 60) + " ");
            tvLightMinute.setText(" " + String.format("%02d", light % 60) + " ");
            tvWakeHour.setText(String.format("%02d", wake / 60) + " ");
            tvWakeMinute.setText(" " + String.format("%02d", wake % 60) + " ");
            // Start time, end time and the warning hints are set only when the row has a detail
            // string. Otherwise the time labels are cleared.
            if (!TextUtils.isEmpty(item.getDetail())) {
                tvStartTime.setText(String.format("%02d:%02d", item.getStartTime() / 60, item.getStartTime() % 60));
                tvEndTime.setText(String.format("%02d:%02d", item.getEndTime() / 60, item.getEndTime() % 60));
                int startTime = dataList.get(0).getStartTime();
                // Start times are minutes of the day. Anything after 1320 (22:00) or before 540
                // (09:00) counts as late, so 1390 (23:10) or 30 (00:30) shows the late-sleep hint,
                // while exactly 1320 does not.
                if (startTime > 22 * 60 || startTime < 9 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.late_sleep_ll).setVisibility(View.VISIBLE);
                }
                // Fewer than 420 minutes (7 h) of deep plus light sleep shows the lack-of-sleep
                // hint. Both hints turn on the shared sleep_quality_v view.
                if (total < 7 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.lack_sleep_ll).setVisibility(View.VISIBLE);
                }
            } else {
                tvStartTime.setText("");
                tvEndTime.setText("");
            }
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            llTotalTime.setVisibility(View.GONE);
        }

    }

    /**
     * Walks the connected MAC's rows in date-descending query order and interleaves one head entry
     * per week with day entries, producing a sequence such as head, day, day, head, day.
     */
    private void initData() {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        List<SleepRowItem> dataList = DataSupport.order("date desc").where("mac=?", mac).find(SleepRowItem.class);
        if (dataList != null && dataList.size() > 0) {
            SleepListItem headItem = null;
            SleepListItem contentItem = null;
            for(SleepRowItem row : dataList) {
                // Head Layout
                if (headItem != null && headItem.week == row.getWeekOfYear() && headItem.year == row.getYear()) {
                    headItem.millis += row.getSleepDuration();
                    headItem.endDate = row.getDate();
                    headItem.eyear = row.getYear();
                    headItem.emonth = row.getMonth();
                    headItem.eday = row.getDay();
                } else {
                    // A new week takes its start fields from the first row read for it, which is
                    // the newest date in that week under this ordering.
                    headItem = new SleepListItem();
                    headItem.date = row.getDate();
                    headItem.week = row.getWeekOfYear();
                    headItem.year = row.getYear();
                    headItem.month = row.getMonth();
                    headItem.day = row.getDay();
                    // A week of one row ends on that row's date.
                    headItem.emonth = row.getMonth();
                    headItem.eday = row.getDay();
                    headItem.millis += row.getSleepDuration();
                    headItem.isHead = true;
                    mList.add(headItem);
                }

                // Content layout
                if (contentItem == null || !row.getDate().equals(contentItem.date)) {
                    contentItem = new SleepListItem();
                    contentItem.date = row.getDate();
                    contentItem.millis = row.getSleepDuration();
                    contentItem.week = row.getWeekOfYear();
                    contentItem.year = row.getYear();
                    contentItem.month = row.getMonth();
                    mList.add(contentItem);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_iv:
                startActivity(new Intent(this, SleepRankingActivity.class));
                break;
        }
    }


    /**
     * Serves mList to the ListView. Each getView call inflates a fresh head or day layout chosen
     * by isHead, so the two row types never share a view.
     */
    class SportsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SleepListItem getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SleepListItem item = getItem(i);
            if (item.isHead) {
                view = getLayoutInflater().inflate(R.layout.item_sleep_head, null);
                TextView tvWeek = (TextView) view.findViewById(R.id.week_tv);
                tvWeek.setText(getWeekString(item));
                TextView tvStep = (TextView) view.findViewById(R.id.step_tv);
                // The hhmm string gets the week total as zero-padded hours and minutes: 905 gives
                // "15" and "05".
                tvStep.setText(getResources().getString(R.string.hhmm, String.format("%02d", item.millis / 60), String.format("%02d", item.millis % 60)));
            } else {
                view = getLayoutInflater().inflate(R.layout.item_sleep_content, null);
                TextView tvDate = (TextView) view.findViewById(R.id.date_tv);
                try {
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    String sdate = format.format(DateUtils.parseYMDToDate(item.date));
                    tvDate.setText(sdate);
                } catch (Exception e) {
                    e.printStackTrace();
                    tvDate.setText(item.date);
                }
                TextView tvStep = (TextView) view.findViewById(R.id.step_tv);
                tvStep.setText(getResources().getString(R.string.hhmm, String.format("%02d", item.millis / 60), String.format("%02d", item.millis % 60)));
            }
            return view;
        }
    }

    /**
     * One list entry. Head entries use week, year, the start and end day fields and the summed
     * duration, while day entries use date and their own duration. millis is shown as minutes, as
     * the /60 and %60 formatting makes clear.
     */
    public static class SleepListItem {
        public boolean isHead;
        public String date;
        public int week;
        public int year;
        public int month;
        public int day;

        public int eyear;
        public int emonth;
        public int eday;
        public String endDate;

        public int millis;
    }

    /**
     * Returns the current-week or last-week label by comparing week and year with now and with one
     * week earlier, so last week is still matched across New Year. Older weeks show start
     * day/month to end day/month: a head starting on 14 March whose last row read is 10 March
     * gives "14/03-10/03".
     */
    private String getWeekString(SleepListItem item) {
        Calendar cal = Calendar.getInstance();
        int currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
        int currentYear = cal.get(Calendar.YEAR);
        if (currentYear ==  item.year && currentWeek == item.week)
            return getResources().getString(R.string.current_week);
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
        currentYear = cal.get(Calendar.YEAR);
        if (currentYear ==  item.year && currentWeek == item.week)
            return getResources().getString(R.string.last_week);
        return String.format("%02d/%02d-%02d/%02d", item.day, item.month, item.eday, item.emonth);
    }

}
