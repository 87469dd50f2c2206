/*
 * Reads the server's reply to a WebRTC plugin message and routes failures to the caller's
 * callbacks. The "Kk" field selects the outcome. A success reply produces no callback. Any other
 * type, or a reply that cannot be parsed, goes to onCallbackError as a single string.
 */
package com.galmeto.engine;

import org.json.JSONException;
import org.json.JSONObject;

public class KkWebRtcTransaction implements  ITransactionCallbacks {


    private final KkSupportedPluginPackages plugin;

    private final IPluginHandleWebRTCCallbacks callbacks;

    public KkWebRtcTransaction(KkSupportedPluginPackages plugin, IPluginHandleWebRTCCallbacks callbacks){

        this.callbacks = callbacks;

        this.plugin = plugin;
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.plugin_handle_webrtc_message;
    }

    @Override
    public void reportSuccess(JSONObject data) {
        try {

            // getString throws JSONException when "Kk" is missing, and the catch below reports
            // that message instead.
            KkMessageType type = KkMessageType.fromString(data.getString("Kk"));
            switch ((type)){
                case success:
                    break;
                default:
                    // A non-success reply must carry error.reason; without it, the JSONException
                    // text is reported in its place.
                    JSONObject jsonError = data.getJSONObject("error");
                    callbacks.onCallbackError(jsonError.getString("reason"));
                    break;
            }

        }catch (JSONException e){
            callbacks.onCallbackError(e.getMessage());
        }

    }
}
