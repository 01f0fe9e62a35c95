package com.lanvano.health.android.event;

/**
 * Outcome of a data refresh (upload) posted on EventBus.
 */
public enum EventMessageType {
    REFRESH_FINISH,
    REFRESH_FAIL
}
