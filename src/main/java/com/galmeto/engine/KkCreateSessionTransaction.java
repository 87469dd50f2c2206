/*
 * Handles the reply to a session-creation request: it reports the create transaction type and,
 * when a reply arrives, reads its "Kk" message type and hands the callbacks either the whole
 * message as a success or an error reason.
 */
package com.galmeto.engine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KkCreateSessionTransaction class implements a transaction to create a new
 * Kk session.
 */
public class KkCreateSessionTransaction implements ITransactionCallbacks {
    private final IKkSessionCreationCallbacks callbacks;

    /**
     * Creates a new KkCreateSessionTransaction.
     */
    public KkCreateSessionTransaction(IKkSessionCreationCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.create;
    }

    @Override
    public void reportSuccess(JSONObject message) {
        try {
            KkMessageType messageType = KkMessageType.fromString(
                    message.getString("Kk"));

            // Any type other than success counts as an error; if the error object or its reason is
            // missing, JSONException is thrown and its text is reported instead.
            if (messageType != KkMessageType.success) {
                JSONObject errorJson = message.getJSONObject(
                        "error");
                String reason = errorJson.getString("reason");
                callbacks.onCallbackError(reason);
                return;
            }

            callbacks.onSessionCreationSuccess(message);
        } catch (JSONException e) {
            callbacks.onCallbackError(e.getMessage());
        }
    }
}
