/*
 * Exercises the app's storage layer under Robolectric. LitePal rows for blood pressure and sleep
 * are saved, queried by date and MAC, updated and deleted. The Settings store is written, its
 * cached instance is dropped by reflection, and the values are read back. The DateUtils and
 * TimeUtils formatters are checked against a Calendar built from a known day. setUp initializes
 * LitePal before each test, since every save, find and raw query below needs it. The tests share
 * no fields; each builds the rows it checks.
 */
package com.lanvano.health.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.lanvano.health.android.entity.DeviceModelBean;
import com.lanvano.health.android.entity.DeviceSortBean;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() {
        // LitePal needs the application context before any DataSupport call, or saves and finds
        // have no database to open.
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Saves one blood-pressure row with the given date, MAC, timestamps value and high, fixes low
     * at 80, and returns the saved object so the caller can use its generated id.
     */
    private static BloodPRowItem bp(String date, String mac, int minute, int high) {
        BloodPRowItem ri = new BloodPRowItem();
        ri.setDate(date);
        ri.setMac(mac);
        ri.setTimestamps(minute);
        ri.setHigh(high);
        ri.setLow(80);
        ri.save();
        return ri;
    }

    @Test
    public void rowsAreFoundBackByDateAndMacNewestFirst() {
        // Of the four rows, two match both the date and MAC AA. One shares the date but has MAC
        // BB, and one has MAC AA on another date, so the query should return exactly two.
        bp("2024-05-01", "AA", 600, 120);
        BloodPRowItem later = bp("2024-05-01", "AA", 900, 130);
        bp("2024-05-01", "BB", 950, 140);
        bp("2024-04-30", "AA", 1000, 150);

        // BloodPressureActivity's query, then MainFragment's update of a found row
        List<BloodPRowItem> list = DataSupport.where("date=? AND mac=?", "2024-05-01", "AA")
                .order("timestamps desc").find(BloodPRowItem.class);
        assertEquals(2, list.size());
        // Ordering by timestamps desc puts 900 before 600, so the row saved second, later, sits at
        // index 0.
        assertEquals(900, list.get(0).getTimestamps());
        assertEquals(600, list.get(1).getTimestamps());

        BloodPRowItem found = list.get(0);
        found.setHigh(135);
        // update(id) writes the changed high into the row with that id. found and later are the
        // same row, so reading back by later's id shows 135.
        found.update(found.getId());
        assertEquals(135, DataSupport.where("id=?", String.valueOf(later.getId())).find(BloodPRowItem.class).get(0).getHigh());
        // findLast returns the row with the highest id, the one saved last with high 150, which
        // shows the update touched only one row.
        assertEquals(150, DataSupport.findLast(BloodPRowItem.class).getHigh());

        DataSupport.deleteAll(BloodPRowItem.class);
        assertEquals(0, DataSupport.findAll(BloodPRowItem.class).size());
    }

    @Test
    public void saveOrUpdateInsertsThenUpdatesAndRawSqlReadsLowerCaseColumns() {
        // Both passes use the same date. saveOrUpdate with the date condition inserts on the first
        // pass and updates the matching row on the second, so one row remains and it holds deep
        // sleep 120.
        for (int deep : new int[]{100, 120}) {
            SleepRowItem ri = new SleepRowItem();
            ri.setMac("AA");
            ri.setDate("2024-05-02");
            ri.setDeepSleep(deep);
            ri.setLightSleep(300);
            // The duration is deep plus light, so the second pass stores 120 + 300 = 420, which
            // the raw query reads below.
            ri.setSleepDuration(deep + 300);
            ri.setStartTime(1380);
            ri.saveOrUpdate("date=?", ri.getDate());
        }
        assertEquals(1, DataSupport.findAll(SleepRowItem.class).size());

        // SleepRankingActivity's month query and its raw SQL
        List<SleepRowItem> month = DataSupport.where("strftime('%Y-%m', date) = ? AND mac=?", "2024-05", "AA")
                .find(SleepRowItem.class);
        // strftime turns the stored date text into year-month, so the month query finds the single
        // row, now holding 120.
        assertEquals(120, month.get(0).getDeepSleep());
        // findBySQL returns a raw Cursor. Its column names are the lower-case forms LitePal gives
        // the fields, so getColumnIndex must use sleepduration and starttime rather than the
        // camel-case field names. MAC still matches the mac column because SQLite column names
        // ignore case.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM sleeprowitem WHERE date>=? AND date<=? AND MAC=? ORDER BY date asc",
                "2024-04-29", "2024-05-05", "AA");
        cursor.moveToNext();
        assertEquals(420, cursor.getInt(cursor.getColumnIndex("sleepduration")));
        assertEquals(1380, cursor.getInt(cursor.getColumnIndex("starttime")));
        cursor.close();
    }

    @Test
    public void settingsValuesSurviveANewInstance() throws Exception {
        DeviceModelBean model = new DeviceModelBean();
        model.bloothname = "SECTOR S-03";
        DeviceSortBean sort = new DeviceSortBean();
        sort.list.add(model);
        List<DeviceSortBean> sorts = new ArrayList<>();
        sorts.add(sort);
        // putObject stores the whole list of sort beans under one key, and it comes back as the
        // same nested structure after the reload.
        Settings.bracelet().putObject("key bracelet_device_list", sorts);
        Settings.bracelet().putInt("key_target", 8000);
        Settings.bracelet().putString("key_latst_connected_mac", "AA:BB");

        // Nulling the static bracelet field drops the cached instance. The next
        // Settings.bracelet() then builds a fresh one, so the reads below come from what was
        // persisted rather than from memory.
        Field cached = Settings.class.getDeclaredField("bracelet");
        cached.setAccessible(true);
        cached.set(null, null);

        Settings settings = Settings.bracelet();
        List<DeviceSortBean> read = (List<DeviceSortBean>) settings.getObject("key bracelet_device_list");
        assertEquals("SECTOR S-03", read.get(0).list.get(0).bloothname);
        assertEquals(8000, settings.getInt("key_target", 5000));
        // a key written with another type reads as the default
        assertEquals(0, settings.getInt("key_latst_connected_mac", 0));
        // After remove, getInt falls back to the default it is given, 5000.
        settings.remove("key_target");
        assertEquals(5000, settings.getInt("key_target", 5000));
        // clear drops every key, so getObject returns null for the list written above.
        settings.clear();
        assertNull(settings.getObject("key bracelet_device_list"));
    }

    @Test
    public void dateRulesOfTheCardsAndCharts() throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.parseYMDToDate("2024-03-05"));
        // A fixed 07:09 on a parsed day gives each formatter known fields: year-month-day,
        // day/month/year, day/month and zero-padded hour:minute.
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 9);
        long ms = c.getTimeInMillis();
        assertEquals("2024-03-05", DateUtils.getSystemDataATime(ms));
        assertEquals("05/03/2024", DateUtils.getSystemDataATimeDDMMYYYY(ms));
        assertEquals("05/03", DateUtils.getSystemDataATimeddMM(ms));
        assertEquals("07:09", DateUtils.getSystemDataAHm(ms));
        // Parsing the same day in either text format gives equal Date values.
        assertEquals(DateUtils.parseYMDToDate("2024-03-05"), DateUtils.parseDMYToDate("05/03/2024"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday is today minus one day, formatted with the same year-month-day pattern.
        assertEquals(DateUtils.getSystemDataATime(yesterday.getTimeInMillis()), DateUtils.getYestedayTime());
        // getCurWeekFirstDay treats Monday as the start of the week.
        assertEquals(Calendar.MONDAY, DateUtils.getCurWeekFirstDay().get(Calendar.DAY_OF_WEEK));

        // A birthday thirty years back plus one day has not yet come round this year, so the age
        // is 29, not 30.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtils.getAge(birthday.getTime()));
        // getTimeHHmmAtTimes returns a five-character string, the length of an hour:minute text.
        assertEquals(5, TimeUtils.getTimeHHmmAtTimes().length());
    }
}
