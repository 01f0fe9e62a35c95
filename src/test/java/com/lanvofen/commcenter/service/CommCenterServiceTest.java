/*
 * Integration tests of HoinIOT bound to CommCenterService, talking to a DataServerStandIn at the
 * address stored under KEY_SERVER. setUp clears the static instance fields of HoinIOT and
 * DataUploader so each test gets fresh singletons. It stores a band SN, maps the bind intent to
 * the service's binder, and waits for initialize to report success. It then records HoinIOT
 * broadcasts and EventBus events. The tests log in with the one account the server was built with,
 * then check broadcast order, upload marking, timeouts and pushed messages. tearDown unregisters
 * from EventBus and closes the server.
 */
package com.lanvofen.commcenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.event.EvenActingMessag;
import com.lanvano.health.android.event.EventMessageType;
import com.lanvano.health.android.protocol.msg.OfflineMsg;
import com.lanvano.health.android.protocol.model.StepModel;
import com.lanvano.health.android.service.DataUploader;
import com.lanvofen.commcenter.DataServerStandIn;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CommCenterServiceTest {

    private Application app;
    private DataServerStandIn server;
    private HoinIOT iot;
    private final List<String> broadcasts = Collections.synchronizedList(new ArrayList<>());
    private final List<EventMessageType> events = new ArrayList<>();

    /**
     * EventBus delivers each EvenActingMessag here, and only its type is kept for the assertions.
     */
    @Subscribe
    public void onEvent(EvenActingMessag message) {
        events.add(message.getType());
    }

    /**
     * Sets the static field named "instance" to null so the next getInstance builds a new object.
     * A class without that field makes this throw NoSuchFieldException.
     */
    private static void reset(Class<?> c) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Polls for up to 10 seconds. Each round runs pending main-looper tasks, so results posted
     * there get delivered, then sleeps 20 ms. Passing the deadline fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LitePal.initialize(app);
        reset(HoinIOT.class);
        reset(DataUploader.class);
        // The server accepts exactly one account and password pair.
        server = new DataServerStandIn(Collections.singletonMap("13800138000", "secret"));
        SPUtils.setStringValue(app, CommCenterService.KEY_SERVER, server.address());

        // the band's SN for the last connected MAC, as App keeps them
        Settings.bracelet().putString("key_latst_connected_mac", "AA:BB:CC:DD:EE:FF");
        DeviceBean band = new DeviceBean();
        band.mac = "AA:BB:CC:DD:EE:FF";
        band.sn = "1234567890";
        UserBean.getInstance().deviceList.clear();
        UserBean.getInstance().deviceList.add(band);

        // Robolectric does not bind real services, so it is told to answer bindService for this
        // intent with the binder of a service it created.
        CommCenterService service = Robolectric.setupService(CommCenterService.class);
        Intent intent = new Intent(app, CommCenterService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CommCenterService.class), service.onBind(intent));
        iot = HoinIOT.getInstance(app);
        final boolean[] bound = {false};
        iot.initialize(new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                bound[0] = true;
            }

            @Override
            public void onInitializeFailure() {
            }
        });
        // initialize reports asynchronously, so the broadcast receiver and listeners are only set
        // up once binding has succeeded.
        await(() -> bound[0]);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{HoinIOT.ACTION_CHECKIN, HoinIOT.ACTION_ACCESS, HoinIOT.ACTION_LOGIN_SUCC,
                HoinIOT.ACTION_LOGIN_FAIL, HoinIOT.ACTION_LOGOUT}) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String extra = intent.hasExtra("sn") ? intent.getStringExtra("sn") : intent.getStringExtra("message");
                // Keeps the action minus the application package name and the following dot, plus
                // " " and the sn extra, or else the message extra, when present.
                broadcasts.add(intent.getAction().substring(app.getPackageName().length() + 1) + (extra == null ? "" : " " + extra));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.close();
    }

    private void login() throws InterruptedException {
        // loginByUid returns its code at once; the loginSuccess broadcast arrives later.
        assertEquals(HoinIOT.RETCODE_SUCCESS, iot.loginByUid("13800138000", "secret"));
        await(() -> broadcasts.contains("com.hoin.commcenter.action.loginSuccess"));
    }

    private static StepModel step(int steps) {
        StepModel model = new StepModel();
        // A fixed date puts every step record on the same day.
        model.date = new Date(1714557600000L);
        model.stepCount = steps;
        return model;
    }

    @Test
    public void accountLoginSucceedsOrFailsAsBroadcast() throws Exception {
        // With an empty server address, login fails with the message checked below.
        SPUtils.setStringValue(app, CommCenterService.KEY_SERVER, "");
        iot.loginByUid("13800138000", "secret");
        await(() -> broadcasts.contains("com.hoin.commcenter.action.loginFail no data server set"));
        broadcasts.clear();
        SPUtils.setStringValue(app, CommCenterService.KEY_SERVER, server.address());

        login();
        // Broadcasts arrive in this order: checkin, then access carrying the account's SN, then
        // loginSuccess.
        assertEquals(List.of("com.android.hoin.action.checkin", "com.android.hoin.action.access SN13800138000",
                "com.hoin.commcenter.action.loginSuccess"), broadcasts);
        assertTrue(iot.isConnect());

        iot.logout();
        await(() -> broadcasts.contains("com.android.hoin.action.logout"));
        assertFalse(iot.isConnect());

        // A wrong password gets its own loginFail message.
        iot.loginByUid("13800138000", "wrong");
        await(() -> broadcasts.contains("com.hoin.commcenter.action.loginFail wrong account or password"));
    }

    @Test
    public void queuedRowsAreUploadedOnceAndMarked() throws Exception {
        DataUploader uploader = DataUploader.getInstance(app);
        uploader.addProtocolModel(step(100));
        uploader.addProtocolModel(step(100));
        uploader.addProtocolModel(step(250));
        // Three adds leave two rows: the repeated identical record is not stored twice.
        assertEquals(2, DataSupport.findAll(ProtocolModelItem.class).size());
        // Nothing reaches the server before login.
        assertEquals(0, server.dataPackets.size());

        login();
        uploader.upload();
        // REFRESH_FINISH comes after the upload. Both rows travel in one data packet.
        await(() -> events.contains(EventMessageType.REFRESH_FINISH));
        assertEquals(1, server.dataPackets.size());
        // Every row is now marked uploaded.
        assertEquals(0, DataSupport.where("uploaded=?", "0").find(ProtocolModelItem.class).size());

        // A second upload finds no unsent rows, so the server still counts one packet. The sleep
        // gives any background send time to show up.
        uploader.upload();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(1, server.dataPackets.size());
    }

    @Test
    public void refreshFailsWhenTheServerDoesNotAnswer() throws Exception {
        // The server takes data packets but sends no answer.
        server.answerData = false;
        login();
        // Adding a model after login sends it without an explicit upload call, as the wait for one
        // packet below shows.
        DataUploader.getInstance(app).addProtocolModel(step(100));
        await(() -> server.dataPackets.size() == 1);
        // Advancing the main-looper clock 21 seconds lets the pending timeout fire. The outcome is
        // a single REFRESH_FAIL, and the row stays unsent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(List.of(EventMessageType.REFRESH_FAIL), events);
        assertEquals(1, DataSupport.where("uploaded=?", "0").find(ProtocolModelItem.class).size());
    }

    @Test
    public void offlineNoticeReachesTheListener() throws Exception {
        final List<ReciveMsg> received = new ArrayList<>();
        // The listener is registered before login so the pushed notice is not missed.
        iot.registerDataChangeListener(new ResultListener() {
            @Override
            public void onResultSuccess(List<ReciveMsg> msgs) {
                received.addAll(msgs);
            }

            @Override
            public void onResultFeilad(String reason) {
            }
        });
        login();
        // The server's offline push reaches the listener as an OfflineMsg carrying the same text.
        server.pushOffline("logged in elsewhere");
        await(() -> !received.isEmpty());
        assertEquals("logged in elsewhere", ((OfflineMsg) received.get(0)).content);
    }
}
