/*
 * Tags a pending transaction with its type and receives its JSON response on success.
 */
package com.galmeto.engine;

import org.json.JSONObject;

public interface ITransactionCallbacks {
    TransactionType getTransactionType();
    void reportSuccess(JSONObject response);

}
