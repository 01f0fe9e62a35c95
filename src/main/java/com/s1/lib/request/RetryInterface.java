package com.s1.lib.request;

/**
 * Tells a {@link BaseRequest} how many more attempts it may make and whether a response calls for
 * one.
 */
public interface RetryInterface {
    int retryTimes();

    boolean needRetry(BaseResponse response);
}
