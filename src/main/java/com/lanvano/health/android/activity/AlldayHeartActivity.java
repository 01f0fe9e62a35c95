/*
 * Lets the user switch one of four all-day bracelet measurements on or off and pick how often it
 * runs. Which one is set by the "AllDayDetectType" intent extra. On create, the stored switch
 * state and duration are read from Settings.bracelet() into the checkbox and the time field, and a
 * mask is shown over the settings while the switch is off. Toggling the switch or confirming a new
 * duration first sends one command to the bracelet carrying both the switch state and the time.
 * Only then is the changed value stored, and both paths do nothing without a command sender.
 */
package com.lanvano.health.android.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.sector.s03.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

public class AlldayHeartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Duration in minutes used when no value has been stored yet for the chosen measurement.
     */
    public static final int DEFAULT_TIME = 120;
    private TextView tvTime;
    private View vMask;
    private CheckBox swithAlldayHeart;
    private int allDayDetectType=0;
    /**
     * The only durations, in minutes, that the picker offers; the picker's selected index maps
     * straight into this array.
     */
    private int[] durationArray = new int[]{30, 60, 120};
    private int value;
    private int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allday_heart);

        // A value of 0, or any value other than 1 to 3, falls into the default branches below,
        // which use the heart-rate keys and strings; 1, 2 and 3 select the bp, bo and temp keys.
        allDayDetectType=getIntent().getIntExtra("AllDayDetectType",0);

        TextView heartName = (TextView) findViewById(R.id.heart_name);
        TextView detectDuration =(TextView) findViewById(R.id.detect_duration);
        vMask = findViewById(R.id.mask_v);
        tvTime = (TextView) findViewById(R.id.time_tv);
        swithAlldayHeart = (CheckBox) findViewById(R.id.heart_switch);

        switch (allDayDetectType) {
            default:
                initTitleBar(R.string.settings_all_day_heart);
                heartName.setText(R.string.settings_all_day_heart);
                detectDuration.setText(R.string.all_day_heart_time);
                // The box is checked only when the stored ordinal equals SwithMode.ON; a missing
                // key reads as OFF.
                swithAlldayHeart.setChecked(
                        Settings.bracelet().getInt("key_alldayheartrate_switch",
                                SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldayheartrate_duration", DEFAULT_TIME);
                break;
            case 1:
                initTitleBar(R.string.settings_all_day_bp);
                heartName.setText(R.string.settings_all_day_bp);
                detectDuration.setText(R.string.all_day_bp_time);
                swithAlldayHeart.setChecked(
                        Settings.bracelet().getInt("key_alldaybp_switch",
                                SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldaybp_duration", DEFAULT_TIME);
                break;
            case 2:
                initTitleBar(R.string.settings_all_day_bo);
                heartName.setText(R.string.settings_all_day_bo);
                detectDuration.setText(R.string.all_day_bo_time);
                swithAlldayHeart.setChecked(
                        Settings.bracelet().getInt("key_alldaybo_switch",
                                SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldaybo_duration", DEFAULT_TIME);
                break;
            case 3:
                initTitleBar(R.string.settings_all_day_temp);
                heartName.setText(R.string.settings_all_day_temp);
                detectDuration.setText(R.string.all_day_temp_time);
                swithAlldayHeart.setChecked(
                        Settings.bracelet().getInt("key_alldaytemp_switch",
                                SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldaytemp_duration", DEFAULT_TIME);
                break;
        }
        // Taps on the mask reach onClick, but its id matches neither branch there, so they are
        // taken up without any action.
        vMask.setOnClickListener(this);
        // Both calls rely on time and the checkbox state set in the switch above, so they must
        // come after it.
        timeChange();
        showOrHideMask();
    }

    private void timeChange() {
        tvTime.setText(String.format("%d %s", time, getString(R.string.minute)));
    }

    private void showOrHideMask() {
        if (!swithAlldayHeart.isChecked()) {
            vMask.setVisibility(View.VISIBLE);
        } else {
            vMask.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a new picker dialog on each call; the title follows the same type mapping as
     * onCreate.
     */
    private void showDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        final Button ok_btn = (Button) view.findViewById(R.id.dialog_ok_btn);
        final Button cancel_btn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        tvTitle.setText(getString(R.string.all_day_heart_time));

        switch (allDayDetectType) {
            default:
                tvTitle.setText(R.string.all_day_heart_time);
                break;
            case 1:
                tvTitle.setText(R.string.all_day_bp_time);
                break;
            case 2:
                tvTitle.setText(R.string.all_day_bo_time);
                break;
            case 3:
                tvTitle.setText(R.string.all_day_temp_time);
                break;
        }

        final LoopView loopView = (LoopView) view.findViewById(R.id.loopView);

        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(view)
                .create();
        ArrayList<String> itemsList = new ArrayList<String>();
        // Each label is the number joined directly to the minite string, for example 30 followed
        // by that text.
        itemsList.add(durationArray[0] + getString(R.string.minite));
        itemsList.add(durationArray[1] + getString(R.string.minite));
        itemsList.add(durationArray[2] + getString(R.string.minite));

        loopView.setNotLoop();
        loopView.setItems(itemsList);
        // Looks up the current time by its formatted label to preselect it; any exception while
        // positioning is caught and printed, so the dialog still opens.
        try {
            loopView.setCurrentPosition(itemsList.indexOf(String.format("%02d %s", time, getString(R.string.minute))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on the switch: without a command sender the choice is dropped, so the label,
                // the bracelet and the stored duration stay in step.
                if (BraceletManager.getManager().getCmdSender() == null) {
                    dialog.dismiss();
                    return;
                }
                if (durationArray.length >= loopView.getSelectedItem()) {
                    // Maps the wheel index to a duration, for example index 1 gives 60 minutes.
                    time = durationArray[loopView.getSelectedItem()];
                }
                timeChange();
                // Sent before saving, so the bracelet receives the new duration together with the
                // current switch state.
                sendToBracelet();

                switch (allDayDetectType) {
                    default:
                        Settings.bracelet().putInt("key_alldayheartrate_duration", time);
                        break;
                    case 1:
                        Settings.bracelet().putInt("key_alldaybp_duration", time);
                        break;
                    case 2:
                        Settings.bracelet().putInt("key_alldaybo_duration", time);
                        break;
                    case 3:
                        Settings.bracelet().putInt("key_alldaytemp_duration", time);
                        break;
                }

                dialog.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Sends the checkbox state and the current time in one command for the selected type. Both
     * callers check that getCmdSender() is non-null before calling this.
     */
    private void sendToBracelet() {
        SwithMode type = swithAlldayHeart.isChecked() ? SwithMode.ON : SwithMode.OFF;

        switch (allDayDetectType) {
            case 1:
               // The bp command takes a short; the offered durations of 30, 60 and 120 fit without
               // change.
               BraceletManager.getManager().getCmdSender().setAllDayBP(type, (short) time);
                break;
            case 2:
                BraceletManager.getManager().getCmdSender().setAllDayBO(type, time);
                break;
            case 3:
                BraceletManager.getManager().getCmdSender().setAllDayTEMP(type, time);
                break;
            default:
                BraceletManager.getManager().getCmdSender().setAllDayHeartrate(type, time);
                break;

        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.heart_rl) {
            // Without a command sender the tap is ignored, so the checkbox, the bracelet and the
            // stored switch all stay as they were.
            if (BraceletManager.getManager().getCmdSender() == null) {
                return;
            }
            // The row toggles the checkbox itself. The new state is computed first so the mask,
            // the command and the stored value all use the same state.
            boolean checked = !swithAlldayHeart.isChecked();
            swithAlldayHeart.setChecked(checked);
            showOrHideMask();
            sendToBracelet();

            // Stored as an ordinal, matching how onCreate compares it against SwithMode.ON.
            SwithMode type = checked ? SwithMode.ON : SwithMode.OFF;
            switch (allDayDetectType) {
                case 1:
                    Settings.bracelet().putInt("key_alldaybp_switch", type.ordinal());
                    break;
                case 2:
                    Settings.bracelet().putInt("key_alldaybo_switch", type.ordinal());

                    break;
                case 3:
                    Settings.bracelet().putInt("key_alldaytemp_switch", type.ordinal());

                    break;
                default:
                    Settings.bracelet().putInt("key_alldayheartrate_switch", type.ordinal());
                    break;

            }


        } else if (id == R.id.heart_time_rl) {
            // Opening the picker needs no sender; the OK handler performs that check.
            showDialog();
        }
    }
}
