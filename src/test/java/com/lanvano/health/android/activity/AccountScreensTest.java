/*
 * Drives the account screens end to end under Robolectric, against the HostedApp's vendor server
 * and a FakeBand connected through BraceletManager. setUp waits until the app holds an access key,
 * fills the process-wide UserBean with the server's user id and fixed body figures, then connects
 * the band; tearDown clears that user. Each test clicks through activities, then uses await to
 * pump the main looper until an asynchronous result lands. Results are read back from the server
 * through reply and profile, from saved settings and preferences, from toasts, and through
 * personInfo from the frames the band received.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.github.barteksc.pdfviewer.ShadowPdfProcessor;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.network.VendorServer;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DesUtil;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.sector.s03.App;
import com.lanvofen.sector.s03.HomeActivity;
import com.lanvofen.sector.s03.HostedApp;
import com.lanvofen.sector.s03.R;
import com.lanvofen.usermanage.UserManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.sylelin.most.base.BaseApp;
import com.weigan.loopview.LoopView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The account screens against the vendor server replacement (and the band stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class AccountScreensTest {
    /**
     * A fresh folder for each test, holding the picked avatar files; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The server the app talks to; tests seed its accounts, read the codes it sent and its refresh
     * count, or stop it.
     */
    private VendorServer server;
    /**
     * The band the app connects to in setUp; its written list collects the frames the app sent it,
     * which personInfo reads.
     */
    private FakeBand band;

    /**
     * Each round checks the 10 000 ms deadline, idles the main looper so posted callbacks and UI
     * work run, then sleeps 20 ms, so a condition that never holds fails "timed out" after roughly
     * 500 rounds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The answer to a call of the app's NetWorkManager: its result, or the ServerError. */
    public static <T> T reply(java.util.function.Consumer<RequestCallback<Object>> call) throws InterruptedException {
        // Both callbacks store into one reference and the wait ends once it is non-null, so a
        // success with a null result never ends the wait and times out. The cast is unchecked: the
        // caller's target type decides, and a ServerError assigned to a String fails there with
        // ClassCastException.
        AtomicReference<Object> got = new AtomicReference<>();
        call.accept(new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                got.set(result);
            }

            @Override
            public void onFail(ServerError error) {
                got.set(error);
            }
        });
        await(() -> got.get() != null);
        @SuppressWarnings("unchecked") T t = (T) got.get();
        return t;
    }

    /**
     * The order matters: the user id comes from the server profile, which needs the access key the
     * app obtained, and the band is installed before BraceletManager connects to its address.
     */
    @Before
    public void setUp() throws Exception {
        server = HostedApp.vendor;
        // the phone's user, as App logged it in (registering it when unknown)
        UserManager users = ((BaseApp) RuntimeEnvironment.getApplication()).getAppViewModelProvider().get(UserManager.class);
        await(() -> !users.onGatUserAccessKey().isEmpty());
        UserBean user = UserBean.getInstance();
        user.userid = profile().getString("userId");
        // Fixed figures that later checks expect, e.g. 170 cm and 70 kg shown as 5.58 ft and
        // 154.32 lb, and 65, 170 and 70 in the band's frame.
        user.birthday = "1990-05-20";
        user.height = "170";
        user.weight = "70";
        user.stepLen = "65";

        band = new FakeBand("C0:11:22:33:44:55", "SECTOR S-03");
        band.install(RuntimeEnvironment.getApplication());
        BraceletManager.getManager().connect(band.address);
        // Runs what the connect posted to the main looper before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // the user is a process-wide singleton: the next test class starts without this one's user
        UserBean.getInstance().destory();
    }

    /**
     * Asks the server, through the app's own NetWorkManager, for the current user's profile and
     * returns its data object; a ServerError reply fails at the cast to String.
     */
    private JSONObject profile() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("curSn", "1");
        String info = reply(cb -> NetWorkManager.getInstance().getUserInfo(map, cb));
        return new JSONObject(info).getJSONObject("data");
    }

    /** The payload of the last person info frame (0x00) the band got. */
    private byte[] personInfo() {
        // Scans a copy of the written list, so frames added during the scan can't disturb it, and
        // keeps the last frame whose first byte is 0x9E, fourth byte 0x00 and length 12. Bytes 6
        // to 10 are returned, five in all; the tests expect 0, age, step length, height and
        // weight, where 170 doesn't fit a signed byte and is compared as -86.
        byte[] last = null;
        for (byte[] w : new ArrayList<>(band.written)) {
            if ((w[0] & 0xff) == 0x9E && w[3] == 0x00 && w.length == 12) last = w;
        }
        assertTrue("no person info", last != null);
        return java.util.Arrays.copyOfRange(last, 6, 11);
    }

    /**
     * The dialog the last click opened; the tests find its fields by id and press its OK button.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void profileIsChangedKeptSentAndGivenToTheBand() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The stored 1990-05-20 is shown as day/month/year.
        assertEquals("20/05/1990", ((TextView) account.findViewById(R.id.tv_age)).getText().toString());
        account.findViewById(R.id.nick_name_rl).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_msg_ed)).setText("Ann");
        dialog().findViewById(R.id.dialog_ok_btn).performClick();
        // The change lands asynchronously, so the wait comes first; then the nickname is checked
        // on the server, in the saved last login and in the band frame, while the saved temp data
        // keeps the step length.
        await(() -> "Ann".equals(UserBean.getInstance().userName));
        assertEquals("Ann", profile().getString("nickName"));
        assertEquals("Ann", ((UserBean) Settings.bracelet().getObject("key_last_login_lin_info")).userName);
        assertEquals("65", new JSONObject(SPUtils.getStringValue(account, "user_temp_data")).getString("stepLen"));
        // The expected age byte uses the app's own DateUtils, so it follows the current date.
        int age = com.lanvano.health.android.utils.DateUtils.getAge(com.lanvano.health.android.utils.DateUtils.parseYMDToDate("1990-05-20"));
        assertArrayEquals(new byte[]{0, (byte) age, 65, (byte) 170, 70}, personInfo());

        // imperial units: shown in ft and lb, kept and sent in cm and kg
        Settings.bracelet().putInt("key_gy_zhi_switch", 1);
        // A new screen is built after the unit switch is set; 170 cm shows as 5.58, matching 170 /
        // 30.48 ≈ 5.577, and 70 kg as 154.32.
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("5.58", ((TextView) account.findViewById(R.id.tv_height)).getText().toString());
        assertEquals("154.32", ((TextView) account.findViewById(R.id.tv_weight)).getText().toString());
        account.findViewById(R.id.weight_rl).performClick();
        ((LoopView) dialog().findViewById(R.id.loopView)).setCurrentPosition(80 - 30);
        dialog().findViewById(R.id.dialog_ok_btn).performClick();
        await(() -> "80".equals(UserBean.getInstance().weight));
        assertEquals("176.37", ((TextView) account.findViewById(R.id.tv_weight)).getText().toString());
        assertEquals("80", profile().getString("weight"));
        assertArrayEquals(new byte[]{0, (byte) age, 65, (byte) 170, 80}, personInfo());

        // a new avatar: picked, compressed, uploaded, kept
        File picked = tmp.newFile("head.png");
        // A real PNG from the app's resources, so the compress step has an image to decode.
        Files.copy(Paths.get("src/main/res/mipmap/default_avatar.png"), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        account.findViewById(R.id.device_head_iv).performClick();
        // The click starts a picker for a result; the test answers that same intent with the path
        // list under select_result.
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>(List.of(picked.getPath()));
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        await(() -> UserBean.getInstance().photoUrl != null);
        // The photo URL must point under the server's upload path, and the profile's photoId must
        // equal it.
        assertTrue(UserBean.getInstance().photoUrl.startsWith(server.url() + "/upload/"));
        assertEquals(UserBean.getInstance().photoUrl, profile().getString("photoId"));

        // the first-time form: three steps, sent at once; the avatar stays
        CompleteMaterialActivity form = Robolectric.buildActivity(CompleteMaterialActivity.class).setup().get();
        fillForm(form);
        await(form::isFinishing);
        assertEquals("1991-02-03", profile().getString("birthday"));
        assertEquals("Bo", UserBean.getInstance().userName);
        assertEquals(profile().getString("photoId"), UserBean.getInstance().photoUrl);
    }

    /** The first-time form's three steps: nickname Bo, birthday 1991-02-03, then sent. */
    private static void fillForm(CompleteMaterialActivity form) {
        ((EditText) form.findViewById(R.id.nick_name_et)).setText("Bo");
        // The first step takes the nickname.
        form.findViewById(R.id.next_btn).performClick();
        ((TextView) form.findViewById(R.id.birthday_tv)).setText("1991-02-03");
        // The birthday is set straight into the view's text; the third press sends the form.
        form.findViewById(R.id.next_btn).performClick();
        form.findViewById(R.id.next_btn).performClick();
    }

    @Test
    public void aServerThatDoesNotAnswerIsToldAndTheProfileKept() throws Exception {
        // Both screens are built before the server stops, so their own setup still gets answers.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        CompleteMaterialActivity form = Robolectric.buildActivity(CompleteMaterialActivity.class).setup().get();
        server.stop();
        // a changed weight goes back on the screen and on the band
        account.findViewById(R.id.weight_rl).performClick();
        ((LoopView) dialog().findViewById(R.id.loopView)).setCurrentPosition(80 - 30);
        dialog().findViewById(R.id.dialog_ok_btn).performClick();
        // After the failed update the screen shows 70 again, and index 4 of the payload, the
        // weight byte, must still be 70 rather than 80.
        await(() -> account.getString(R.string.update_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("70", ((TextView) account.findViewById(R.id.tv_weight)).getText().toString());
        assertEquals(70, personInfo()[4]);

        // the first-time form: the picture's upload, then the submit
        File picked = tmp.newFile("head.png");
        Files.copy(Paths.get("src/main/res/mipmap/default_avatar.png"), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        form.findViewById(R.id.user_head_iv).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(picked.getPath()))));
        // A failed upload shows send_fail, and the latest dialog must no longer be showing.
        await(() -> form.getString(R.string.send_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        fillForm(form);
        await(() -> form.getString(R.string.update_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open when its submit fails.
        assertFalse(form.isFinishing());

        // a password reset: the code's check gets no answer either
        ShadowToast.reset();
        Activity reset = Robolectric.buildActivity(RegisterOrForgetActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.edit_et)).setText("ann@example.com");
        ((EditText) reset.findViewById(R.id.verifycode_edt)).setText("123456");
        ((EditText) reset.findViewById(R.id.password_et)).setText("secret1");
        reset.findViewById(R.id.submit_btn).performClick();
        await(() -> reset.getString(R.string.update_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anExpiredKeyIsRefreshedOnceOnAProfileReload() throws Exception {
        // The await ends once the reload has replaced the setUp birthday; exactly one key refresh
        // must have happened, and the bean's birthday must match the server's.
        UserBean.getInstance().sn = "1";
        server.expireAccessKeys();
        App.getAPP().getUserDetailInfo();
        // the server's profile replaces the one set up here
        await(() -> !"1990-05-20".equals(UserBean.getInstance().birthday));
        assertEquals(1, server.refreshCount());
        assertEquals(profile().getString("birthday"), UserBean.getInstance().birthday);
    }

    /** Types the account, asks for a code and types the code the server sent. */
    private void askCode(Activity screen, String account) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.edit_et)).setText(account);
        screen.findViewById(R.id.tv_vercode).performClick();
        // sentCode stays null until the code request reaches the server.
        await(() -> server.sentCode(account) != null);
        ((EditText) screen.findViewById(R.id.verifycode_edt)).setText(server.sentCode(account));
    }

    @Test
    public void registeringFillsTheLoginScreen() throws Exception {
        // The registration screen is started for a result; the test builds it from that intent and
        // hands its result code and data back to the login, which must fill in both the account
        // and the password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regist_tv).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity register = Robolectric.buildActivity(RegisterOrForgetActivity.class, request).setup().get();
        askCode(register, "ann@example.com");
        ((EditText) register.findViewById(R.id.password_et)).setText("secret1");
        register.findViewById(R.id.submit_btn).performClick();
        await(register::isFinishing);
        assertEquals("secret1", server.accounts.get("ann@example.com"));
        shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("ann@example.com", ((EditText) login.findViewById(R.id.account_et)).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.password_et)).getText().toString());
    }

    @Test
    public void thePhoneIsVerifiedAndANewNumberBound() throws Exception {
        // With a stored number, both the bind screen and the verify screen show it masked, keeping
        // the first three and last four digits.
        UserBean.getInstance().mobileNo = "13800138000";
        Activity bind = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        assertEquals("138****8000", ((TextView) bind.findViewById(R.id.tv_phone_number)).getText().toString());
        bind.findViewById(R.id.account_bind_layoutrl_0).performClick();
        Activity verify = Robolectric.buildActivity(VerifyPhoneNumberActivity.class,
                shadowOf(bind).getNextStartedActivity()).setup().get();
        assertEquals("138****8000", ((EditText) verify.findViewById(R.id.edit_et)).getText().toString());
        askCode(verify, "13800138000");
        verify.findViewById(R.id.submit_btn).performClick();
        // Success shows as the next screen being started; peek leaves that intent for
        // getNextStartedActivity below.
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);

        Activity phone = Robolectric.buildActivity(BindPhoneNumberActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        // The new number gets its own code; after submit the bind screen finishes and both the
        // user bean and the server profile hold the new number.
        askCode(phone, "13911112222");
        phone.findViewById(R.id.submit_btn).performClick();
        await(phone::isFinishing);
        assertEquals("13911112222", UserBean.getInstance().mobileNo);
        assertEquals("13911112222", profile().getString("mobileNo"));
    }

    @Test
    public void verificationRefusesAnotherNumberOrAWrongCode() throws Exception {
        // no phone number and no e-mail: the screens open
        Robolectric.buildActivity(AccountBindActivity.class).setup();
        Robolectric.buildActivity(VerifyPhoneNumberActivity.class).setup();

        UserBean.getInstance().email = "ann@example.com";
        // With only an e-mail stored, the local part is masked with four asterisks.
        Activity verify = Robolectric.buildActivity(VerifyPhoneNumberActivity.class).setup().get();
        assertEquals("****@example.com", ((EditText) verify.findViewById(R.id.edit_et)).getText().toString());
        ((EditText) verify.findViewById(R.id.edit_et)).setText("bob@example.com");
        // An account different from the stored one is refused with compare_phone_number, and the
        // toast is checked right away, without an await.
        verify.findViewById(R.id.submit_btn).performClick();
        assertEquals(verify.getString(R.string.compare_phone_number), ShadowToast.getTextOfLatestToast());

        askCode(verify, "ann@example.com");
        ((EditText) verify.findViewById(R.id.verifycode_edt)).setText(server.sentCode("ann@example.com").equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.submit_btn).performClick();
        await(() -> verify.getString(R.string.verifycode_error).equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code no next screen may have been started.
        assertEquals(null, shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void unitConversionsAndTheEmailCheck() {
        assertEquals("5.58", ContextUtil.cmToFT(170));
        assertEquals("154.32", ContextUtil.kgToLB(70));
        // each height and weight the pickers offer comes back unchanged from its ft or lb text
        for (int cm = 100; cm <= 240; cm++) {
            // Each round trip goes through the two-decimal text, e.g. 170 cm to "5.58" ft and back
            // to "170".
            assertEquals(String.valueOf(cm), ContextUtil.ftToCM(ContextUtil.toFloat(ContextUtil.cmToFT(cm))));
        }
        for (int kg = 30; kg <= 200; kg++) {
            assertEquals(String.valueOf(kg), ContextUtil.lbToKG(ContextUtil.toFloat(ContextUtil.kgToLB(kg))));
        }
        // Spaces around the address, a dot and a plus in the local part, and subdomains are
        // accepted; null, empty, a phone number, a domain without a dot, a double @ and an inner
        // space are refused.
        assertTrue(com.lanvano.health.android.utils.ValidationUtils.isEmail(" ann.lee+s03@mail.example.com "));
        for (String no : new String[]{null, "", "13800138000", "ann@example", "ann@@example.com", "ann example@x.com"}) {
            assertTrue(no, !com.lanvano.health.android.utils.ValidationUtils.isEmail(no));
        }
    }

    @Test
    public void loginReachesTheDataServerAndOpensHome() throws Exception {
        server.accounts.put("13800138000", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_et)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password_et)).setText("wrong1");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password for the seeded account must end in exactly this toast text.
        await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.password_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // the comm center logs in, App loads the user's profile, the home screen opens
        await(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After login the user's sn is the account prefixed with SN.
        assertEquals("SN13800138000", UserBean.getInstance().sn);

        // the password is kept ciphered, as the account is
        assertEquals("secret1", DesUtil.decrypt(SPUtils.getStringValue(login, "pwd"), DesUtil.DES_KEY));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800138000", ((EditText) again.findViewById(R.id.account_et)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.password_et)).getText().toString());
    }

    @Test
    public void aChangedPasswordLogsInAgain() throws Exception {
        // The number is first bound to the user on the server, then seeded as an account, and the
        // ciphered account and password are stored for the update screen and the login it starts.
        HashMap<String, String> phone = new HashMap<>();
        phone.put("userId", UserBean.getInstance().userid);
        phone.put("mobileNo", "13800138000");
        reply(cb -> NetWorkManager.getInstance().update(phone, cb));
        server.accounts.put("13800138000", "secret1");
        // as the login screen kept them
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.setStringValue(app, "account", DesUtil.encrypt("13800138000", DesUtil.DES_KEY));
        SPUtils.setStringValue(app, "pwd", DesUtil.encrypt("secret1", DesUtil.DES_KEY));

        Activity update = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        ((EditText) update.findViewById(R.id.et_ysmm)).setText("secret1");
        ((EditText) update.findViewById(R.id.et_xmm)).setText("secret2");
        update.findViewById(R.id.submit_btn).performClick();
        // A started activity marks success; then the server and the stored pwd both hold the new
        // password, and the login built from that intent logs in with its stored fields and
        // nothing typed.
        await(() -> shadowOf(update).peekNextStartedActivity() != null);
        assertEquals("secret2", server.accounts.get("13800138000"));
        assertEquals("secret2", DesUtil.decrypt(SPUtils.getStringValue(app, "pwd"), DesUtil.DES_KEY));

        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(update).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        await(login::isFinishing);
    }

    @Test
    public void myPageOpensTheProfileSettingsFeedbackAndManual() throws Exception {
        UserBean.getInstance().userName = "Ann";
        // The idle runs the home screen's posted work before the click.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.head_iv).performClick();
        Intent open;
        // The click may start other activities first, so intents are drained until MyActivity's
        // appears; a null intent here ends in NullPointerException.
        do {
            open = shadowOf(home.get()).getNextStartedActivity();
        } while (!MyActivity.class.getName().equals(open.getComponent().getClassName()));
        // the home tabs listen to the band manager and the event bus, which outlive this test
        home.pause().stop().destroy();
        Activity my = Robolectric.buildActivity(MyActivity.class, open).setup().get();
        assertEquals("Ann", ((TextView) my.findViewById(R.id.tv_nick_name1)).getText().toString());
        // The expected label is account_value formatted with the user id.
        assertEquals(my.getString(R.string.account_value, UserBean.getInstance().userid),
                ((TextView) my.findViewById(R.id.tv_phoneid)).getText().toString());
        my.findViewById(R.id.my_device_rl).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

        my.findViewById(R.id.settings_rl).performClick();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.account_bind_rl).performClick();
        assertEquals(AccountBindActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.update_pwd_rl).performClick();
        assertEquals(UpdatePwdActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        my.findViewById(R.id.feedback_rl).performClick();
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("The strap is loose");
        feedback.findViewById(R.id.submit_btn).performClick();
        // The feedback screen wraps the mail intent under EXTRA_INTENT, which must carry
        // ACTION_SENDTO and the typed text.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("The strap is loose", mail.getStringExtra(Intent.EXTRA_TEXT));

        // the manual that ships in assets: its first page is shown
        my.findViewById(R.id.Manual_rl).performClick();
        // ShadowPdfProcessor records the page indexes it rendered; only page 0 is expected.
        Robolectric.buildActivity(ManualActivity.class, shadowOf(my).getNextStartedActivity()).setup();
        assertEquals(List.of(0), ShadowPdfProcessor.rendered);
    }
}
