/*
 * Shows the sport records whose start time falls in a window from six days before now up to now,
 * newest first, and reloads them on every resume. getSportList reads rows from the
 * sportsresultitem table with raw SQL and inserts a header entry, with step -1, before each change
 * of formatted start date. The resulting list, headers included, backs both the adapter and the
 * click handler, which opens SportsRecorderActivity for the tapped entry. An empty result hides
 * the list and shows the no-data text.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.SportHistoryItemAdapter;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.sector.s03.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SportsHistoryActivity extends BaseActivity implements View.OnClickListener, SportHistoryItemAdapter.ItemOnClickListener {

    RecyclerView mRecyclerView;
    TextView tvNodata;
    /**
     * Holds the entries the adapter shows, header entries included, so adapter positions index
     * straight into it.
     */
    List<SportsReult> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_history);
        setStatusBarHeight();
        initTitleBar(R.string.all_records);
        mRecyclerView = (RecyclerView) findViewById(R.id.sporthistory_list);
        tvNodata = findViewById(R.id.tv_nodata);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setOnClickListener(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Querying here rather than only in onCreate picks up records saved while the activity was
        // in the background.
        queryDataByWeek();
    }


    /**
     * The window is relative to the current moment, not midnight. Resumed at 15:00 on the 10th, it
     * spans 15:00 on the 4th to 15:00 on the 10th.
     */
    private void queryDataByWeek() {
        // If getSportList throws, mAdapter stays null, so setAdapter(null) shows no rows.
        SportHistoryItemAdapter mAdapter = null;
        List<SportsReult> list;
        try {
            Calendar calendar = Calendar.getInstance();
            long end = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, -6);
            long start = calendar.getTimeInMillis();
            list = getSportList(start, end);
            // Stored in the field so onClickListener indexes the same list the adapter was built
            // from.
            this.list = list;
            mAdapter = new SportHistoryItemAdapter(this, list, this);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mRecyclerView.setAdapter(mAdapter);
        // The RecyclerView and the no-data text are shown alternately depending on whether any
        // entries were found.
        if (this.list != null && this.list.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
        }
    }


    /*根据起始时间查询相关运动数据*/
    public static List<SportsReult> getSportList(long startTime, long endTime) throws ParseException {
        // Both bounds are inclusive and bound as millisecond strings, and descending order puts
        // rows with the same date next to each other, which the header logic relies on.
        String strSql = "SELECT * FROM sportsresultitem WHERE starttime>=? AND starttime<=? ORDER BY starttime desc";
        List<SportsReult> list = new ArrayList<>();
        Cursor cursor = DataSupport.findBySQL(strSql, String.valueOf(startTime), String.valueOf(endTime));

        DebugLogger.d("SportsHistoryActivity", "startTime:" + DateUtils.getSystemDataATimeHMS(startTime) + ";endTime:" + DateUtils.getSystemDataATimeHMS(endTime) + ";");

        // Starts empty so the first row always gets a header. For rows dated A, A, B the list
        // becomes header A, row, row, header B, row.
        String tempdate = "";
        while (cursor.moveToNext()) {

            int averageheartrate = cursor.getInt(cursor.getColumnIndex("averageheartrate"));
            int averagepace = cursor.getInt(cursor.getColumnIndex("averagepace"));

            float averagespeed = cursor.getFloat(cursor.getColumnIndex("averagespeed"));

            int calorie = cursor.getInt(cursor.getColumnIndex("calorie"));
            int distance = cursor.getInt(cursor.getColumnIndex("distance"));

            long starttime = cursor.getLong(cursor.getColumnIndex("starttime"));
            long endtime = cursor.getLong(cursor.getColumnIndex("endtime"));


            int maxheartrate = cursor.getInt(cursor.getColumnIndex("maxheartrate"));
            int minit = cursor.getInt(cursor.getColumnIndex("minit"));
            int mode = cursor.getInt(cursor.getColumnIndex("mode"));
            int sportminit = cursor.getInt(cursor.getColumnIndex("sportminit"));
            int stepnum = cursor.getInt(cursor.getColumnIndex("stepnum"));
            String latlon = cursor.getString(cursor.getColumnIndex("latlon"));

            String date = DateUtils.getSystemDataATime(starttime);
            DebugLogger.d("SportsHistoryActivity", "date=" + date);
            if (!tempdate.equals(date)) {
                // A step of -1 with only a start time set marks this entry as a date header rather
                // than a record.
                SportsReult header = new SportsReult();
                header.setStep(-1);
                header.setStartTime(starttime);
                list.add(header);
            }
            SportsReult data = new SportsReult();
            data.setAvgHeart(averageheartrate);
            data.setSpeed(averagespeed);
            data.setPi((short) averagepace);
            data.setCalorie(calorie);
            data.setDistance(distance);
            data.setStartTime(starttime);
            data.setEndTime(endtime);
            data.setMaxHeart(maxheartrate);
            data.setDuration(minit);
            // The stored mode is used as an ordinal of SportsMode; a value outside its range
            // throws ArrayIndexOutOfBoundsException.
            data.setSportsState(SportsMode.values()[mode]);
            data.setSportsTime(sportminit);
            data.setStep(stepnum);
            data.setLatlon(latlon);
            list.add(data);
            tempdate = date;
        }
        cursor.close();
        return list;
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onClickListener(int postion) {
        // The position can also land on a header entry, which is passed on like any record.
        SportsReult sportsReult = list.get(postion);
        Intent intent = new Intent(this, SportsRecorderActivity.class);
        intent.putExtra("SportsResult", sportsReult);
        startActivity(intent);
    }


}
