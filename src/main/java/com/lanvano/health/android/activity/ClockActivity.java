/*
 * Keeps two lists in step: mAlarms holds the GENERAL alarms that are shown and edited, and mOthers
 * holds every other type; showAlarms splits any full list into these two. Stored ClockRowItem rows
 * are shown first, then readClock asks the band, whose reply arrives through onClockReceived and
 * replaces both lists. Each edit changes mAlarms in place and calls sendClock, which joins the two
 * lists, sends them, rewrites the whole table and refreshes the view.
 */
package com.lanvano.health.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.ChoiceTimeDailog;
import com.lanvofen.sector.s03.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The band's alarms: shown from the ClockRowItem table and read again from the band on opening.
 * Add, a tap (time, then days), the switch and a long tap (delete) each send the whole alarm list
 * with setClock, the band's other alarms (drink reminders) kept as they are.
 */
public class ClockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * GENERAL alarms in display order; list positions index straight into this list.
     */
    private final List<Alarm> mAlarms = new ArrayList<>();
    /**
     * Alarms of other types. They are never shown, but sendClock includes them with the shown ones
     * so that edits do not erase them.
     */
    private final List<Alarm> mOthers = new ArrayList<>();
    private CommonAdapter<Alarm> adapter;
    private TextView tvEmpty;
    /** Monday..Sunday: bit 0..6 of Alarm.repeat. */
    private String[] mDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        initTitleBar(R.string.clock_title);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        mDays = new String[7];
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed from SUNDAY (1) to SATURDAY (7), so i = 0 maps to (1 %
            // 7) + 1 = 2 (Monday) and i = 6 maps to (7 % 7) + 1 = 1 (Sunday).
            mDays[i] = weekdays[(i + 1) % 7 + Calendar.SUNDAY];
        }
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        findViewById(R.id.add_btn).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new CommonAdapter<Alarm>(this, mAlarms, R.layout.item_clock) {
            @Override
            public void convert(ViewHolder holder, final Alarm alarm) {
                // Hour and minute are zero-padded; for example, 7 and 5 show as 07:05.
                holder.setTextView(R.id.time_tv, String.format("%02d:%02d", alarm.getHour(), alarm.getMunite()));
                holder.setTextView(R.id.repeat_tv, getRepeatText(alarm.getRepeat()));
                CheckBox cb = holder.getView(R.id.clock_switch);
                cb.setChecked(alarm.getOpened() == SwithMode.ON);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The switch changes the alarm object inside mAlarms directly, then sends
                        // the whole list; the listener is set in every convert so it acts on the
                        // alarm of the row being bound.
                        alarm.setOpened(((CheckBox) v).isChecked() ? SwithMode.ON : SwithMode.OFF);
                        sendClock();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edits the existing object in place; passing isNew as false keeps it from being
                // added to the list a second time.
                editAlarm(mAlarms.get(position), false);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ClockActivity.this)
                        .setMessage(R.string.clock_delete)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped position is the same index in mAlarms, since that is
                                // the list the adapter shows.
                                mAlarms.remove(position);
                                sendClock();
                            }
                        }).show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        List<Alarm> stored = new ArrayList<>();
        for (ClockRowItem row : DataSupport.findAll(ClockRowItem.class)) {
            Alarm alarm = new Alarm();
            // Type and switch are stored as enum ordinals and read back with values()[...], so the
            // stored ints must stay within the enums' ranges.
            alarm.setType(ClockMode.values()[row.getType()]);
            alarm.setOpened(SwithMode.values()[row.getOpened()]);
            alarm.setHour(row.getHour());
            alarm.setMunite(row.getMinute());
            alarm.setRepeat(row.getRepeat());
            stored.add(alarm);
        }
        // The last saved alarms fill the list before the band answers.
        showAlarms(stored);
        // The callback is registered by method name; onDestroy removes it using the same name.
        BraceletManager.getManager().addCallback("onClockReceived", this);
        // Without a command sender, only the stored alarms are shown.
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().readClock();
        }
    }

    /** The band's alarm list, as read back (0x03). */
    public void onClockReceived(final List<Alarm> clockList) {
        // The callback may arrive off the main thread, so the lists and the adapter are changed on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlarms(clockList);
            }
        });
    }

    private void showAlarms(List<Alarm> all) {
        mAlarms.clear();
        mOthers.clear();
        // Only GENERAL alarms reach the shown list; the split keeps each alarm's relative order.
        for (Alarm alarm : all) {
            (alarm.getType() == ClockMode.GENERAL ? mAlarms : mOthers).add(alarm);
        }
        refresh();
    }

    private void refresh() {
        // The empty label counts only shown alarms, so a band holding only other alarm types shows
        // as empty.
        tvEmpty.setVisibility(mAlarms.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private String getRepeatText(int repeat) {
        // All seven day bits read as "every day". For example, 0x1f (bits 0 to 4) lists Monday
        // through Friday, and 0 shows as "once".
        if ((repeat & 0x7f) == 0x7f) {
            return getString(R.string.clock_every_day);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((repeat & (1 << i)) != 0) {
                // Day names are joined with single spaces, Monday first.
                sb.append(sb.length() > 0 ? " " : "").append(mDays[i]);
            }
        }
        return sb.length() > 0 ? sb.toString() : getString(R.string.clock_once);
    }

    @Override
    public void onClick(View v) {
        // 8 is the limit used when no command sender or available-functions report is present.
        int max = 8;
        if (BraceletManager.getManager().getCmdSender() != null
                && BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null) {
            max = BraceletManager.getManager().getCmdSender().getAvailableFunctions().maxClockCount();
        }
        // Only GENERAL alarms count toward the limit, not the band's other alarms.
        if (mAlarms.size() >= max) {
            ToastUtils.showLong(this, getString(R.string.clock_max, max));
            return;
        }
        Alarm alarm = new Alarm();
        alarm.setType(ClockMode.GENERAL);
        alarm.setOpened(SwithMode.ON);
        Calendar now = Calendar.getInstance();
        alarm.setHour(now.get(Calendar.HOUR_OF_DAY));
        alarm.setMunite(now.get(Calendar.MINUTE));
        // A new alarm starts at the current time, switched on, with all seven day bits set.
        alarm.setRepeat(0x7f);
        // The new alarm joins mAlarms only if both dialogs are confirmed.
        editAlarm(alarm, true);
    }

    /** Picks the time, then the days; the alarm is sent once both are chosen. */
    private void editAlarm(final Alarm alarm, final boolean isNew) {
        ChoiceTimeDailog timeDialog = new ChoiceTimeDailog(this, R.string.clock_time) {
            @Override
            protected void onChoiceDuration(int hour, int minute) {
                // The day boxes start from the alarm's current repeat bits, with Monday at index
                // 0.
                final boolean[] checked = new boolean[7];
                for (int i = 0; i < 7; i++) {
                    checked[i] = (alarm.getRepeat() & (1 << i)) != 0;
                }
                new AlertDialog.Builder(ClockActivity.this)
                        .setTitle(R.string.clock_repeat)
                        .setMultiChoiceItems(mDays, checked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Only this array changes; the alarm stays untouched until OK, so
                                // cancelling either dialog leaves it as it was.
                                checked[which] = isChecked;
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int repeat = 0;
                                for (int i = 0; i < 7; i++) {
                                    // For example, checking Monday and Wednesday gives 1 | 4 = 5.
                                    repeat |= checked[i] ? 1 << i : 0;
                                }
                                // The chosen time from the first dialog is applied only now,
                                // together with the days.
                                alarm.setHour(hour);
                                alarm.setMunite(minute);
                                alarm.setRepeat(repeat);
                                if (isNew) {
                                    mAlarms.add(alarm);
                                }
                                // For an existing alarm the object was changed in place, so
                                // sending also saves the edit.
                                sendClock();
                            }
                        }).show();
            }
        };
        // The time dialog opens at the alarm's current time.
        timeDialog.initValue(alarm.getHour(), alarm.getMunite());
        timeDialog.showDialog();
    }

    /** Sends the shown alarms and the band's others, and keeps them as the ClockRowItem table. */
    private void sendClock() {
        // GENERAL alarms go first and the others follow, in that order, in both the command and
        // the table.
        List<Alarm> all = new ArrayList<>(mAlarms);
        all.addAll(mOthers);
        if (BraceletManager.getManager().getCmdSender() != null) {
            // With no command sender nothing is sent, but the table is still rewritten below, so
            // the saved alarms can differ from the band's.
            BraceletManager.getManager().getCmdSender().setClock(all);
        }
        // The table is cleared and refilled so it mirrors exactly the list just built, with no
        // rows left over from earlier saves.
        DataSupport.deleteAll(ClockRowItem.class);
        for (Alarm alarm : all) {
            ClockRowItem row = new ClockRowItem();
            row.initClock(alarm);
            row.save();
        }
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback added in onCreate so the manager no longer calls this finished
        // screen.
        BraceletManager.getManager().removeCallback("onClockReceived", this);
    }
}
