/*
 * Turns the gateway's answer to a plugin message into one of three calls on the send callbacks.
 */
package com.galmeto.engine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to a plugin: "success" answers at once (synchronous), "ack" means the answer comes
 * later as an event; anything else is an error.
 */
public class KkSendPluginMessageTransaction implements ITransactionCallbacks {
    private final KkSupportedPluginPackages plugin;
    private final IPluginHandleSendMessageCallbacks callbacks;

    public KkSendPluginMessageTransaction(KkSupportedPluginPackages plugin, IPluginHandleSendMessageCallbacks callbacks) {
        this.plugin = plugin;
        this.callbacks = callbacks;
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.plugin_handle_message;
    }

    @Override
    public void reportSuccess(JSONObject response) {
        try {
            String kk = response.getString("Kk");
            // "ack" is checked first because fromString maps any name outside the enum, "ack"
            // included, to error. For "success", plugindata is passed on, or null if it is absent.
            if ("ack".equals(kk)) {
                callbacks.onSuccesAsynchronous();
            } else if (KkMessageType.fromString(kk) == KkMessageType.success) {
                callbacks.onSuccessSynchronous(response.optJSONObject("plugindata"));
            } else {
                // A missing error.reason throws, and the exception text is reported instead.
                callbacks.onCallbackError(response.getJSONObject("error").getString("reason"));
            }
        } catch (JSONException e) {
            callbacks.onCallbackError(e.getMessage());
        }
    }
}
