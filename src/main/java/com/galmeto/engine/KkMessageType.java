package com.galmeto.engine;

/**
 * The gateway's message types: the "type" of the room messages and the "Kk" of the session
 * answers. Any other text is an error.
 */
public enum KkMessageType {
    join,
    leave,
    configure,
    keepalive,
    publishers,
    publish_jsep,
    publish_ice,
    unpublish,
    subscribe,
    subscribe_jsep,
    subscribe_ice,
    unsubscribe,
    retry_subscribe,
    success,
    error;

    public static KkMessageType fromString(String string) {
        for (KkMessageType type : values()) {
            if (type.name().equals(string)) {
                return type;
            }
        }
        return error;
    }
}
