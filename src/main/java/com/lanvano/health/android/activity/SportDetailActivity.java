/*
 * Runs one workout screen: an optional 3-2-1-GO countdown, then a one-second Handler tick that
 * counts elapsed seconds and shows them as HH:MM:SS. Live figures come from two sources. The
 * bracelet manager delivers sport process packets to onSportsProcessDataReceive. When no bracelet
 * is connected and the sport is one of four step-based icons, StepManager step callbacks are used
 * instead, and distance, calories, speed and pace are derived from the step count. The pause,
 * continue and stop buttons send the matching sports state to the bracelet and drive StepManager.
 * The app broadcasts only change the view, the tick and StepManager. Every fifth tick sends a GPS
 * command and, for route-tracked icons, starts fused location updates that append points to
 * App.latLonList. Stopping with no bracelet connected in running or walking mode saves the totals
 * and route, then opens SportsRecorderActivity.
 */
package com.lanvano.health.android.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.manager.StepManager;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.DistanceUtils;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.sector.s03.App;
import com.lanvofen.sector.s03.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Listens for button clicks, for the long press on stop, and for phone step counts from
 * StepManager; bracelet packets arrive through the callback registered in addCallabcks.
 */
public class SportDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, StepManager.OnStepChangeListener {
    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Taken from the launching intent. Its icon chooses the layout and the icon lists below, and
     * its mode is sent to the bracelet and decides whether stop() saves a record.
     */
    SportBean mSportBean;

    /**
     * 0 for the six-tile layout, 1 for the reduced layout; the tick reads it to choose which
     * duration view to write.
     */
    int curMode = 0;
    private final String DIALOG_TYPE_STOP = "STOP";
    /**
     * Set by showDialog; each dialog button clears it to null before acting.
     */
    private CustomDialog mDialog = null;

    /**
     * True only when onCreate started the phone step detector; onDestroy reads it to unregister
     * the step listener.
     */
    private boolean hasRegistenerSensor = false;

    /**
     * Static, so it outlives this activity. It is set to the wall-clock millis when the screen
     * ends through stop() or the finish broadcast.
     */
    public static long finishSportTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);
        ButterKnife.bind(this);

        // Clearing the shared route list keeps points from an earlier workout out of the route
        // that saveData writes for this one.
        if (App.latLonList != null)
            App.latLonList.clear();

        // One receiver handles three app-defined actions: finish, pause and start the sport.
        IntentFilter intentFilter = new IntentFilter("com.mltocde.setcor.s03.finishsport");
        intentFilter.addAction("com.mltocde.setcor.s03.pausesport");
        intentFilter.addAction("com.mltocde.setcor.s03.startsport");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mltocde.setcor.s03.finishsport".equals(action)) {

                    // The finish broadcast stops the tick and step counting and closes the screen.
                    // Unlike stop(), it sends no STOP to the bracelet and saves nothing.
                    mHandler.removeMessages(1);
                    StepManager.getInstance(SportDetailActivity.this).stopStep();
                    finish();
                    finishSportTime = System.currentTimeMillis();
                } else if ("com.mltocde.setcor.s03.pausesport".equals(action)) {
                    // Paused: the pause button is swapped for the continue/stop row, and the tick
                    // stops, so timeMillis freezes.
                    isShowPause(false);
                    mHandler.removeMessages(1);
                    StepManager.getInstance(SportDetailActivity.this).pauseStep();
                } else if ("com.mltocde.setcor.s03.startsport".equals(action)) {
                    isShowPause(true);
                    // Removing before resending leaves at most one pending tick. Two chains would
                    // advance the timer two seconds per second.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    StepManager.getInstance(SportDetailActivity.this).startStep();
                }
            }
        };
        // Registered through ContextUtil, while onDestroy calls unregisterReceiver directly on
        // this activity.
        ContextUtil.registerAppReceiver(this, mReceiver, intentFilter);

        // The intent must carry a Serializable SportBean under "SportBean"; if the intent has no
        // extras, this line throws a NullPointerException.
        mSportBean = (SportBean) getIntent().getExtras().getSerializable("SportBean");

        initTitleBar(mSportBean.name);
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        // Wall-clock millis at screen creation, not at the end of the countdown. saveData uses it
        // with the bracelet SN as the record key and as the base for the end time.
        startTime = System.currentTimeMillis();
        // A ready bean skips the countdown and starts the timer at once; otherwise
        // showMainLayout(false) schedules the countdown, whose last message calls start().
        if (mSportBean.isReady) {
            showMainLayout(true);
            start();
        } else {
            showMainLayout(false);
        }

        findViewById(R.id.btn_pause).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        // Stop is wired to a long press only, so a tap does not end the workout.
        findViewById(R.id.btn_stop).setOnLongClickListener(this);
        isShowPause(true);

        // The four listed icons get the six-tile layout with distance, pace, speed and steps. Any
        // other icon gets the reduced layout with duration, calories and heart rate.
        // onSportsProcessDataReceive matches the same four icons.
        switch (mSportBean.icon) {
            case R.mipmap.ic_sport_climb:
            case R.mipmap.ic_sport_fast_walk:
            case R.mipmap.ic_sport_run2:
            case R.mipmap.ic_sport_runindoor:
                curMode = 0;
                showMore(true);
                ImageView sportIcon = findViewById(R.id.sportIcon);
                sportIcon.setImageResource(mSportBean.icon);
                updateDistance("0");
                updateDuration("00:00:00");
                updateCalories("0");
                updateAveragePace("0'00''");
                updateAverageSpeed("0");
                updateSteps("0");
                updateHeartRate1("0");

                DebugLogger.e("SportDetailActivity", "true================");
                DebugLogger.e("SportDetailActivity", "managerBean=" + BraceletManager.getManager());
                DebugLogger.e("SportDetailActivity", "isConnect=" + BraceletManager.getManager().isConnected());
                // Connection is checked only once, here. The phone step detector runs only when no
                // bracelet is connected at creation, and its counts then feed onStep.
                if (!BraceletManager.getManager().isConnected()) {
                    StepManager.getInstance(this).startStepDetector();
                    StepManager.getInstance(this).setOnStepChangeListener(this);
                    hasRegistenerSensor = true;
                }
                break;
            default:
                DebugLogger.e("SportDetailActivity", "false================");
                curMode = 1;
                showMore(false);
                ImageView sportIcon2 = findViewById(R.id.sportIcon2);
                sportIcon2.setImageResource(mSportBean.icon);
                updateDuration2("00:00:00");
                updateCalories2("0");
                updateHeartRate2("0");
                break;
        }
        // From here on, bracelet packets for this activity reach onSportsProcessDataReceive until
        // onDestroy removes the callback.
        addCallabcks();
    }

    /**
     * Unlike the tile updaters, this searches for tv_sportValue from the activity root, so it sets
     * the first view with that id that the tree search finds.
     */
    private void updateDistance(String value) {
        TextView tv = findViewById(R.id.tv_sportValue);
        tv.setText(value);
    }

    private float getDistance() {
        return 0f;
    }

    /**
     * Each tile is an included layout with the same child ids: icon, title, tv_sportValue and
     * tv_sportUnit. The tile's outer id is looked up first, then its child.
     */
    private void updateCalories(String value) {
        TextView tv = findViewById(R.id.layout_calories).findViewById(R.id.tv_sportValue);
        tv.setText(value);
    }

    private void updateAveragePace(String value) {
        TextView tv = findViewById(R.id.layout_average_pace).findViewById(R.id.tv_sportValue);
        tv.setText(value);
    }

    private void updateAverageSpeed(String value) {
        TextView tv = findViewById(R.id.layout_average_speed).findViewById(R.id.tv_sportValue);
        tv.setText(value);
    }

    private void updateSteps(String value) {
        TextView tv = findViewById(R.id.layout_steps).findViewById(R.id.tv_sportValue);
        tv.setText(value);
    }

    private void updateHeartRate1(String value) {
        TextView tv = findViewById(R.id.layout_heartrate).findViewById(R.id.tv_sportValue);
        tv.setText(value);
    }

    /**
     * Reads the figure back from the displayed text; Float.parseFloat throws NumberFormatException
     * for any text it cannot parse.
     */
    private float getCalories() {
        TextView tv = findViewById(R.id.layout_calories).findViewById(R.id.tv_sportValue);
        return Float.parseFloat(tv.getText().toString());
    }

    private float getAveragePace() {
        TextView tv = findViewById(R.id.layout_average_pace).findViewById(R.id.tv_sportValue);
        return Float.parseFloat(tv.getText().toString());
    }

    private float getAverageSpeed() {
        TextView tv = findViewById(R.id.layout_average_speed).findViewById(R.id.tv_sportValue);
        return Float.parseFloat(tv.getText().toString());
    }

    /**
     * Integer.parseInt accepts only whole-number text such as the strings onStep writes.
     */
    private int getSteps() {
        TextView tv = findViewById(R.id.layout_steps).findViewById(R.id.tv_sportValue);
        return Integer.parseInt(tv.getText().toString());
    }

    private int getHeartRate() {
        TextView tv = findViewById(R.id.layout_heartrate).findViewById(R.id.tv_sportValue);
        return Integer.parseInt(tv.getText().toString());
    }

    /**
     * Writes into the duration tile of the six-tile layout; updateDuration2 writes into the single
     * duration view of the reduced layout.
     */
    private void updateDuration(String value) {
        TextView tv = findViewById(R.id.layout_duration).findViewById(R.id.tv_sportValue);
        tv.setText(value);
    }

    private void updateDuration2(String value) {
        TextView tv = findViewById(R.id.duration2);
        tv.setText(value);
    }

    private void updateCalories2(String value) {
        TextView tv = findViewById(R.id.layout2_calories).findViewById(R.id.tv_sportValue);
        tv.setText(value);
    }

    private float getCalories2() {
        TextView tv = findViewById(R.id.layout2_calories).findViewById(R.id.tv_sportValue);
        return Float.parseFloat(tv.getText().toString());
    }

    private void updateHeartRate2(String value) {
        TextView tv = findViewById(R.id.layout2_heartrate).findViewById(R.id.tv_sportValue);
        tv.setText(value);
    }


    /**
     * Shows one tile set and hides the other. INVISIBLE, unlike GONE, keeps the hidden set's space
     * in the layout. Both sets are then filled with icons, titles and units regardless of which is
     * visible.
     */
    private void showMore(boolean isMain) {
        findViewById(R.id.rl_items).setVisibility(isMain ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.rl_items_2).setVisibility(isMain ? View.INVISIBLE : View.VISIBLE);
        initLayoutImage();
    }

    /**
     * Gives every tile of both sets its icon, title and unit, so either layout is ready whichever
     * one showMore made visible.
     */
    private void initLayoutImage() {
        AppCompatImageView iv = findViewById(R.id.layout_duration).findViewById(R.id.icon);
        iv.setImageResource(R.mipmap.ic_sport_duration);

        iv = findViewById(R.id.layout_calories).findViewById(R.id.icon);
        iv.setImageResource(R.mipmap.ic_sport_cal);

        iv = findViewById(R.id.layout_average_pace).findViewById(R.id.icon);
        iv.setImageResource(R.mipmap.ic_sport_pace);

        iv = findViewById(R.id.layout_average_speed).findViewById(R.id.icon);
        iv.setImageResource(R.mipmap.ic_sport_speed);

        iv = findViewById(R.id.layout_steps).findViewById(R.id.icon);
        iv.setImageResource(R.mipmap.ic_sport_step);

        iv = findViewById(R.id.layout_heartrate).findViewById(R.id.icon);
        iv.setImageResource(R.mipmap.ic_sport_heartrate);

        iv = findViewById(R.id.layout2_calories).findViewById(R.id.icon);
        iv.setImageResource(R.mipmap.ic_sport_cal);

        iv = findViewById(R.id.layout2_heartrate).findViewById(R.id.icon);
        iv.setImageResource(R.mipmap.ic_sport_heartrate);

        TextView tv = findViewById(R.id.layout_duration).findViewById(R.id.title);
        tv.setText(R.string.duration);
        tv = findViewById(R.id.layout_calories).findViewById(R.id.title);
        tv.setText(R.string.calorie);
        tv = findViewById(R.id.layout_average_pace).findViewById(R.id.title);
        tv.setText(R.string.sport_pace);
        tv = findViewById(R.id.layout_average_speed).findViewById(R.id.title);
        tv.setText(R.string.sport_speed);
        tv = findViewById(R.id.layout_steps).findViewById(R.id.title);
        tv.setText(R.string.sport_step);
        tv = findViewById(R.id.layout_heartrate).findViewById(R.id.title);
        tv.setText(R.string.sport_heart_rate);
        tv = findViewById(R.id.layout2_calories).findViewById(R.id.title);
        tv.setText(R.string.calorie);
        tv = findViewById(R.id.layout2_heartrate).findViewById(R.id.title);
        tv.setText(R.string.sport_heart_rate);


        // Duration, pace and steps hide their unit view because their value text carries its own
        // format, such as 00:00:00 or 0'00''.
        tv = findViewById(R.id.layout_duration).findViewById(R.id.tv_sportUnit);
        tv.setVisibility(View.GONE);
        tv = findViewById(R.id.layout_calories).findViewById(R.id.tv_sportUnit);
        tv.setText(R.string.kcal);
        tv = findViewById(R.id.layout_average_pace).findViewById(R.id.tv_sportUnit);
        tv.setVisibility(View.GONE);
        tv = findViewById(R.id.layout_average_speed).findViewById(R.id.tv_sportUnit);
        tv.setText(R.string.km_h);
        tv = findViewById(R.id.layout_steps).findViewById(R.id.tv_sportUnit);
        tv.setVisibility(View.GONE);

        tv = findViewById(R.id.layout_heartrate).findViewById(R.id.tv_sportUnit);
        tv.setText(R.string.bmp);
        tv = findViewById(R.id.layout2_calories).findViewById(R.id.tv_sportUnit);
        tv.setText(R.string.kcal);
        tv = findViewById(R.id.layout2_heartrate).findViewById(R.id.tv_sportUnit);
        tv.setText(R.string.bmp);
    }


    /**
     * Reads the stored results with starttime in [startTime, endTime], newest first. Before a row
     * whose calendar day differs from the previous row's, it inserts a header item with step -1.
     * For example, rows at day A 18:00, day A 09:00 and day B 20:00 give header A, row, row,
     * header B, row.
     */
    private List<SportsReult> getSportList(long startTime, long endTime) {
        try {
            List<SportsReult> list = new ArrayList<SportsReult>();
            String date = "";

            Cursor cursor = DataSupport.findBySQL("SELECT * FROM sportsresultitem WHERE starttime>=? AND starttime<=? ORDER BY starttime desc", String.valueOf(startTime), String.valueOf(endTime));
            DebugLogger.d("SportsHistoryActivity", "startTime:" + DateUtils.getSystemDataATimeHMS(startTime) + ";" + "endTime:" + DateUtils.getSystemDataATimeHMS(endTime) + ";");
            while (cursor.moveToNext()) {
                int averageHeartRate = cursor.getInt(cursor.getColumnIndex("averageheartrate"));
                int averagePace = cursor.getInt(cursor.getColumnIndex("averagepace"));
                float averageSpeed = cursor.getFloat(cursor.getColumnIndex("averagespeed"));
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

                String daytime = DateUtils.getSystemDataATime(starttime);
                DebugLogger.d("SportsHistoryActivity", "date=" + daytime);
                // Rows arrive sorted by starttime, so comparing with only the previous row's day
                // gives one header per day group.
                if (!date.equals(daytime)) {
                    SportsReult header = new SportsReult();
                    header.setStep(-1);
                    header.setStartTime(starttime);
                    list.add(header);
                }


                SportsReult data = new SportsReult();
                data.setAvgHeart(averageHeartRate);
                data.setSpeed(averageSpeed);
                data.setPi((short) averagePace);
                data.setCalorie(calorie);
                data.setDistance(distance);
                data.setStartTime(starttime);
                data.setEndTime(endtime);
                data.setMaxHeart(maxheartrate);
                data.setDuration(minit);
                // The mode column holds an enum ordinal, as saveData writes with ordinal().
                // Reordering SportsMode constants remaps stored rows, and an out-of-range value
                // throws, which makes this method return null.
                data.setSportsState(SportsMode.values()[mode]);
                data.setSportsTime(sportminit);
                data.setStep(stepnum);
                data.setLatlon(latlon);
                list.add(data);

                date = daytime;
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            // Any failure in the query or in reading a column ends with null instead of a partial
            // list.
            return null;
        }
    }

    /**
     * Sends the GPS-state OFF command with four zero arguments. It is called every fifth tick and
     * skipped while the bracelet manager has no command sender.
     */
    private void syncSportDate() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setGpsState(SwithMode.OFF, 0, 0, 0, 0);
        }
    }

    /**
     * true hides the countdown and cancels its pending messages. false shows 3 at once and queues
     * the first countdown message with arg1 2.
     */
    private void showMainLayout(boolean isShow) {
        if (isShow) {
            findViewById(R.id.rl_count).setVisibility(View.GONE);
            findViewById(R.id.SportDetailLayout).setVisibility(View.VISIBLE);
            mHandler.removeMessages(0);
        } else {
            findViewById(R.id.rl_count).setVisibility(View.VISIBLE);
            findViewById(R.id.SportDetailLayout).setVisibility(View.GONE);
            TextView tv = findViewById(R.id.tv_count);
            tv.setText(String.valueOf(3));
            mHandler.removeMessages(0);
            // With arg1 2, the handler shows 2, 1 and GO one second apart. One second after GO,
            // the message with arg1 -1 switches to the main layout and calls start().
            Message message = new Message();
            message.what = 0;
            message.arg1 = 2;
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * true shows the single pause button; false replaces it with the button row that holds
     * continue and stop.
     */
    private void isShowPause(boolean isShow) {
        findViewById(R.id.fl_pause).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_btns).setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Removing first keeps one tick chain even if continue is pressed while a tick is pending.
     * START reaches the bracelet only when a command sender exists, while the phone step counter
     * is always started.
     */
    private void start() {
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 1000);

        if (BraceletManager.getManager().getCmdSender() != null)
            BraceletManager.getManager().getCmdSender().setSportsState(mSportBean.mode, SportsState.START);

        StepManager.getInstance(this).startStep();
    }

    /**
     * Stops the tick, so timeMillis holds its value until start() schedules a new tick.
     */
    private void pause() {
        mHandler.removeMessages(1);

        if (BraceletManager.getManager().getCmdSender() != null)
            BraceletManager.getManager().getCmdSender().setSportsState(mSportBean.mode, SportsState.PAUSE);

        StepManager.getInstance(this).pauseStep();
    }

    /**
     * Sends STOP, stops the tick and the step counter, saves when required, and then finishes.
     * saveData runs before finish() so it can still read the totals and launch the recorder
     * screen.
     */
    private void stop() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setSportsState(mSportBean.mode, SportsState.STOP);
        }
        mHandler.removeMessages(1);
        StepManager.getInstance(this).stopStep();
        // With a bracelet connected, or for any mode other than RUNNING and WALK, nothing is saved
        // here.
        if (!BraceletManager.getManager().isConnected() && (mSportBean.mode == SportsMode.RUNNING || mSportBean.mode == SportsMode.WALK)) {
            saveData();
        }
        finish();
        finishSportTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                isShowPause(true);
                start();
                break;
            case R.id.btn_pause:
                isShowPause(false);
                pause();
                break;
            default:
                break;
        }
    }

    /**
     * Pauses first, so the timer and steps hold still while the dialog is open. Returns false,
     * leaving the long-press event unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_stop:
                pause();
                // timeMillis counts seconds. For example, after 45 ticks the dialog asks before
                // ending, and from 60 ticks on the workout ends at once.
                if (timeMillis < 60) {
                    showDialog();
                } else {
                    stop();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Builds the stored record from the fields that onStep and the tick maintain. Heart-rate
     * fields are written as 0 because the phone step path here produces no heart rate.
     */
    private void saveData() {
        SportsResultItem item = new SportsResultItem();

        item.setSn(WristbandProtocol.getBraceletSN());
        item.setAverageHeartRate(0);//平均心率
        item.setAveragePace(averagePace);//平均配速(分)（秒）；
        item.setAverageSpeed(averageSpeed);//平均速度
        // The float totals are scaled by 1000 and truncated, for example 1.2345 becomes 1234.
        item.setCalorie((int) (calories * 1000));//卡路里
        item.setDistance((int) (distance * 1000));//距离
        item.setStartTime(startTime);//开始时间
        // End time is derived from the ticks, not from the clock. With startTime T and 125 ticks
        // it is T + 125000 ms, so paused time is excluded.
        item.setEndTime(startTime + timeMillis * 1000L);//结束时间
        item.setMaxHeartRate(0);//最大心率
        // Both minute fields receive timeMillis, which is a count of seconds.
        item.setMinit(timeMillis);//分钟数
        item.setMode(mSportBean.mode.ordinal());//运动模式
        item.setSportMinit(timeMillis);//运动分钟数
        item.setStepNum(curStep);//运动步数

        // The route becomes a JSON array of {"lon","lat"} objects in collection order.
        // JSONObject.put throws for NaN or infinite doubles; the catch then keeps the points added
        // so far.
        JSONArray jsonArray = new JSONArray();
        JSONObject object;
        try {
            for (Location latLng : App.latLonList) {
                object = new JSONObject();
                object.put("lon", latLng.getLongitude());
                object.put("lat", latLng.getLatitude());
                jsonArray.put(object);
                DebugLogger.e("latlon", "latlon:" + latLng.getLongitude() + "====" + latLng.getLatitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLogger.e("latlon", "latlon:" + jsonArray.toString());
        item.setLatlon(jsonArray.toString());
        // Updates an existing row that matches both start time and SN, or inserts a new one, so
        // saving twice for one workout does not duplicate it.
        item.saveOrUpdate("starttime=? AND sn=?", String.valueOf(startTime), item.getSn());
        // The result for the recorder screen is copied from the item's values after saving, so it
        // shows the same figures as the stored row.
        SportsReult reult = new SportsReult();
        reult.setAvgHeart(item.getAverageHeartRate());
        reult.setPi((short) item.getAveragePace());
        reult.setSpeed(item.getAverageSpeed());
        reult.setCalorie(item.getCalorie());
        reult.setDistance(item.getDistance());
        reult.setEndTime(item.getEndTime());
        reult.setMaxHeart(item.getMaxHeartRate());
        reult.setDuration(item.getMinit());
        reult.setSportsState(mSportBean.mode);
        reult.setSportsTime(item.getSportMinit());
        reult.setStartTime(item.getStartTime());
        reult.setStep(item.getStepNum());
        reult.setLatlon(item.getLatlon());

        Intent intent = new Intent(SportDetailActivity.this, SportsRecorderActivity.class);
        intent.putExtra("SportsResult", reult);
        startActivity(intent);
    }

    /**
     * The cancel button carries the stop label and ends the workout. The OK button carries the
     * continue label and resumes through start().
     */
    private void showDialog() {
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.dialog_sport, null);
        mDialog = new CustomDialog(this);
        mDialog.setContentView(dialogContentView);

        dialogContentView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);

        TextView title = dialogContentView.findViewById(R.id.dialog_title);
        TextView msg = dialogContentView.findViewById(R.id.dialog_msg);

        title.setText(R.string.end_sport);
        msg.setText(R.string.end_sport_txt);

        Button cancelBtn = dialogContentView.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.stop_spost);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog = null;
                stop();
            }
        });
        Button okBtn = dialogContentView.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.continues);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog = null;
                isShowPause(true);
                start();
            }
        });
        mDialog.show();
    }

    /**
     * Bracelet packets reach this method through the callback registered in addCallabcks. All view
     * and field work is posted to the UI thread, where the tick also runs.
     */
    public void onSportsProcessDataReceive(SprotProcessBean processData) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (processData == null) {
                    DebugLogger.e("SportDetailActivity", "SportProcessBean == null");
                    return;
                }
                // Resyncs the local timer to the device duration when they differ by two or more
                // seconds. Local 40 and device 37 give 38; a gap of one second is tolerated.
                if (Math.abs(timeMillis - processData.getDuration()) >= 2) {
                    timeMillis = processData.getDuration() + 1;
                }
                DebugLogger.d("SportDetailDuration", timeMillis + "===========" + processData.getDuration());


                DebugLogger.d("SportDetailActivity", processData.toString());

                switch (mSportBean.icon) {
                    case R.mipmap.ic_sport_climb:
                    case R.mipmap.ic_sport_fast_walk:
                    case R.mipmap.ic_sport_run2:
                    case R.mipmap.ic_sport_runindoor:
                        // The device distance is divided by 1000 and shown with two decimals in
                        // the default locale, for example 2350 becomes 2.35.
                        updateDistance(String.format("%.2f", processData.getDistance() / 1000f));
                        updateCalories(String.valueOf(processData.getCalorie()));

                        // Pace in seconds is split into minutes and seconds: 330 becomes 5'30''.
                        // Seconds are not zero-padded, so 305 becomes 5'5''.
                        int pei = processData.getPeiSpeed();
                        int min = pei / 60;
                        int s = pei % 60;
                        updateAveragePace(min + "'" + s + "''");

                        updateAverageSpeed(String.valueOf(processData.getSpeed()));
                        updateSteps("0");
                        updateHeartRate1(String.valueOf(processData.getHeartRate()));

                        break;
                    default:
                        updateCalories2(String.valueOf(processData.getCalorie()));
                        updateHeartRate2(String.valueOf(processData.getHeartRate()));
                        break;
                }
            }
        });
    }

    /**
     * Elapsed seconds of active ticking. The tick increments it, and onSportsProcessDataReceive
     * may overwrite it when resyncing.
     */
    int timeMillis = 0;
    /**
     * Counts ticks since creation and is never resynced, so the every-fifth-tick work keeps its
     * own cadence. onDestroy resets it.
     */
    int timeCount = 0;
    long startTime;
    /**
     * Built as a field initializer with the no-argument constructor, so it posts to the looper of
     * the thread creating the activity. what 0 drives the countdown; what 1 drives the timer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // countdown before the sport starts
                    if (msg.arg1 == 0) {
                        TextView tv = findViewById(R.id.tv_count);
                        tv.setText("GO");
                    } else {
                        TextView tv = findViewById(R.id.tv_count);
                        tv.setText(String.valueOf(msg.arg1));
                    }
                    // The countdown continues while the next value is at least -1; after the -1
                    // message it ends and the workout starts.
                    int time = msg.arg1 - 1;
                    if (time >= -1) {
                        Message message = new Message();
                        message.what = 0;
                        message.arg1 = time;
                        sendMessageDelayed(message, 1000);
                    } else {
                        removeMessages(0);
                        showMainLayout(true);
                        start();
                    }
                    break;
                case 1:
                    // one-second tick of the sport timer
                    timeMillis++;
                    timeCount++;
                    StringBuffer sb = new StringBuffer();
                    // Splits seconds into hours, minutes and seconds, padding each to two digits.
                    // 3725 gives hour 1, minutes 62 - 60 = 2, seconds 5, shown as 01:02:05; hours
                    // above 99 print more digits.
                    int hour = timeMillis / 3600;
                    int minutes = timeMillis / 60 - (hour * 60);
                    int millis = timeMillis % 60;
                    if (hour < 10) {
                        sb.append("0");
                    }
                    sb.append(hour).append(":");

                    if (minutes < 10) {
                        sb.append("0");
                    }

                    sb.append(minutes).append(":");
                    if (millis < 10) {
                        sb.append("0");
                    }
                    sb.append(millis);

                    if (curMode == 0) {

                        updateDuration(sb.toString());
                    } else {
                        updateDuration2(sb.toString());
                    }


                    // Every fifth tick sends the GPS-off command to the bracelet and, for the
                    // listed icons, requests location updates if not yet requested.
                    if (timeCount % 5 == 0) {
                        syncSportDate();
                        switch (mSportBean.icon) {
                            case R.mipmap.ic_sport_climb:
                            case R.mipmap.ic_sport_cycling:
                            case R.mipmap.ic_sport_fast_walk:
                            case R.mipmap.ic_sport_run2:
                            case R.mipmap.ic_sport_runindoor:
                                startLocation();
                                break;
                        }
                    }
                    // Each tick schedules the next, so the chain runs until something calls
                    // removeMessages(1).
                    sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    };

    /**
     * The key matches the receiving method's name, and removeCallbacks must pass the identical key
     * and instance.
     */
    private void addCallabcks() {
        BraceletManager.getManager().addCallback("onSportsProcessDataReceive", this);
    }

    private void removeCallbacks() {
        BraceletManager.getManager().removeCallback("onSportsProcessDataReceive", this);
    }

    /**
     * Undoes what onCreate and the tick set up: the bracelet callback, the receiver, the step
     * listener, location updates and any pending countdown or tick messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCallbacks();
        unregisterReceiver(mReceiver);

        if (hasRegistenerSensor)
            StepManager.getInstance(this).unregisterListener();
        // startLocation assigns fusedLocationClient before locationCallback, so a non-null
        // callback implies a client to remove it from.
        if (locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);

        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
        }
        timeCount = 0;
    }

    /**
     * Swallows the back key, so the screen ends only through stop() or the finish broadcast; the
     * title bar back button is also hidden in onCreate.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Last accepted fix. Both zero means no fix yet, so the first fix is stored without a
     * distance.
     */
    private double lat = 0;
    private double lon = 0;
    double totalDistance = 0;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    /** Asks for updates once per screen; onDestroy removes them. */
    private void startLocation() {
        if (locationCallback != null) {
            return;
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(SportDetailActivity.this);
        LocationRequest request = LocationRequest.create();
        request.setInterval(1000);//设置接受位置的间隔
        request.setFastestInterval(1000);//设置最快接受位置的间隔
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            // Without either location permission it returns before creating the callback, so the
            // next fifth tick tries again.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    Location location = locationResult.getLastLocation();
                    DebugLogger.d("SportDetailActivity", "startLocation++++++++" + location);
                    if (location != null) {
                        DebugLogger.e("SportDetailActivity", location.getLatitude() + "++++" + location.getLongitude());
                        // The first fix only seeds lat and lon and starts the route.
                        if (lat == 0 && lon == 0) {
                            lat = location.getLatitude();
                            lon = location.getLongitude();
                            App.latLonList.add(location);
                        } else {
                            // A fix with exactly the same coordinates is neither counted nor
                            // appended, so the route holds only points that changed.
                            if (lat == location.getLatitude() && lon == location.getLongitude()) {
                                DebugLogger.e("SportDetailActivity", "位置不变");
                            } else {
                                // Adds the segment from the previous accepted fix to the running
                                // total, then advances the reference point.
                                double distance = DistanceUtils.getDistance(lat, lon, location.getLatitude(), location.getLongitude());
                                totalDistance += distance;
                                lat = location.getLatitude();
                                lon = location.getLongitude();
                                App.latLonList.add(location);
                                DebugLogger.e("SportDetailActivity", "总距离：" + totalDistance + "km;" + "当前距离：" + distance + "km");
                            }
                        }
                    } else {
                        DebugLogger.e("SportDetailActivity", "location == null+++++");
                    }
                }
            };
            // Updates are delivered on the main looper, so the callback touches fields on the same
            // thread as the Handler.
            fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Written by onStep and read by saveData when a phone-only workout stops.
     */
    int curStep;
    float distance;
    float calories;

    @Override
    public void onStep(int step) {
        // Step counts are moved to the UI thread before any field or view changes.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DebugLogger.e("SportDetailActivity", "step=" + step);
                curStep = step;
                updateSteps(String.valueOf(step));
                // Distance and calories are recomputed from the total step count each time, not
                // accumulated, so a repeated count gives the same values.
                distance = DistanceUtils.getDistanceByStep(step, 180, 0);
                updateDistance(String.format("%.2f", distance));

                calories = DistanceUtils.getCalorieByStep(step, 180, 0, mSportBean.mode == SportsMode.RUNNING ? 1 : 0);
                updateCalories(String.format("%.2f", calories));

                // With no elapsed seconds, the guard shows 0.00 instead of the Infinity that float
                // division by zero gives.
                if (timeMillis == 0) {
                    updateAverageSpeed(String.format("%.2f", 0f));
                } else {
                    // Divides distance by elapsed hours: distance 1.5 after 900 seconds gives 1.5
                    // / 0.25 = 6.00.
                    float speed = distance / (timeMillis / 3600f);
                    averageSpeed = speed;
                    updateAverageSpeed(String.format("%.2f", speed));
                }

                if (distance == 0) {
                    updateAveragePace("0'00''");
                } else {
                    // pace in seconds per distance unit
                    int temp = (int) ((timeMillis / 60f) / distance * 60);
                    averagePace = (short) temp;
                    int min = temp / 60;
                    int s = temp % 60;
                    updateAveragePace(min + "'" + s + "''");
                }
            }
        });
    }

    /**
     * Only onStep writes these, and saveData stores them; they stay 0 when data comes from the
     * bracelet.
     */
    short averagePace = 0;
    float averageSpeed = 0;
}
