/*
 * Drives NetWorkManager's server calls against a VendorServer started for each test from a
 * temporary folder of firmware and weather files. setUp saves the server's URL as the way address
 * and polls until UserHelpDb reads it back, because UserManager reaches the server through that
 * setting; tearDown stops the server. Each call reports through a Reply, whose callback stores the
 * result or ServerError in an AtomicReference. await polls that reference while idling the main
 * looper so posted callbacks run. Most tests start with register, so later calls carry a logged-in
 * user and access key.
 */
package com.lanvano.health.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.lanvofen.usermanage.UserManager;
import com.lanvofen.usermanage.base.BaseResult;
import com.lanvofen.usermanage.db.UserHelpDb;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.sylelin.most.base.BaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pointer.no.nrfota.ota.net.NetUtil;

/** The app's server calls, made as their callers make them, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class NetWorkManagerTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VendorServer server;
    /**
     * All tests share the singleton from getInstance; only the server and its data are new for
     * each test.
     */
    private final NetWorkManager net = NetWorkManager.getInstance();

    /**
     * Waits up to ten seconds, idling the main looper on each pass so callbacks posted to it can
     * run. A null reference means no reply yet, so a missing or null reply fails assertNotNull
     * with "no reply".
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply", ref.get());
        return ref.get();
    }

    /** What a caller's callback got: the reply, or the ServerError. */
    private static class Reply implements RequestCallback<Object> {
        /**
         * Success and failure both land in this one reference, so tests tell them apart with
         * instanceof or casts.
         */
        final AtomicReference<Object> got = new AtomicReference<>();

        @Override
        public void onSuccess(Object result) {
            got.set(result);
        }

        @Override
        public void onFail(ServerError error) {
            got.set(error);
        }

        Object get() throws InterruptedException {
            return await(got);
        }

        /**
         * Use result for calls whose callback gets a BaseResult, and json for calls that deliver a
         * JSON string; the wrong choice throws ClassCastException.
         */
        BaseResult<?> result() throws InterruptedException {
            return (BaseResult<?>) get();
        }

        JSONObject json() throws Exception {
            return new JSONObject((String) get());
        }
    }

    private static void write(File f, String text) throws IOException {
        // Parent folders are created first so nested paths such as firmware/index.json can be
        // written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        File data = tmp.newFolder("vendor");
        // The index lists two S03 builds, 120 and 130, and one build for another product code. A
        // query from S03 at 120 should therefore offer 130, and only s03_130.bin is given a file.
        write(new File(data, "firmware/index.json"), "[{productCode:'S03',version:120,versionStr:'V1.2.0',file:'s03_120.bin'},"
                + "{productCode:'S03',version:130,versionStr:'V1.3.0',file:'s03_130.bin'},"
                + "{productCode:'X1',version:900,versionStr:'V9.0.0',file:'x1.bin'}]");
        write(new File(data, "firmware/s03_130.bin"), "firmware 1.3.0");
        // The two cities have different coordinates, so a request near the first city's lat/lon
        // should get that city's record.
        write(new File(data, "weather.json"), "[{id:1,countryId:1,name:'Shenzhen',provinceName:'Guangdong',lat:22.54,lon:114.05,"
                + "pm25:35,currTemp:27,forecastDate:'2026-05-01 08:00:00',content:[{wth:'Sunny'},{wth:'Cloudy'}]},"
                + "{id:2,countryId:1,name:'Beijing',provinceName:'Beijing',lat:39.9,lon:116.4,"
                + "pm25:80,currTemp:12,forecastDate:'2026-05-01 08:00:00',content:[{wth:'Rain'}]}]");
        server = VendorServer.start(data);
        // the setting a run points at the server: saved before the app's UserManager reads it
        UserHelpDb.INSTANCE.saveWayAddress(server.url());
        // getLastWayAddress answers through a callback that may come later. The loop repeats the
        // read, sleeping and idling the main looper, until it reports the server's URL or ten
        // seconds pass.
        AtomicReference<String> saved = new AtomicReference<>();
        long end = System.currentTimeMillis() + 10_000;
        while (saved.get() == null && System.currentTimeMillis() < end) {
            UserHelpDb.INSTANCE.getLastWayAddress(way -> {
                if (way.equals(server.url())) saved.set(way);
                // The callback is a Kotlin function type, so it must return Unit.
                return kotlin.Unit.INSTANCE;
            });
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(saved.get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static UserManager userManager() {
        // This is the UserManager held by the app's view-model provider, so the test reads the
        // same access key that the network calls store.
        return ((BaseApp) RuntimeEnvironment.getApplication()).getAppViewModelProvider().get(UserManager.class);
    }

    /** Logs the phone's user in as App does, registering it when unknown; gives its userId. */
    private String register() throws Exception {
        Reply login = new Reply();
        net.apiLogin(login);
        BaseResult<?> result = login.result();
        // A nonzero login code means the phone is unknown, so it registers instead; either path
        // must end with code 0.
        if (result.getCode() != 0) {
            Reply reg = new Reply();
            net.apiRegistered(reg);
            result = reg.result();
        }
        assertEquals(Integer.valueOf(0), result.getCode());
        // The data is read as a generic map, so userId is taken as a Number and converted through
        // intValue, which works whether it was parsed as an integer or a double.
        return String.valueOf(((Number) ((Map<?, ?>) result.getData()).get("userId")).intValue());
    }

    private JSONObject userInfo() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("curSn", "sn-1");
        map.put("appPackName", RuntimeEnvironment.getApplication().getPackageName());
        Reply info = new Reply();
        net.getUserInfo(map, info);
        JSONObject reply = info.json();
        // retCode in these replies is a string, so it is compared with "0", not 0.
        assertEquals("0", reply.optString("retCode"));
        return reply.getJSONObject("data");
    }

    @Test
    public void anUnknownPhoneIsRegisteredAndThenLogsIn() throws Exception {
        Reply login = new Reply();
        net.apiLogin(login);
        // Before registration the server does not know the phone, so the first login gets a
        // nonzero code.
        assertNotEquals(Integer.valueOf(0), login.result().getCode());

        Reply reg = new Reply();
        net.apiRegistered(reg);
        assertEquals(Integer.valueOf(0), reg.result().getCode());

        Reply again = new Reply();
        net.apiLogin(again);
        assertEquals(Integer.valueOf(0), again.result().getCode());
        // A successful login hands its accessKey to UserManager, which is the key the later calls
        // send.
        assertEquals(((Map<?, ?>) again.result().getData()).get("accessKey"), userManager().onGatUserAccessKey());
    }

    @Test
    public void theProfileIsReloaded() throws Exception {
        String userId = register();
        JSONObject data = userInfo();
        assertEquals(userId, data.getString("userId"));
        assertEquals("", data.getString("email"));
        // The height must be a three-digit text from 160 to 189.
        assertTrue(data.getString("height").matches("1[6-8][0-9]"));
        assertEquals(0, new JSONArray(data.optString("deviceList")).length());
    }

    @Test
    public void aBandIsBoundAndUnbound() throws Exception {
        String userId = register();
        Reply bind = new Reply();
        net.bindDevice(userId, "AA:BB:CC:DD:EE:01", "SECTOR S-03", "S03", bind);
        JSONObject bound = bind.json();
        assertEquals("0", bound.optString("retCode"));
        // The bind reply's data is a JSON array in string form. The first entry's androidonlymark
        // holds the bound MAC, and its sn must match the profile's device list.
        JSONObject band = new JSONArray(bound.optString("data")).getJSONObject(0);
        assertEquals("AA:BB:CC:DD:EE:01", band.getString("androidonlymark"));
        assertEquals(band.getString("sn"), new JSONArray(userInfo().optString("deviceList")).getJSONObject(0).getString("sn"));

        Reply unbind = new Reply();
        // Unbinding by the sn the server assigned leaves the profile's device list empty.
        net.unbindDevice(userId, band.getString("sn"), unbind);
        assertEquals("0", unbind.json().optString("retCode"));
        assertEquals(0, new JSONArray(userInfo().optString("deviceList")).length());
    }

    @Test
    public void newerFirmwareIsFoundAndDownloaded() throws Exception {
        register();
        Reply query = new Reply();
        net.queryNewVersion("S03", "com.lanvofen.sector.s03", "120", "AA:BB:CC:DD:EE:01", "15", query);
        BaseResult<?> result = query.result();
        assertEquals(Integer.valueOf(0), result.getCode());
        // getData comes back as a generic deserialized structure, so it is turned back into JSON
        // text with Gson before fields are read.
        JSONObject newest = new JSONArray(new Gson().toJson(result.getData())).getJSONObject(0);
        // Reporting 120 for S03 must return the 130 build, not the other product's higher version.
        assertEquals(130, newest.optInt("version"));
        assertEquals("V1.3.0", newest.optString("versionStr"));

        AtomicReference<String> file = new AtomicReference<>();
        // The download uses the fileUrl from the reply. The callback records the status code and
        // body text, or the failure, so await can compare one string.
        NetUtil.downLoadFirmware(newest.optString("fileUrl"), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                file.set("failed: " + e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                file.set(response.code() + " " + response.body().string());
            }
        });
        assertEquals("200 firmware 1.3.0", await(file));
    }

    @Test
    public void theWeatherOfTheNearestCityComesBack() throws Exception {
        register();
        Reply weather = new Reply();
        // These coordinates are closest to the first city in weather.json, so its name,
        // temperature 27 and two content entries come back.
        net.getWeather("22.60", "114.10", "com.lanvofen.sector.s03imei", weather);
        BaseResult<?> result = weather.result();
        assertEquals(Integer.valueOf(0), result.getCode());
        JSONObject data = new JSONArray(new Gson().toJson(result.getData())).getJSONObject(0).getJSONObject("data");
        assertEquals("Shenzhen", data.getString("cityName"));
        assertEquals(27, data.optInt("currTemp"));
        assertEquals(2, new JSONArray(data.optString("content")).length());
    }

    @Test
    public void codesPasswordAndProfileAreChecked() throws Exception {
        String userId = register();
        Reply send = new Reply();
        net.getVerifyingCode(false, "13800138000", "1", send);
        assertEquals("0", send.json().optString("retCode"));
        // sentCode reads the code the server generated for that number, which a phone would
        // receive by text message.
        String code = server.sentCode("13800138000");

        // a wrong code reaches the caller as a reply it shows
        Reply wrong = new Reply();
        // Chooses a six-digit code that is sure to differ from the one sent.
        net.compareVerifyCode("13800138000", "1", code.equals("000000") ? "111111" : "000000", wrong);
        assertNotEquals("0", wrong.json().optString("retCode"));
        Reply right = new Reply();
        net.compareVerifyCode("13800138000", "1", code, right);
        assertEquals("0", right.json().optString("retCode"));
        assertNotNull(right.json().getString("message"));

        HashMap<String, String> pwd = new HashMap<>();
        pwd.put("userId", userId);
        // The first change, with an empty old password and type 2, succeeds. Repeating the same
        // request fails with the message below, because the password is now secret1.
        pwd.put("oldPassword", "");
        pwd.put("newPassword", "secret1");
        pwd.put("type", "2");
        Reply changed = new Reply();
        net.updatePassword(pwd, changed);
        assertEquals("0", changed.json().optString("retCode"));
        Reply stale = new Reply();
        net.updatePassword(pwd, stale);
        assertEquals("the old password is wrong", stale.json().optString("message"));

        File photo = tmp.newFile("head.jpg");
        write(photo, "jpeg bytes");
        Reply upload = new Reply();
        net.upload("p_appPic", photo.getPath(), userId, upload);
        // The upload reply's url points into the server, and the profile update below stores it as
        // photoId.
        String url = upload.json().optString("url");
        assertTrue(url.startsWith(server.url()));

        HashMap<String, String> profile = new HashMap<>();
        profile.put("userId", userId);
        profile.put("nickName", "Ann");
        profile.put("photoId", url);
        Reply update = new Reply();
        net.update(profile, update);
        assertEquals("0", update.json().optString("retCode"));
        JSONObject data = userInfo();
        // Reloading the profile shows that the update persisted both the nickname and the photo
        // URL.
        assertEquals("Ann", data.getString("nickName"));
        assertEquals(url, data.getString("photoId"));
    }

    @Test
    public void anExpiredKeyIsRefreshedOnceAndTheRequestRepeated() throws Exception {
        register();
        String expired = userManager().onGatUserAccessKey();
        // After the server expires the keys, the weather call first gets an expired-key answer. It
        // must still end with code 0 after exactly one refresh, and UserManager must now hold a
        // new key.
        server.expireAccessKeys();

        Reply weather = new Reply();
        net.getWeather("39.9", "116.4", "sign", weather);
        assertEquals(Integer.valueOf(0), weather.result().getCode());
        assertEquals(1, server.refreshCount());
        assertNotEquals(expired, userManager().onGatUserAccessKey());
    }

    @Test
    public void aServerThatDoesNotAnswerReachesOnFail() throws Exception {
        String userId = register();
        // With the server stopped, each call must end in onFail with a ServerError rather than
        // never calling back. A missing callback would make await fail after ten seconds.
        server.stop();

        Reply login = new Reply();
        net.apiLogin(login);
        assertTrue(login.get() instanceof ServerError);
        Reply unbind = new Reply();
        net.unbindDevice(userId, "1", unbind);
        assertTrue(unbind.get() instanceof ServerError);
    }
}
