/*
 * Names the steps of a gateway exchange: session creation, plugin attach, plugin messages.
 */
package com.galmeto.engine;

public enum TransactionType {
    create,
    attach,
    plugin_handle_message,
    plugin_handle_webrtc_message
}
