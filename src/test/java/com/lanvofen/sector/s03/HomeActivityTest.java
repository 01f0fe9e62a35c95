package com.lanvofen.sector.s03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvano.health.android.activity.PrivacyPolicyActivity;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.sector.s03.fragment.DeviceFragment;
import com.lanvofen.sector.s03.fragment.MainFragment;
import com.lanvofen.sector.s03.fragment.MessageFragment;
import com.lanvofen.sector.s03.fragment.WorkOutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class HomeActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities HomeActivity started for a result, the privacy policy's intent if among them. */
    private static Intent privacyPolicyRequest(Activity home) {
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && PrivacyPolicyActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                assertEquals(110, started.requestCode);
                return started.intent;
            }
        }
        return null;
    }

    @Test
    public void theFirstStartShowsFourTabsAndAsksForThePrivacyPolicyOnce() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        HomeActivity home = controller.get();

        BottomNavigationView tabs = home.findViewById(R.id.homeTabLayout);
        ViewPager2 pager = home.findViewById(R.id.homeViewPage);
        assertEquals(4, tabs.getMenu().size());
        Class<?>[] pages = {MainFragment.class, WorkOutFragment.class, MessageFragment.class, DeviceFragment.class};
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.setSelectedItemId(tabs.getMenu().getItem(i).getItemId());
            idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(i));
            assertEquals(pages[i], shown.getClass());
            assertTrue(shown.isResumed());
        }
        // no band: no "Loading…" dialog is left over the tabs
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());

        Intent policy = privacyPolicyRequest(home);
        assertNotNull(policy);
        Activity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        screen.findViewById(R.id.agree_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        controller.pause().stop().destroy();

        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        assertNull(privacyPolicyRequest(again.get()));
        again.pause().stop().destroy();
    }

    @Test
    public void theDataServersOfflineNoticeIsShown() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        HoinIOT iot = HoinIOT.getInstance(RuntimeEnvironment.getApplication());
        iot.checkin();
        BandTest.await(iot::isConnect);
        HostedApp.dataServer.pushOffline("Signed in on another phone");
        BandTest.await(() -> "Signed in on another phone".equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().stop().destroy();
    }
}
