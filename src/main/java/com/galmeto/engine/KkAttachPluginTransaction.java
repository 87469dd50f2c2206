/*
 * Handles the gateway's answer to an attach request. On success it passes the new handle id to the
 * server; any other answer, or a malformed one, becomes an error on the plugin callbacks.
 */
package com.galmeto.engine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attaches a plugin: on success the gateway's handle id (data.id) goes to the server, which gives
 * it to the waiting handle.
 */
public class KkAttachPluginTransaction implements ITransactionCallbacks {
    private final KKRtcServer server;
    private final KkSupportedPluginPackages plugin;
    private final IKkPluginCallbacks callbacks;

    public KkAttachPluginTransaction(KKRtcServer server, KkSupportedPluginPackages plugin, IKkPluginCallbacks callbacks) {
        this.server = server;
        this.plugin = plugin;
        this.callbacks = callbacks;
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.attach;
    }

    @Override
    public void reportSuccess(JSONObject response) {
        try {
            // Any "Kk" other than "success" is a failure. For example,
            // {"Kk":"success","data":{"id":42}} makes the server build a handle with id 42, while
            // a missing error.reason or data.id throws and reports the exception text instead.
            if (KkMessageType.fromString(response.getString("Kk")) != KkMessageType.success) {
                callbacks.onCallbackError(response.getJSONObject("error").getString("reason"));
                return;
            }
            server.onPluginAttached(callbacks, response.getJSONObject("data").getLong("id"));
        } catch (JSONException e) {
            callbacks.onCallbackError(e.getMessage());
        }
    }
}
