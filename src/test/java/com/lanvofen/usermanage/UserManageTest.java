/*
 * Two Robolectric tests of the user-management library: one saves a gateway address with
 * UserHelpDb and waits until getLastWayAddress hands that value back through its Kotlin callback;
 * the other feeds GsonConverter canned HTTP replies and checks that the data, code and message
 * reach the BaseResult, including a failure code.
 */
package com.lanvofen.usermanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.lanvofen.usermanage.base.BaseResult;
import com.lanvofen.usermanage.converter.GsonConverter;
import com.lanvofen.usermanage.db.UserHelpDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class UserManageTest {

    @Test
    public void savedGatewayAddressComesBackThroughTheCallback() throws Exception {
        UserHelpDb.INSTANCE.saveWayAddress("http://127.0.0.1:8080");
        AtomicReference<String> got = new AtomicReference<>();
        // Reads are retried for at most ten seconds; if none returns the value, got stays null and
        // the assertion fails.
        long end = System.currentTimeMillis() + 10_000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            // a read can run before the write lands, and the store keeps what earlier tests saved
            UserHelpDb.INSTANCE.getLastWayAddress(value -> {
                // Only the value saved here ends the wait; an older address from an earlier test
                // is ignored.
                if (value.equals("http://127.0.0.1:8080")) got.set(value);
                return kotlin.Unit.INSTANCE;
            });
            // Up to 20 rounds of 20 ms per read, idling the main looper each round so a callback
            // posted there can run.
            for (int i = 0; i < 20 && got.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("http://127.0.0.1:8080", got.get());
    }

    private static Response reply(String json) {
        // OkHttp's Response.Builder needs a request, protocol, code and message before build();
        // the reply is a 200 with a JSON body.
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/service/user/login").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(json, MediaType.get("application/json")))
                .build();
    }

    @Test
    public void converterParsesSuccessAndKeepsTheErrorCode() {
        GsonConverter converter = new GsonConverter(0, "code", "message");
        // The anonymous TypeToken subclass keeps the generic type BaseResult<String> for the
        // converter.
        Type type = new TypeToken<BaseResult<String>>() {}.getType();

        BaseResult<String> ok = converter.onConvert(type,
                reply("{\"data\":\"k1\",\"code\":0,\"success\":true,\"message\":\"\",\"timestamp\":5}"));
        assertEquals("k1", ok.getData());
        assertEquals(Integer.valueOf(0), ok.getCode());

        // a code other than 0 still reaches the caller, which decides on it (App registers on an unknown user)
        BaseResult<String> unknown = converter.onConvert(type,
                reply("{\"data\":null,\"code\":10003,\"success\":false,\"message\":\"no user\",\"timestamp\":6}"));
        assertEquals(Integer.valueOf(10003), unknown.getCode());
        assertEquals("no user", unknown.getMessage());
    }
}
