package com.s1.lib.internal;

/**
 * Gets the reply of a request on the main thread: onSuccess with the reply, or onFail when there
 * is none.
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFail(ServerError error);
}
