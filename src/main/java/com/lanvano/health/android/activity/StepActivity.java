/*
 * Shows the step summary for one day. onCreate wires the title-bar calendar button and the value
 * labels, then calls queryStep with today's date. Each pick in the calendar dialog calls queryStep
 * again with the chosen day. queryStep reads a single SportsRowItem for the given date string, so
 * that string must match the stored date text exactly.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.sector.s03.R;

import java.text.SimpleDateFormat;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One day's steps, distance and calories, from the newest step row of that day as the home card
 * shows them. The calendar in the title bar picks another day.
 */
public class StepActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These labels are bound in onCreate before the first queryStep call, which writes to them.
     */
    private TextView tvDate;
    private TextView tvStep;
    private TextView tvDistance;
    private TextView tvCalorie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);
        initTitleBar(R.string.step_title);
        ImageView btnMenu = (ImageView) findViewById(R.id.menu_iv);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setImageResource(R.mipmap.ic_calendar);
        btnMenu.setOnClickListener(this);
        tvDate = (TextView) findViewById(R.id.date_tv);
        tvStep = (TextView) findViewById(R.id.step_tv);
        tvDistance = (TextView) findViewById(R.id.distance_tv);
        tvCalorie = (TextView) findViewById(R.id.calorie_tv);
        queryStep(DateUtils.getSystemDataATime());
    }

    /**
     * Shows the figures of one date ("yyyy-MM-dd"); a day without rows shows zeros.
     */
    public void queryStep(String date) {
        // Today and yesterday get fixed labels. Any other date is shown day first, and a string
        // that fails to parse is shown as it came.
        if (date.equals(DateUtils.getSystemDataATime())) {
            tvDate.setText(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            tvDate.setText(R.string.yesterday);
        } else {
            try {
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(DateUtils.parseYMDToDate(date)));
            } catch (Exception e) {
                tvDate.setText(date);
            }
        }
        // Rows are sorted newest first by timestamps, so element 0 is the latest sample of the
        // day. An empty result leaves item null, and every figure falls back to zero. Calorie uses
        // integer division by 1000, so a stored 12345 shows as 12kcal.
        List<SportsRowItem> list = DataSupport.order("timestamps desc").where("date=?", date).find(SportsRowItem.class);
        SportsRowItem item = list.isEmpty() ? null : list.get(0);
        tvStep.setText(String.valueOf(item == null ? 0 : item.getStep()));
        tvDistance.setText(ContextUtil.getDistanceValueUnit2(item == null ? 0 : item.getDistance()));
        // Calories are stored x1000, as on the home card.
        tvCalorie.setText((item == null ? 0 : item.getCalorie() / 1000) + "kcal");
    }

    @Override
    public void onClick(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(view);
        ((CalendarView) view.findViewById(R.id.calendar_view)).setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Year is padded to four digits and month and day to two each, which gives the
                // same yyyy-MM-dd shape the rows are queried by. The dialog closes only after the
                // page shows the new day.
                queryStep(String.format("%04d-%02d-%02d", year, month, day));
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
