/*
 * Shared error path of the gateway callback interfaces; it receives the error's message text.
 */
package com.galmeto.engine;

public interface IKkCallbacks {
    void onCallbackError(String error);
}
