/*
 * Edits one reminder window, either the long-sitting alarm or the drink-water reminder, chosen by
 * the startType extra and held in a single Longsit object. onCreate loads the stored object for
 * that type or builds a 9:00–18:00, 60-minute default, then fills the rows from it. Each row
 * handler changes the object only when the bracelet's command sender exists, then calls send. send
 * pushes the settings to the bracelet and stores them under the type's key. mask_v covers the rows
 * while the reminder is off.
 */
package com.lanvano.health.android.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.view.ChoiceTimeDailog;
import com.lanvofen.sector.s03.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

public class LongsitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown while the reminder is off; the click listener makes it a click target, but onClick has
     * no case for it, so its taps only reach default.
     */
    private View mask_v;
    private CheckBox switchLongsit;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvDuration;
    /**
     * Shared by both reminder kinds; type decides which bracelet setter and which preference key
     * send uses.
     */
    private Longsit longsit;
    int type = 0;//0:久坐闹钟；1：饮水提醒


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longsit);
        type = getIntent().getIntExtra("startType", 0);
        TextView tvDurationName = findViewById(R.id.duration_time_name);
        TextView tvLongsitName = findViewById(R.id.longsit_name);
        if (type == 0) {
            initTitleBar(R.string.longsit_alarm);
            tvDurationName.setText(R.string.longsit_duration);
            tvLongsitName.setText(R.string.open_longsit_alarm);
        } else {
            initTitleBar(R.string.drink_water_alarm);
            tvDurationName.setText(R.string.drinkwater_duration);
            tvLongsitName.setText(R.string.open_drinkwater_alarm);
        }
        switchLongsit = findViewById(R.id.longsit_switch);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);
        tvDuration = findViewById(R.id.duration_time_tv);
        mask_v = findViewById(R.id.mask_v);
        mask_v.setOnClickListener(this);
        if (type == 0) {
            longsit = (Longsit) Settings.bracelet().getObject("key_longsit");
        } else {
            longsit = (Longsit) Settings.bracelet().getObject("key_drinkwater");
        }
        if (longsit != null) {
            // A stored object keeps its times and duration; only its mode decides the switch
            // state.
            switchLongsit.setChecked(longsit.getMode() == SwithMode.ON);
        } else {
            longsit = new Longsit();
            longsit.setStartHour((byte) 9);
            longsit.setStartMin((byte) 0);
            longsit.setEndHour((byte) 18);
            longsit.setEndMin((byte) 0);
            longsit.setDuration(60);
        }
        // Repeat is forced to 0x7f every time the screen opens, overriding any stored value; it
        // reaches the bracelet and storage with the next send.
        longsit.setRepeat(0x7f);
        // The mask is hidden only when the mode is ON.
        mask_v.setVisibility(longsit.getMode() == SwithMode.ON ? View.GONE : View.VISIBLE);
        // Zero-padded to two digits, so the default start of 9 and 0 reads 09:00; the duration
        // shows as the number followed by the minute string.
        tvStartTime.setText(String.format("%02d:%02d", longsit.getStartHour(), longsit.getStartMin()));
        tvEndTime.setText(String.format("%02d:%02d", longsit.getEndHour(), longsit.getEndMin()));
        tvDuration.setText(String.format("%d%s", longsit.getDuration(), getString(R.string.minute)));
    }

    /**
     * Callers check getCmdSender for null first and send does not. The command goes out before the
     * object is stored, and both use the same instance.
     */
    private void send(int kind) {
        if (kind == 0) {
            BraceletManager.getManager().getCmdSender().setLongsit(longsit);
            Settings.bracelet().putObject("key_longsit", longsit);
        } else {
            BraceletManager.getManager().getCmdSender().setDrinkWater(longsit);
            Settings.bracelet().putObject("key_drinkwater", longsit);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time_rl: {
                // The dialog reports the picked time through onChoiceDuration, seeded below with
                // the current values; hour and minute are narrowed to byte for the Longsit fields.
                ChoiceTimeDailog timeDailog = new ChoiceTimeDailog(this, R.string.start_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int minute) {
                        if (BraceletManager.getManager().getCmdSender() != null) {
                            longsit.setStartHour((byte) hour);
                            longsit.setStartMin((byte) minute);
                            tvStartTime.setText(String.format("%02d:%02d", hour, minute));
                            send(type);
                        }
                    }
                };
                timeDailog.initValue(longsit.getStartHour(), longsit.getStartMin());
                timeDailog.showDialog();
            }
            break;
            case R.id.end_time_rl: {
                ChoiceTimeDailog timeDailog = new ChoiceTimeDailog(this, R.string.end_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int minute) {
                        if (BraceletManager.getManager().getCmdSender() != null) {
                            longsit.setEndHour((byte) hour);
                            longsit.setEndMin((byte) minute);
                            tvEndTime.setText(String.format("%02d:%02d", hour, minute));
                            send(type);
                        }
                    }
                };
                timeDailog.initValue(longsit.getEndHour(), longsit.getEndMin());
                timeDailog.showDialog();
            }
            break;
            case R.id.duration_time_rl:
                showDurationDialog();
                break;
            case R.id.longsit_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The new state is derived from the switch, not from longsit's mode. The mask
                    // follows that state before the change is sent.
                    boolean isChecked = !switchLongsit.isChecked();
                    switchLongsit.setChecked(isChecked);
                    longsit.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                    mask_v.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    send(type);
                }
                break;

            default:
                break;
        }

    }



    /**
     * 提醒周期
     */
    private void showDurationDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button btnOk = view.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = view.findViewById(R.id.dialog_cancel_btn);
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        tvTitle.setText(getString(R.string.longsit_duration));
        if (type == 0) {
            tvTitle.setText(R.string.longsit_duration);
        } else {
            tvTitle.setText(R.string.drinkwater_duration);
        }
        final LoopView loopView = view.findViewById(R.id.loopView);

        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setView(view).create();
        ArrayList<String> items = new ArrayList<>();
        // Choices run from 2 to 120 minutes in steps of 2, 60 items in all, so the item at index i
        // means (i + 1) * 2 minutes.
        for (int i = 2; i <= 120; i += 2) {
            items.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(items);

        try {
            // Maps the stored duration back to an index: 60 gives 30, then 29, the item 60. Odd
            // values round down (61 also gives 29), and 0 or 1 give index 0, the item 2. Above 120
            // the index passes the list, and any exception LoopView throws is only logged.
            int current = longsit.getDuration() / 2;
            current = current > 0 ? current - 1 : 0;
            loopView.setCurrentPosition(current);
        } catch (Exception e) {
            e.printStackTrace();
        }


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on the other rows: without a command sender the choice is dropped.
                if (BraceletManager.getManager().getCmdSender() == null) {
                    dialog.dismiss();
                    return;
                }
                // Inverse of the mapping above: selected index 29 gives (29 + 1) * 2 = 60 minutes.
                longsit.setDuration((loopView.getSelectedItem() + 1) * 2);
                tvDuration.setText(String.format("%d%s", longsit.getDuration(), getString(R.string.minute)));
                send(type);
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
