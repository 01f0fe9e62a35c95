package com.lanvofen.sector.s03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.android.mltcode.blecorelib.FakeBand;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.lanvano.health.android.activity.AccountScreensTest;
import com.lanvano.health.android.activity.CompleteMaterialActivity;
import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.activity.PrivacyPolicyActivity;
import com.lanvano.health.android.activity.RegisterOrForgetActivity;
import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.network.VendorServer;
import com.lanvano.health.android.protocol.model.StepModel;
import com.lanvano.health.android.service.DataUploader;
import com.lanvano.health.android.utils.DesUtil;
import com.lanvofen.commcenter.DataServerStandIn;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.sector.s03.fragment.DeviceFragment;
import com.lanvofen.sector.s03.fragment.MainFragment;
import com.lanvofen.sector.s03.fragment.MessageFragment;
import com.lanvofen.sector.s03.fragment.WorkOutFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class HomeActivityTest {

    private static void idle() {
        // Runs only what is already queued on the main looper; delayed tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities HomeActivity started for a result, the privacy policy's intent if among them. */
    private static Intent privacyPolicyRequest(Activity home) {
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult started;
        // Drains every start-for-result made so far and drops those that are not the policy, so a
        // second call sees only later requests.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && PrivacyPolicyActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                // The policy must be requested with request code 110.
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
        // Walks the tabs from last to first. Each step after the first moves the pager from page i
        // + 1 to i, so even index 0 is reached by a real change.
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.setSelectedItemId(tabs.getMenu().getItem(i).getItemId());
            idle();
            assertEquals(i, pager.getCurrentItem());
            // ViewPager2's fragment adapter tags each page's fragment "f" plus its item id, which
            // is how the page's fragment is found here.
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(i));
            assertEquals(pages[i], shown.getClass());
            assertTrue(shown.isResumed());
        }
        // a swipe onto the workout page leaves swiping off there
        pager.setCurrentItem(1);
        idle();
        assertFalse(pager.isUserInputEnabled());
        // no band: no "Loading…" dialog is left over the tabs
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());

        Intent policy = privacyPolicyRequest(home);
        assertNotNull(policy);
        Activity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        // Agreeing finishes the policy screen with RESULT_OK, which the next two assertions check.
        screen.findViewById(R.id.agree_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        controller.pause().stop().destroy();

        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // A second HomeActivity does not ask again once the policy has been agreed.
        assertNull(privacyPolicyRequest(again.get()));
        // recreated, as when the phone is turned: the tab shown keeps its page
        again.recreate();
        idle();
        pager = again.get().findViewById(R.id.homeViewPage);
        // After recreate the activity is new, so the pager is looked up again before its current
        // page's fragment is checked.
        assertTrue(again.get().getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem())).isResumed());
        again.pause().stop().destroy();
    }

    /** The activities that the screen started, by class. */
    private static List<String> started(Activity screen) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are recorded by their action instead.
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void theLauncherShowsTheLoginScreenWhereANewUserRegistersAndGetsTheProfileForm() throws Exception {
        // The launcher's intent opens the login screen while no account is kept.
        Intent open = LaunchApp.start(RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        login.findViewById(R.id.regist_tv).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity register = Robolectric.buildActivity(RegisterOrForgetActivity.class, request).setup().get();
        ((EditText) register.findViewById(R.id.edit_et)).setText("ann@example.com");
        register.findViewById(R.id.tv_vercode).performClick();
        BandTest.await(() -> HostedApp.vendor.sentCode("ann@example.com") != null);
        ((EditText) register.findViewById(R.id.verifycode_edt)).setText(HostedApp.vendor.sentCode("ann@example.com"));
        ((EditText) register.findViewById(R.id.password_et)).setText("secret1");
        register.findViewById(R.id.submit_btn).performClick();
        BandTest.await(register::isFinishing);
        // The register screen's result is handed to the login screen by hand.
        shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        // Registering alone logs nothing in to the data server.
        assertTrue(HostedApp.dataServer.logins.isEmpty());

        login.findViewById(R.id.login_btn).performClick();
        BandTest.await(login::isFinishing);
        // Exactly one HomeActivity start, not just at least one.
        assertEquals(1, Collections.frequency(started(login), HomeActivity.class.getName()));
        assertEquals("ann@example.com", UserBean.getInstance().email);
        // The new user has an empty birthday, which is the case in which the profile form opens.
        assertEquals("", UserBean.getInstance().birthday);
        // the form opens once for the new user
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The pause and resume must not open the form a second time: the count below stays at 1.
        home.pause().resume();
        assertEquals(1, Collections.frequency(started(home.get()), CompleteMaterialActivity.class.getName()));
        // The data server saw exactly one login, by this address.
        assertEquals(List.of("ann@example.com"), HostedApp.dataServer.logins);
        home.pause().stop().destroy();
    }

    /**
     * An account kept by an earlier login, with a birthday on the server and a band paired on this
     * phone (not bound on the server yet); returns its user id.
     */
    private static String keepAccount(Application app, String account, String mac) throws Exception {
        HostedApp.vendor.accounts.put(account, "secret1");
        // Waits for the app's access key before making the server calls below.
        BandTest.await(() -> !App.getUserManager().onGatUserAccessKey().isEmpty());
        HashMap<String, String> ask = new HashMap<>();
        ask.put("curSn", DataServerStandIn.sn(account));
        // Asks for the user's profile by the account's serial number and reads the user id from
        // data.userId.
        String userId = new JSONObject(AccountScreensTest.<String>reply(cb -> NetWorkManager.getInstance().getUserInfo(ask, cb)))
                .getJSONObject("data").getString("userId");
        HashMap<String, String> birthday = new HashMap<>();
        birthday.put("userId", userId);
        birthday.put("birthday", "1990-05-20");
        // With a birthday on the server, a later login does not open the profile form, which the
        // later-start test checks.
        AccountScreensTest.reply(cb -> NetWorkManager.getInstance().update(birthday, cb));
        // Account and password are stored DES-encrypted under the keys the login screen reads,
        // which lets startLoggedIn log in without typing.
        SPUtils.setStringValue(app, "account", DesUtil.encrypt(account, DesUtil.DES_KEY));
        SPUtils.setStringValue(app, "pwd", DesUtil.encrypt("secret1", DesUtil.DES_KEY));
        // The band's MAC and name are saved as the last one connected, so HomeActivity looks for
        // this band.
        Settings.bracelet().putString("key_latst_connected_mac", mac);
        Settings.bracelet().putString("key_latst_connected_name", "SECTOR S-03");
        Settings.bracelet().putObject(mac, false);
        return userId;
    }

    /** The launcher's login screen logs the kept account in without typing and opens home once. */
    private static void startLoggedIn(Application app) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class, LaunchApp.start(app)).setup().get();
        // The login screen logs in by itself and finishes; the await gives its network calls time.
        BandTest.await(login::isFinishing);
        assertEquals(1, Collections.frequency(started(login), HomeActivity.class.getName()));
    }

    @Test
    public void aLaterStartLogsTheKeptAccountInSendsTheWaitingRowsAndLogsInAgainAfterADropKeepingOneBinding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String account = "13800138000";
        String userId = keepAccount(app, account, "C0:11:22:33:44:55");
        StepModel steps = new StepModel();
        steps.date = new Date();
        steps.stepCount = 1200;
        // Queues a step row that stays unuploaded until the band's SN is known.
        DataUploader.getInstance(app).addProtocolModel(steps);
        // the server's profile of this phone account has no e-mail field
        Field users = VendorServer.class.getDeclaredField("accountUsers");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(HostedApp.vendor)).get(account);
        Field profile = user.getClass().getDeclaredField("profile");
        profile.setAccessible(true);
        ((JsonObject) profile.get(user)).remove("email");

        startLoggedIn(app);
        // The login took over the user id that keepAccount read from the server.
        assertEquals(userId, UserBean.getInstance().userid);
        // the row waits for the band's SN, which the server's bind answer gives
        BandTest.await(() -> HostedApp.dataServer.dataPackets.size() == 1);
        BandTest.await(() -> DataSupport.where("uploaded=?", "0").find(ProtocolModelItem.class).isEmpty());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The birthday set in keepAccount keeps the profile form from opening.
        assertFalse(started(home.get()).contains(CompleteMaterialActivity.class.getName()));
        home.pause().stop().destroy();

        // the connection drops: the comm center checks in again, and the account logs in again once
        HostedApp.dataServer.dropClients();
        BandTest.await(() -> !HoinIOT.getInstance(app).isConnect());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CommCenterService.RECONNECT_MS));
        BandTest.await(() -> HostedApp.dataServer.logins.size() == 2);
        // the login's profile reload lists the band, and the repeated bind's answer adds it once more
        BandTest.await(() -> UserBean.getInstance().deviceList.size() == 2);
        idle();
        // Both logins were made with the same account.
        assertEquals(List.of(account, account), HostedApp.dataServer.logins);

        // the band tab's unbind leaves the account no band on the server
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Tab 3 is the device tab, which holds the unbind row.
        BandTest.showTab(home.get(), 3);
        home.get().findViewById(R.id.unbind_rl).performClick();
        // Confirms in the dialog the unbind row opens; the server then leaves the account no band.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        BandTest.await(() -> UserBean.getInstance().deviceList.isEmpty());
        home.pause().stop().destroy();
    }

    @Test
    public void aLoggedInUsersBandSyncsTwoDaysAndAllItsRowsReachTheDataServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String mac = "C0:FF:EE:44:21:09";
        FakeBand band = new FakeBand(mac, "SECTOR S-03");
        band.install(app);
        BandTest.acceptsBind(band);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's and today's record frames go into one list, so a single 0x20 request is
        // answered with both days.
        List<byte[]> frames = new ArrayList<>(List.of(BandTest.dayFrames(yesterday, 8000, 120, 65, 75, 115, 98)));
        frames.addAll(List.of(BandTest.dayFrames(Calendar.getInstance(), 3250, 180, 72, 80, 120, 97)));
        band.answer(0x20, frames.toArray(new byte[0][]));
        keepAccount(app, "13800138001", mac);
        startLoggedIn(app);
        // Waits for the band's SN, which the rows need before they can be uploaded.
        BandTest.await(() -> !UserBean.getInstance().getBandDeviceSN(mac).isEmpty());

        // home connects the band, whose sync stores each record as a row
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Ten rows in all must be stored from the two days, and none may be left waiting with
        // uploaded = 0.
        BandTest.await(() -> DataSupport.findAll(ProtocolModelItem.class).size() == 10
                && DataSupport.where("uploaded=?", "0").find(ProtocolModelItem.class).isEmpty());
        home.pause().stop().destroy();
    }

    @Test
    public void theDataServersOfflineNoticeIsShown() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        HoinIOT iot = HoinIOT.getInstance(RuntimeEnvironment.getApplication());
        // Checks in by hand and waits to be connected, so the server has a client to send the
        // notice to.
        iot.checkin();
        BandTest.await(iot::isConnect);
        HostedApp.dataServer.pushOffline("Signed in on another phone");
        // The notice's text reaches the user as the latest toast, word for word.
        BandTest.await(() -> "Signed in on another phone".equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().stop().destroy();
    }
}
