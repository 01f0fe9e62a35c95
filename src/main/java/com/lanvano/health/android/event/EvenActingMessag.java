/*
 * Immutable EventBus message that carries one EventMessageType, fixed in the constructor and read
 * back through getType.
 */
package com.lanvano.health.android.event;

/**
 * EventBus message carrying an EventMessageType.
 */
public class EvenActingMessag {

    private final EventMessageType type;

    public EvenActingMessag(EventMessageType type) {
        this.type = type;
    }

    public EventMessageType getType() {
        return type;
    }
}
