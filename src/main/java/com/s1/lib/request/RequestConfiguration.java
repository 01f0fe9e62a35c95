package com.s1.lib.request;

/**
 * Settings shared by every request: DEBUG_VERSION logs each request's url, headers and form.
 */
public class RequestConfiguration {
    public static boolean DEBUG_VERSION = false;
}
