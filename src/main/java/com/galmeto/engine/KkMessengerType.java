/*
 * Transport a messenger reports: websocket frames, or HTTP POST requests.
 */
package com.galmeto.engine;

public enum KkMessengerType {
    websocket,
    restful
}
