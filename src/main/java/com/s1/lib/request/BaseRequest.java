/*
 * Runs one HTTP request through an Apache HttpClient, with optional retries and a timeout that
 * aborts the request from a shared background thread. Subclasses supply the request object, URL,
 * retry policy and timeout. makeRequest may run only once per instance. Each attempt resets the
 * shared fields, arms the timeout in onBeforeExecute, executes, and then copies the fields into a
 * BaseResponse. The timeout runnable and the response capture in execute both lock the instance,
 * so an abort cannot interleave with reading the response.
 */
package com.s1.lib.request;

import android.net.Proxy;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;

public abstract class BaseRequest {

    private static final String TAG = "BaseRequest";

    /**
     * Thirty seconds, in milliseconds, as used by postDelayed.
     */
    private static final long TIMEOUT_DEFAULT = 30 * 1000;

    /**
     * Set on the first call to makeRequest; a second call throws, even if the first one failed.
     */
    private boolean mRequestIsMade;
    private HttpUriRequest mRequest;
    private int mResponseCode;
    private InputStream mResponseStream;
    /**
     * Written by the timeout runnable on the handler thread and read under the same instance lock
     * in execute.
     */
    private boolean mIsTimeout;
    private long mContentLength;
    private String mContentType;
    private Header[] mAllHeaders;
    
    public BaseResponse makeRequest() {
        return makeRequest(RequestExecutor.getHttpClient());
    }

    public BaseResponse makeRequest(HttpClient httpClient) {
        if (mRequestIsMade) {
            throw new IllegalStateException("Request can only be made once.");
        }
        mRequestIsMade = true;
        BaseResponse response = null;

        RetryInterface retryInterface = getRetryInterface();
        boolean exceptionThrown = false;
        Exception exception = null;

        // Each retry counted by the interface adds one attempt. For example, retryTimes() of 2
        // allows up to three attempts: the loop decrements 2 to 1, then to 0, then to -1 and
        // stops. A negative count or a missing interface gives exactly one attempt.
        int retries = retryInterface == null ? 0 : retryInterface.retryTimes();
        int retryTime = retries < 0 ? 0 : retries;

        boolean retry = true;
        do {
            // Reset per attempt so a timeout, an exception or a response from an earlier try is
            // not reported again; the earlier try's stream is closed to free its connection.
            mIsTimeout = false;
            exceptionThrown = false;
            exception = null;
            if (mResponseStream != null) {
                try {
                    mResponseStream.close();
                } catch (IOException e) {
                }
            }
            mResponseCode = 0;
            mResponseStream = null;
            mContentLength = 0;
            mContentType = null;
            mAllHeaders = null;
            // A fresh request is obtained on every attempt, so a request aborted by the timeout is
            // never sent again.
            mRequest = getInnerRequest();
            if (mRequest == null) {
                throw new IllegalArgumentException("getInnerRequest() returned null.");
            }
            try {
                onBeforeExecute(httpClient, mRequest);
                execute(httpClient, mRequest);
            } catch (Exception e) {
                if (RequestConfiguration.DEBUG_VERSION) {
                    e.printStackTrace();
                }
                // The attempt's timeout must not fire on the next attempt.
                sTimeoutHandler.removeCallbacks(mTimeoutRunnable);
                exceptionThrown = true;
                exception = e;
            }
            // A response is built even when an exception occurred, so callers and needRetry see
            // failures as isException and timeouts as isTimeout. Only the last attempt's response
            // is returned, and its stream is left open for the caller.
            response = new BaseResponse();
            response.isTimeout = mIsTimeout;
            response.mResponseCode = mResponseCode;
            response.mResponseStream = mResponseStream;
            response.isException = exceptionThrown;
            response.contentLength = mContentLength;
            response.contentType = mContentType;
            response.exception = exception;
            response.mUrl = getFinalUrl();
            response.mAllHeaders = mAllHeaders;
            retry =  retryInterface == null ? false : retryInterface.needRetry(response);
        } while (retry && (--retryTime >= 0));
        
        return response;
    }

    /**
     * Do NOT catch any exception, the caller will handle.
     *
     * @param httpClient
     * @throws ClientProtocolException
     * @throws IOException
     */
    private void execute(HttpClient httpClient, HttpUriRequest httpUriRequest) throws ClientProtocolException, IOException {
        // Logs the request headers and, for POSTs, the body, only in debug builds.
        if (RequestConfiguration.DEBUG_VERSION) {
            StringBuilder builder = new StringBuilder();
            Header[] headers = httpUriRequest.getAllHeaders();
            if (headers != null) {
                for (Header header : headers) {
                    if (header != null) {
                        builder.append(header.getName() + ":" + header.getValue() + "\n");
                    }
                }
            }
            boolean isPost = httpUriRequest instanceof HttpPost;
            if (isPost) {
                HttpPost httpPost = (HttpPost) httpUriRequest;
                HttpEntity entity = httpPost.getEntity();
                // Bodies of 2048 bytes or less are read and URL-decoded for the log. An unknown
                // length, which is negative, also passes this check; longer bodies log only their
                // length.
                if (entity.getContentLength() <= 1024 * 2) {
                    String params = null;
                    try {
                        byte[] data = Utils.toByteArray(entity.getContent());
                        params = new String(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(params)) {
                        builder.append("params:" + URLDecoder.decode(params) + "\n");
                    }
                } else {
                    builder.append("post params length:" + entity.getContentLength());
                }
            }
            LogUtil.d(TAG, getFinalUrl());
            LogUtil.d(TAG, builder.toString());
        }

        HttpResponse httpResponse = httpClient.execute(httpUriRequest);
        
        // If the timeout already fired, its runnable has already run and aborted the request, so
        // it is removed only when it has not fired. Holding the lock stops it from running while
        // the response fields are being filled.
        synchronized (BaseRequest.this) {
        	if (!mIsTimeout) {
        		sTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        	}

        	StatusLine statusLine = httpResponse.getStatusLine();

        	if (statusLine != null) {
        		mResponseCode = statusLine.getStatusCode();
        	}

        	HttpEntity entity = httpResponse.getEntity();
        	if (entity != null) {
        		mResponseStream = entity.getContent();
        	} else {
        		// A missing entity or stream is turned into an IOException, which makeRequest
        		// records as an exception response.
        		throw new IOException("Entity null, no response got from server.");
        	}
        	if (mResponseStream == null) {
        		throw new IOException("InputStream null, no response got from server.");
        	}

        	mAllHeaders = httpResponse.getAllHeaders();
        	Header header = entity.getContentType();
        	if (header != null) {
        		mContentType = header.getValue();
        	}
        	// The length comes from the entity and may be negative when the server did not declare
        	// it.
        	mContentLength = entity.getContentLength();
        }
    }

    /**
     * Runs on the handler thread when the timeout fires. A request that cannot be aborted is
     * ignored, so the timeout flag stays set.
     */
    private void abort() {
        if (mRequest != null) {
            try {
                mRequest.abort();
            } catch (UnsupportedOperationException e) {
            }
        }
    }

    protected abstract HashMap<String, ?> getData();

    public abstract String getFinalUrl();

    protected abstract String getPath();

    protected abstract String getMethod();

    protected abstract int getFlags();

    protected abstract HttpUriRequest getInnerRequest();

    /**
     * With the default null policy, makeRequest makes a single attempt and never retries.
     */
    protected RetryInterface getRetryInterface() {
        return null;
    }

    protected long getTimeout() {
        return TIMEOUT_DEFAULT;
    }

    protected String getDefaultEncoder() {
        return "UTF-8";
    }

    /**
     * Arms the timeout before the request is sent, so subclasses that override this must call it
     * or the request has no timeout. A timeout of zero or less arms nothing.
     */
    protected void onBeforeExecute(HttpClient httpClient, HttpUriRequest httpUriRequest) {
        long timeout = getTimeout();
        if (timeout > 0) {
            sTimeoutHandler.postDelayed(mTimeoutRunnable, timeout);
        }

        HttpHost proxy = null;

        String proxyHost = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        if (proxyHost != null) {
            proxy = new HttpHost(proxyHost, port);
        }

        // The client's params are changed on each attempt: the system default proxy is set when
        // one exists and removed otherwise, so an earlier proxy does not carry over.
        if (proxy != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        } else {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    /**
     * Marks the attempt as timed out and aborts it under the instance lock. The blocked execute
     * call then fails, and makeRequest reports both the exception and isTimeout.
     */
    private Runnable mTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (BaseRequest.this) {
                mIsTimeout = true;
                abort();
            }
        }
    };

    private String getMeta(String key) {
    	Map<String, String> value = (Map<String, String>) SkynetCache.get().get(key);
		if (value != null) {
			return formatMate(value);

		}
		return "";
	}

	/**
	 * Joins entries as key=value separated by ';', in the map's iteration order; for example {a=1,
	 * b=2} gives "a=1;b=2". An empty map gives an empty string.
	 */
	private String formatMate(Map<String, String> map) {
		StringBuffer sb = new StringBuffer();
		Set<String> keys = map.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			sb.append(key + "=" + value);
			if (it.hasNext()) {
				sb.append(';');
			}
		}
		return sb.toString();
	}

    /**
     * A single handler thread, started when the class loads, is shared by all requests, and every
     * timeout runnable runs on it rather than on the calling thread.
     */
    private static Handler sTimeoutHandler;

    static {
        HandlerThread thread = new HandlerThread("request_thread");
        thread.start();
        sTimeoutHandler = new Handler(thread.getLooper());
    }
}
