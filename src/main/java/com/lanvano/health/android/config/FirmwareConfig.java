package com.lanvano.health.android.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Product codes of the band firmware by device sequence number; a sequence without a name is
 * reported by ContextUtil as its hex number.
 */
public class FirmwareConfig {

    private static final Map<Integer, String> CONFIGS = new HashMap<>();

    public static Map<Integer, String> getConfigs() {
        return CONFIGS;
    }
}
