package com.s1.lib.request;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * What one attempt of a {@link BaseRequest} got: the status, the body stream and its headers, or
 * the exception or timeout that ended it.
 */
public class BaseResponse {
    public boolean isTimeout;
    public int mResponseCode;
    public InputStream mResponseStream;
    public boolean isException;
    public long contentLength;
    public String contentType;
    public Exception exception;
    public String mUrl;
    public Header[] mAllHeaders;
}
