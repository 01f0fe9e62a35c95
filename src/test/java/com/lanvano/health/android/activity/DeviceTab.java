package com.lanvano.health.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.sector.s03.HomeActivity;
import com.lanvofen.sector.s03.R;
import com.lanvofen.sector.s03.fragment.DeviceFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app started with a saved band (the stand-in: it accepts the bind, its battery is at 80 %),
 * its device tab shown; the screens open from the tab's rows.
 */
public class DeviceTab extends BandRig {
    public final ActivityController<HomeActivity> homeScreen;
    public final HomeActivity home;
    /** The device tab's view. */
    public final View tab;
    /** The last screen opened. */
    public ActivityController<? extends Activity> screen;

    public DeviceTab() {
        band.answer(0x60, bindReply("0107-1.2.3"));
        band.answer(0x29, FakeBand.frame(0x27, 0, 0, 80));
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        idle();
        BottomNavigationView tabs = home.findViewById(R.id.homeTabLayout);
        tabs.setSelectedItemId(tabs.getMenu().getItem(3).getItemId());
        idle();
        View view = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) view = f.getView();
        }
        tab = view;
        assertTrue(BraceletManager.getManager().isBonded());
        band.written.clear();
    }

    /** The screen a row of the tab opens. */
    public <T extends Activity> T openRow(int row, Class<T> screen) {
        tab.findViewById(row).performClick();
        return opened(screen);
    }

    /** The screen the app started last of this class, opened as the app opens it. */
    public <T extends Activity> T opened(Class<T> screen) {
        Intent next;
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                ActivityController<T> c = Robolectric.buildActivity(screen, next).setup();
                this.screen = c;
                idle();
                return c.get();
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not opened");
    }
}
