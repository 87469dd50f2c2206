/*
 * Session-creation callbacks: the gateway's success answer, plus the inherited error path.
 */
package com.galmeto.engine;

import org.json.JSONObject;

public interface IKkSessionCreationCallbacks extends IKkCallbacks {
    void onSessionCreationSuccess(JSONObject obj);
}
