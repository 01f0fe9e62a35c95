/*
 * Runs each request's makeRequest on a cached thread pool and turns the response into either a
 * UTF-8 body or a ServerError. It then posts exactly one callback call to the main looper. The
 * HttpClient is a lazily made process-wide instance behind a pooling connection manager, so
 * concurrent requests can share it.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;

import com.s1.lib.request.BaseRequest;
import com.s1.lib.request.BaseResponse;
import com.s1.lib.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Runs requests off the main thread on one shared HttpClient and hands each reply to its callback
 * on the main thread.
 */
public class RequestExecutor {
    private static HttpClient sHttpClient;
    /**
     * A cached pool reuses idle threads and starts new ones as needed, so requests don't queue
     * behind each other.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /** A client that requests on several threads can share. */
    public static synchronized HttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        }
        return sHttpClient;
    }

    /**
     * An HTTP 200 reply reaches onSuccess as its body text; no answer, a timeout or another status
     * reaches onFail.
     */
    public static void execute(final BaseRequest request, final RequestCallback<Object> callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                ServerError error;
                BaseResponse response = request.makeRequest();
                // Example: a timeout gives ServerError(-1, "timeout"); any other exception gives
                // -1 with the exception's text.
                if (response.isException || response.isTimeout) {
                    error = new ServerError(-1, response.isTimeout ? "timeout" : String.valueOf(response.exception));
                } else {
                    // A 404 gives ServerError(404, url), yet the body is still read below and then
                    // dropped; the read also closes the stream.
                    error = response.mResponseCode == 200 ? null : new ServerError(response.mResponseCode, response.mUrl);
                    try {
                        byte[] data = Utils.toByteArray(response.mResponseStream);
                        if (error == null) {
                            body = new String(data, StandardCharsets.UTF_8);
                        }
                    } catch (Exception e) {
                        // A read failure, even on a 200, replaces any earlier error with -1 and
                        // the exception text.
                        error = new ServerError(-1, e.toString());
                    }
                }
                // Final copies let the posted Runnable capture the outcome.
                final String result = body;
                final ServerError fail = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (fail != null) {
                            callback.onFail(fail);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }
}
