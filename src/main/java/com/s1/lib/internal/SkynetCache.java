package com.s1.lib.internal;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide cache that requests read their meta values from.
 */
public class SkynetCache {
    private static final SkynetCache INSTANCE = new SkynetCache();
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static SkynetCache get() {
        return INSTANCE;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
