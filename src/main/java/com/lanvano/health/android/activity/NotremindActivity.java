/*
 * Edits the bracelet's do-not-disturb window, which has an on/off switch and start and end times.
 * One NotRemind object is loaded from Settings.bracelet() under "key_notremind", or created when
 * none is stored. Every change updates that object, sends it to the bracelet through
 * BraceletManager's command sender, and saves it back under the same key. When there is no command
 * sender, a change is dropped: no view or stored value is updated and nothing is shown.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.view.ChoiceTimeDailog;
import com.lanvofen.sector.s03.R;

public class NotremindActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox switchNotRemind;
    private TextView tvStartTime, tvEndTime;
    /**
     * Shared by the switch handler and both time dialogs. Each of them changes this one instance
     * and sends and saves the whole object, so the time fields and the on/off field always travel
     * together.
     */
    private NotRemind notRemind;
    private View mask_v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notremind);
        initTitleBar(R.string.settings_notremind);
        switchNotRemind = (CheckBox) findViewById(R.id.notremind_switch);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);
        mask_v = findViewById(R.id.mask_v);
        mask_v.setOnClickListener(this);

        // Stored as a plain object, so a missing key comes back as null and is handled below.
        notRemind = (NotRemind) Settings.bracelet().getObject("key_notremind");
        if (notRemind != null) {
            switchNotRemind.setChecked(notRemind.getOpened() == SwithMode.ON);
        } else {
            // Only the end hour is set here; every other field keeps NotRemind's own default.
            notRemind = new NotRemind();
            notRemind.setEndHour(23);
        }

        // The mask is visible whenever the mode is not ON. Its taps reach onClick but match no
        // case, so they are consumed without effect.
        mask_v.setVisibility(notRemind.getOpened() == SwithMode.ON ? View.GONE : View.VISIBLE);
        // "%02d:%02d" zero-pads each part. For example, hour 7 and minute 5 show as "07:05".
        tvStartTime.setText(String.format("%02d:%02d", notRemind.getStartHour(), notRemind.getStartMin()));
        tvEndTime.setText(String.format("%02d:%02d", notRemind.getEndHour(), notRemind.getEndMin()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notremind_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The row toggles the checkbox from its current state instead of relying on
                    // the checkbox's own click.
                    boolean check = !switchNotRemind.isChecked();
                    mask_v.setVisibility(check ? View.GONE : View.VISIBLE);
                    switchNotRemind.setChecked(check);
                    notRemind.setOpened(check ? SwithMode.ON : SwithMode.OFF);
                    // The value is sent to the device first and then stored, so the stored copy
                    // matches what was last sent.
                    BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
                    Settings.bracelet().putObject("key_notremind", notRemind);
                }
                break;
            case R.id.start_time_rl: {
                ChoiceTimeDailog startDalog = new ChoiceTimeDailog(this, R.string.start_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int min) {
                        if (BraceletManager.getManager().getCmdSender() != null) {
                            // The values are narrowed to byte. This is lossless for hours 0 to 23
                            // and minutes 0 to 59.
                            notRemind.setStartHour((byte) hour);
                            notRemind.setStartMin((byte) min);
                            BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
                            tvStartTime.setText(String.format("%02d:%02d", hour, min));
                            Settings.bracelet().putObject("key_notremind", notRemind);
                        }
                    }
                };

                // Seeds the dialog with the current start time so it opens on the saved value.
                startDalog.initValue(notRemind.getStartHour(), notRemind.getStartMin());
                startDalog.showDialog();
            }
            break;
            case R.id.end_time_rl: {
                ChoiceTimeDailog endDalog = new ChoiceTimeDailog(this, R.string.end_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int min) {
                        if (BraceletManager.getManager().getCmdSender() != null) {
                            notRemind.setEndHour((byte) hour);
                            notRemind.setEndMin((byte) min);
                            BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
                            tvEndTime.setText(String.format("%02d:%02d", hour, min));
                            Settings.bracelet().putObject("key_notremind", notRemind);
                        }
                    }
                };


                // Seeds the dialog with the current end time.
                endDalog.initValue(notRemind.getEndHour(), notRemind.getEndMin());
                endDalog.showDialog();
            }
            break;

        }
    }


}
