/*
 * Opens the health screens with the saved band connected and checks what each one asks of the band
 * and which screen each entry starts. A FakeBand is installed with canned answers for its info
 * query and its temperature readings. HomeActivity is started with that band's MAC saved as the
 * last one connected. The test then follows the home card into BodyTempActivity and checks its
 * list, its extremes and the 0x2D start and stop it sends. Last, it checks that two device-tab
 * rows open AlldayHeartActivity with different detect types.
 */
package com.lanvofen.sector.s03;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvano.health.android.activity.AlldayHeartActivity;
import com.lanvano.health.android.activity.BodyTempActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.sector.s03.fragment.DeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;

/** The health screens the home and device tabs open, with the saved band connected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class HealthEntriesTest {
    private static final String MAC = "C0:FF:EE:00:03:01";
    private final FakeBand band = new FakeBand(MAC, "SECTOR S-03");

    private static void idle() {
        // Runs only what is already queued on the main looper; delayed tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] last(int cmd) {
        byte[] found = null;
        // Returns the payload after the 6-byte header of the last frame whose command byte is cmd,
        // or null if the band never got that command.
        for (byte[] f : band.frames()) if ((f[3] & 0xff) == cmd) found = Arrays.copyOfRange(f, 6, f.length);
        return found;
    }

    private static Intent started(Activity from) {
        // Takes the next activity the screen started, so each call moves on by one start.
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bodyTemperatureFromTheHomeCardAndAllDayRowsFromTheDeviceTab() {
        band.install(RuntimeEnvironment.getApplication());
        // A canned 0x61 reply to the band's 0x60 query, flagged 0x80; the text inside is passed as
        // it stands.
        band.answer(0x60, FakeBand.frame(0x61, 0x80, ("\0" + "2.20107-1.2.3" + "\0\10\40\0\0\0" + "1.0.4").chars().toArray()));
        // asked for its readings, the band sends today's: 08:00 36.6 °C, 09:00 37.4 °C
        Calendar c = Calendar.getInstance();
        // Builds the date from today: the year less 2000, and the month plus one because Calendar
        // months start at 0.
        band.answer(0x31, FakeBand.frame(0x30, 0, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), 2, 0xE0, 1, 0x6E, 1, 0x1C, 2, 0x76, 1));
        // With this MAC saved as the last one connected, setting up HomeActivity connects the
        // band, which the next assertion checks.
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        assertTrue(BraceletManager.getManager().isConnected());

        home.get().findViewById(R.id.ll_temp).performClick();
        Intent open = started(home.get());
        assertEquals(BodyTempActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<BodyTempActivity> temp = Robolectric.buildActivity(BodyTempActivity.class, open).setup();
        idle();
        // Opening the temperature screen asks the band for its readings with a one-byte payload of
        // 1.
        assertArrayEquals(new byte[]{1}, last(0x31));
        assertEquals(2, ((ListView) temp.get().findViewById(R.id.listview)).getAdapter().getCount());
        // The highest and the lowest of the two readings are shown.
        assertEquals("37.4", text(temp.get(), R.id.faster_temp));
        assertEquals("36.6", text(temp.get(), R.id.lower_temp));

        temp.get().findViewById(R.id.check_btn).performClick();
        idle();
        // The check button sends 0x2D with 8, 1, and destroying the screen sends 8, 0, so a
        // measurement started there does not outlive the screen.
        assertArrayEquals(new byte[]{8, 1}, last(0x2D));
        temp.pause().stop().destroy();
        idle();
        assertArrayEquals(new byte[]{8, 0}, last(0x2D));

        BottomNavigationView tabs = home.get().findViewById(R.id.homeTabLayout);
        // Menu item 3 is the device tab.
        tabs.setSelectedItemId(tabs.getMenu().getItem(3).getItemId());
        idle();
        Fragment device = null;
        // Finds the DeviceFragment among the fragments the home activity holds; it is null if the
        // tab never created one.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) device = f;
        }
        int[] rows = {R.id.bo_rl, R.id.temp_rl};
        for (int i = 0; i < rows.length; i++) {
            device.getView().findViewById(rows[i]).performClick();
            Intent allDay = started(home.get());
            assertEquals(AlldayHeartActivity.class.getName(), allDay.getComponent().getClassName());
            // The blood-oxygen row opens the all-day screen with type 2 and the temperature row
            // with type 3, so the loop expects 2 + i.
            assertEquals(2 + i, allDay.getIntExtra("AllDayDetectType", -1));
        }
        home.pause().stop().destroy();
    }
}
