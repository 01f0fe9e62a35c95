/*
 * Shows the stored sleep records of the last connected bracelet as a horizontal bar chart, grouped
 * by day, by week (20 weeks) or by month (12 months), with a six-value detail panel for the
 * selected bar. Picking a radio button calls setChartData, which stores the mode in curType and
 * runs one list builder. Each builder refills the shared mList and maxSleepDuration, marks the
 * newest entry checked, passes it to setDetail, then tells the adapter to redraw and scrolls to
 * the right end. The adapter scales every bar against maxSleepDuration. Tapping a bar moves the
 * checked flag to it and refreshes the detail panel.
 */
package com.lanvano.health.android.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.entity.SleepChartBean;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.StepItemView;
import com.lanvofen.sector.s03.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepRankingActivity extends BaseActivity {
    /**
     * Mode codes passed to setChartData and kept in curType; only equality matters, not the
     * values.
     */
    private final int BY_DAY = 0x01;
    private final int BY_WEEK = 0x02;
    private final int BY_MONTH = 0x03;

    /**
     * Read by setDetail to choose between per-day and average captions, so it must be set before
     * any builder calls setDetail.
     */
    private int curType;

    /**
     * Chart entries in display order, oldest on the left and newest on the right; the adapter
     * reads this list directly, so builders clear and refill it and then notify the adapter.
     */
    private List<SleepChartBean> mList = new ArrayList<>();

    private RecyclerView mChart;
    private SleepDetailAdapter mAdapter;
    private RadioGroup mRadioGroup;

    /**
     * Largest daySleep in the current mList, used as the 1.0 scale for bar heights; the adapter
     * treats 0 as "no scale" to avoid dividing by zero.
     */
    private float maxSleepDuration = 1;

    /**
     * Tints for the checked bar; the unchecked set below is applied to every other row on each
     * bind.
     */
    private int mCheckedDepthColor;
    private int mCheckedShallowColor;
    private int mCheckedDateColor;

    private int mUnCheckedDepthColor;
    private int mUnCheckedShallowColor;
    private int mUnCheckedDateColor;

      /**
       * Six detail cells filled by setDetail: total, deep, light, wake, sleep-in time and wake-up
       * time.
       */
      StepItemView item_view1;

      StepItemView item_view2;

      StepItemView item_view3;

      StepItemView item_view4;

      StepItemView item_view5;

      StepItemView item_view6;
    /**
     * Indexed with Calendar.MONTH (0 to 11) in getListByMonth, so the resource array needs twelve
     * entries.
     */
    String[] monthArray;//月份

    {
        mCheckedDepthColor = Color.parseColor("#90cfd0");
        mCheckedShallowColor = Color.parseColor("#a1e4d4");
        mCheckedDateColor = Color.parseColor("#6cd1b7");

        mUnCheckedDepthColor = Color.parseColor("#27a1a2");
        mUnCheckedShallowColor = Color.parseColor("#47caaa");
        mUnCheckedDateColor = Color.parseColor("#776e66");
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_ranking);
        initTitleBar(R.string.sleep);

        monthArray = getResources().getStringArray(R.array.month_array);

        item_view1 = findViewById(R.id.item_view1);
        item_view2 = findViewById(R.id.item_view2);
        item_view3 = findViewById(R.id.item_view3);
        item_view4 = findViewById(R.id.item_view4);
        item_view5 = findViewById(R.id.item_view5);
        item_view6 = findViewById(R.id.item_view6);
        initRecyclerView();
        mRadioGroup = findViewById(R.id.radio_group);
        // The listener is attached before check() so that the initial check below fires it and
        // loads the day view.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.date_rbn) {
                    setChartData(BY_DAY);
                } else if (checkedId == R.id.week_rbn) {
                    setChartData(BY_WEEK);
                } else if (checkedId == R.id.month_rbn) {
                    setChartData(BY_MONTH);
                }
            }
        });
        mRadioGroup.check(R.id.date_rbn);
    }

    private void initRecyclerView() {
        mChart = findViewById(R.id.chart);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal so the bars line up left to right in time order.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mChart.setLayoutManager(layoutManager);
        mAdapter = new SleepDetailAdapter();
        mChart.setAdapter(mAdapter);
    }

    /**
     * 根据类型设置图表数据
     */
    private void setChartData(int type) {
        // Stored first because each builder calls setDetail, which reads curType to pick captions.
        this.curType = type;
        if (type == BY_DAY) {
            getListByDay();
        } else if (type == BY_WEEK) {
            getListByWeek();
        } else if (type == BY_MONTH) {
            getListByMonth();
        }
    }

    private void getListByMonth() {
        mList.clear();
        // Reset to 0 so months with no data can leave the scale at 0, which the adapter handles.
        maxSleepDuration = 0;
        Calendar calendar = Calendar.getInstance();
        // Walks back from the current month, one month per pass; month i=0 is this month, i=1 last
        // month.
        for (int i = 0; i < 12; i++) {
            SleepChartBean bean = new SleepChartBean();
            // Builds a "yyyy-MM" key, for example year 2024 and Calendar.MONTH 2 give "2024-03",
            // to match the strftime('%Y-%m', date) filter.
            queryDataByMonth(bean, String.format("%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));

            if (i == 0) {
                bean.checked = true;
                bean.label = getString(R.string.current_month);
                setDetail(bean);
            } else if (i == 1) {
                bean.label = getString(R.string.last_month);
            } else {
                // Older months use the localized name for the calendar's current month before it
                // is moved back below.
                bean.label = monthArray[calendar.get(Calendar.MONTH)];
            }

            // Inserting at index 0 reverses the walk, so the current month ends up last in mList.
            mList.add(0, bean);
            calendar.add(Calendar.MONTH, -1);

            if (maxSleepDuration < bean.daySleep) {
                maxSleepDuration = bean.daySleep;
            }
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest entry, which is the last position.
        mChart.scrollToPosition(mList.size() - 1);
    }

    /**
     * 根据月份查询对应的睡眠数据
     */
    private void queryDataByMonth(SleepChartBean bean, String month) {

        // All queries are limited to the bracelet whose address was saved under this key; with no
        // saved value, the default is used as the filter.
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");

        // Groups rows by the year-month part of their date column using SQLite's strftime.
        List<SleepRowItem> list = DataSupport.where("strftime('%Y-%m', date) = ? AND mac=?", month, mac).find(SleepRowItem.class);

        if (list != null && list.size() > 0) {
            for (SleepRowItem data : list) {
                bean.daySleep += data.getSleepDuration();
                bean.inSleepTime += data.getStartTime();
                bean.outSleepTime += data.getEndTime();
                bean.deepSleep += data.getDeepSleep();
                bean.lightSleep += data.getLightSleep();
                bean.wakeSleep += data.getWakeSleep();
            }

            // Integer division turns the sums into per-record averages, for example daySleep
            // totals of 420 and 451 over 2 rows give 435; with no rows the bean stays all zero.
            int size = list.size();
            bean.daySleep /= size;
            bean.inSleepTime /= size;
            bean.outSleepTime /= size;
            bean.lightSleep /= size;
            bean.deepSleep /= size;
            bean.wakeSleep /= size;
        }
    }

    /**
     * 根据周获取数据
     */
    private void getListByWeek() {
        mList.clear();
        // Unlike the day and month views this starts at 1, so the scale is never 0 in week mode.
        maxSleepDuration = 1;

        Calendar start = Calendar.getInstance();
        // start is "now" and firstday is the first day of the current week, so the first range
        // covers the week so far.
        Calendar firstday = DateUtils.getCurWeekFirstDay();

        for (int i = 0; i < 20; i++) {
            SleepChartBean bean = new SleepChartBean();
            if (i == 0) {
                bean.label = getString(R.string.current_week);
                bean.checked = true;
            } else if (i == 1) {
                bean.label = getString(R.string.last_week);
            } else {
                // Label is "dd/MM-dd/MM" from the week's first day to its last day.
                bean.label = String.format(("%02d/%02d-%02d/%02d"), firstday.get(Calendar.DAY_OF_MONTH), firstday.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.MONTH) + 1);
            }
            // Both ends are zero-padded "yyyy-MM-dd", so the string comparisons in queryData order
            // them the same as the dates.
            queryData(bean, String.format(("%d-%02d-%02d"), firstday.get(Calendar.YEAR), firstday.get(Calendar.MONTH) + 1, firstday.get(Calendar.DAY_OF_MONTH)), String.format(("%d-%02d-%02d"), start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH)));
            mList.add(0, bean);
            if (maxSleepDuration < bean.daySleep) {
                maxSleepDuration = bean.daySleep;
            }
            if (i == 0) {
                setDetail(bean);
            }
            // Steps one week back: if the range was the 10th to the 13th, firstday moves to the
            // 9th, start becomes the 9th, and firstday goes to the 3rd, giving the 3rd to the 9th.
            firstday.add(Calendar.DAY_OF_MONTH, -1);
            start.setTime(firstday.getTime());
            firstday.add(Calendar.DAY_OF_MONTH, -6);
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    private void queryData(SleepChartBean bean, String start, String end) {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        // Raw SQL with an inclusive date range; rows come back as a Cursor that must be closed on
        // every path.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM sleeprowitem WHERE date>=? AND date<=? AND MAC=? ORDER BY date asc", start, end, mac);

        int count = cursor.getCount();
        // An empty range leaves every bean field at zero, which setDetail shows as 00H00m and uses
        // to hide the time cells.
        if (count <= 0) {
            cursor.close();
            return;
        }
        while (cursor.moveToNext()) {
            // Columns are looked up by their lowercase database names; sums are then averaged over
            // count, as in queryDataByMonth.
            int sleepduration = cursor.getInt(cursor.getColumnIndex("sleepduration"));
            int starttime = cursor.getInt(cursor.getColumnIndex("starttime"));
            int endtime = cursor.getInt(cursor.getColumnIndex("endtime"));
            int deepsleep = cursor.getInt(cursor.getColumnIndex("deepsleep"));
            int lightsleep = cursor.getInt(cursor.getColumnIndex("lightsleep"));
            int wakesleep = cursor.getInt(cursor.getColumnIndex("wakesleep"));

            bean.daySleep += sleepduration;
            bean.inSleepTime += starttime;
            bean.outSleepTime += endtime;
            bean.deepSleep += deepsleep;
            bean.lightSleep += lightsleep;
            bean.wakeSleep += wakesleep;
        }
        if (count > 0) {
            bean.daySleep /= count;
            bean.inSleepTime /= count;
            bean.outSleepTime /= count;
            bean.lightSleep /= count;
            bean.deepSleep /= count;
            bean.wakeSleep /= count;
        }
        cursor.close();
    }

    /**
     * 根据天获取数据
     */
    private void getListByDay() {
        mList.clear();

        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        // Every record for the bracelet becomes its own bar, sorted by date ascending, so two rows
        // with the same date give two bars.
        List<SleepRowItem> list = DataSupport.order("date asc").where("mac=?", mac).find(SleepRowItem.class);

        if (list != null && list.size() > 0) {
            String today = DateUtils.getSystemDataATime();
            String yesterday = DateUtils.getYestedayTime();
            // Only reset when rows exist; with no rows mList stays empty, so the old scale is
            // never read.
            maxSleepDuration = 0;
            for (SleepRowItem sleepData : list) {
                SleepChartBean bean = new SleepChartBean();
                bean.daySleep = sleepData.getSleepDuration();
                bean.inSleepTime = sleepData.getStartTime();
                bean.outSleepTime = sleepData.getEndTime();
                bean.deepSleep = sleepData.getDeepSleep();
                bean.lightSleep = sleepData.getLightSleep();
                bean.wakeSleep = sleepData.getWakeSleep();
                if (maxSleepDuration < bean.daySleep) {
                    maxSleepDuration = bean.daySleep;
                }
                // Only a row dated today is checked and shown in the panel; if none matches, no
                // bar is checked and the panel keeps its previous values.
                if (today.equals(sleepData.getDate())) {
                    bean.label = getString(R.string.today);
                    bean.checked = true;
                    setDetail(bean);
                } else if (yesterday.equals(sleepData.getDate())) {
                    bean.label = getString(R.string.yesterday);
                } else {
                    // Assumes a "year-month-day" date string and shows it as "day/month", for
                    // example parts 2024, 03 and 07 give "07/03".
                    String[] split = sleepData.getDate().split("-");
                    bean.label = String.format("%s/%s", split[2], split[1]);
                }
                // Appended in query order, so the newest date is last, which matches the scroll
                // below.
                mList.add(bean);
            }
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    private void fillSleepData(SleepChartBean bean, String json) {
        // Parses a JSON array of Sleep segments and adds each segment's minutes to the wake, light
        // or deep total; segments with other modes are ignored.
        List<Sleep> sleeps = new Gson().fromJson(json, new TypeToken<List<Sleep>>() {
        }.getType());
        for (Sleep sleep : sleeps) {
            // Uses getSleepMin, so a segment that crosses midnight still gets a positive length.
            int duration = getSleepMin(sleep.getStartTimestamps(), sleep.getEndTimestamps());
            if (sleep.getMode() == SleepMode.WAKE) {
                bean.wakeSleep += duration;
            } else if (sleep.getMode() == SleepMode.LIGHT) {
                bean.lightSleep += duration;
            } else if (sleep.getMode() == SleepMode.DEEP) {
                bean.deepSleep += duration;
            }
        }
    }

    /**
     * 设置数据显示
     */
    private void setDetail(SleepChartBean bean) {
        // The title bar shows the selected bar's label, such as the current-week text or a date
        // range.
        initTitleBar(bean.label);
        item_view1.setVisibility(View.VISIBLE);
        item_view2.setVisibility(View.VISIBLE);
        item_view3.setVisibility(View.VISIBLE);
        item_view4.setVisibility(View.VISIBLE);
        // Both times being zero is taken as "no time data", for example an empty week, so the last
        // two cells are hidden but still take up space.
        if (bean.inSleepTime == 0 && bean.outSleepTime == 0) {
            item_view5.setVisibility(View.INVISIBLE);
            item_view6.setVisibility(View.INVISIBLE);
        } else {
            item_view5.setVisibility(View.VISIBLE);
            item_view6.setVisibility(View.VISIBLE);
        }

        // Minutes become "HHHmm" text, for example 435 gives "07H15m"; values under 10 hours are
        // padded to two digits.
        String sleepDuration = String.format("%02d%s%02d%s", bean.daySleep / 60, "H", bean.daySleep % 60, "m");
        item_view1.setValueText(changeTimeSize(sleepDuration));

        String deepDuration = String.format("%02d%s%02d%s", bean.deepSleep / 60, "H", bean.deepSleep % 60, "m");
        item_view2.setValueText(changeTimeSize(deepDuration));

        String lightDuration = String.format("%02d%s%02d%s", bean.lightSleep / 60, "H", bean.lightSleep % 60, "m");
        item_view3.setValueText(changeTimeSize(lightDuration));

        String wakeDuration = String.format("%02d%s%02d%s", bean.wakeSleep / 60, "H", bean.wakeSleep % 60, "m");
        item_view4.setValueText(changeTimeSize(wakeDuration));

        String inSleepTime = String.format("%02d%s%02d%s", bean.inSleepTime / 60, "H", bean.inSleepTime % 60, "m");
        item_view5.setValueText(changeTimeSize(inSleepTime));

        String outSleepTime = String.format("%02d%s%02d%s", bean.outSleepTime / 60, "H", bean.outSleepTime % 60, "m");
        item_view6.setValueText(changeTimeSize(outSleepTime));

        // Day mode shows single-night captions; week and month modes show average captions because
        // their values are averages.
        if (curType == BY_DAY) {
            item_view1.setTypeText(getString(R.string.all_day_sleep));
            item_view2.setTypeText(getString(R.string.deep_sleep_duration));
            item_view3.setTypeText(getString(R.string.light_sleep_duration));
            item_view4.setTypeText(getString(R.string.wake_sleep_duration));
            item_view5.setTypeText(getString(R.string.sleep_in));
            item_view6.setTypeText(getString(R.string.wake_time));
        } else {
            item_view1.setTypeText(getString(R.string.avg_sleep));
            item_view2.setTypeText(getString(R.string.avg_dp_sleep));
            item_view3.setTypeText(getString(R.string.avg_lt_sleep));
            item_view4.setTypeText(getString(R.string.avg_wk_sleep));
            item_view5.setTypeText(getString(R.string.avg_in_sleep));
            item_view6.setTypeText(getString(R.string.avg_out_sleep));
        }
    }

    private SpannableString changeTimeSize(String time) {
        SpannableString spannableString = new SpannableString(time);
        // Large digits and a small unit letter, using character positions 0-1, 2, 3-4 and 5; these
        // positions line up only when the hours part has exactly two digits.
        spannableString.setSpan(new AbsoluteSizeSpan(25, true), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(25, true), 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 5, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    class SleepDetailAdapter extends RecyclerView.Adapter<SleepDetailAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sleep_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final SleepChartBean bean = mList.get(position);
            holder.tvDate.setText(bean.label);
            // Bar height relative to the tallest bar, for example 240 minutes against a maximum of
            // 480 gives weight 0.5.
            float sleepDurationWeight = (maxSleepDuration == 0 ? 0 : bean.daySleep / maxSleepDuration);
            holder.sleepLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, sleepDurationWeight));

            // Deep sleep's share of the bar, for example 120 deep out of 480 total gives 0.25;
            // with no total the whole bar goes to the shallow part.
            float deepWeight = bean.daySleep > 0 ? ((float) bean.deepSleep / bean.daySleep) : 0;
            holder.ivDepth.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, deepWeight));

            // The shallow part takes the rest, so the two weights always add up to 1 inside the
            // bar.
            holder.ivShallow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 - deepWeight));

            // The colours are set on every bind because recycled holders keep the tint from their
            // last row.
            if (bean.checked) {
                holder.ivDepth.setColorFilter(mCheckedDepthColor);
                holder.ivShallow.setColorFilter(mCheckedShallowColor);
                holder.tvDate.setTextColor(mCheckedDateColor);
            } else {
                holder.ivDepth.setColorFilter(mUnCheckedDepthColor);
                holder.ivShallow.setColorFilter(mUnCheckedShallowColor);
                holder.tvDate.setTextColor(mUnCheckedDateColor);
            }
            // The click uses the final bean captured for this position, not the holder's current
            // position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing every flag first keeps at most one bar checked.
                    for (SleepChartBean data : mList) {
                        data.checked = false;
                    }
                    bean.checked = true;

                    setDetail(bean);
                    // A full refresh re-tints both the old and the new checked rows.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvDate;
            LinearLayout sleepLayout;
            ImageView ivDepth;
            ImageView ivShallow;
            View layout;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvDate = (TextView) itemView.findViewById(R.id.date_tv);
                sleepLayout = (LinearLayout) itemView.findViewById(R.id.sleep_layout);
                ivDepth = (ImageView) itemView.findViewById(R.id.depth_iv);
                ivShallow = (ImageView) itemView.findViewById(R.id.shallow_iv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }


    private int getSleepMin(int start, int end) {
        int result = 0;
        // Times are treated as minutes of the day; if start is later than end the span wraps past
        // midnight, for example start 1380 and end 60 give 1440 - 1380 + 60 = 120.
        if (start > end) {
            // crosses midnight
            result += 24 * 60 - start + end;
        } else {
            result = end - start;
        }
        return result;
    }
}
