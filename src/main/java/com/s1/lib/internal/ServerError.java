package com.s1.lib.internal;

/**
 * Why a request got no usable reply: the HTTP status, or -1 when the server did not answer.
 */
public class ServerError {
    private final int code;
    private final String message;

    public ServerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ServerError{code=" + code + ", message=" + message + "}";
    }
}
