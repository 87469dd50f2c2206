/*
 * Holds the JSON message to send to a plugin and hands it out through getMessage. Its three result
 * callbacks have empty bodies, so calling them has no effect.
 */
package com.galmeto.engine;

import org.json.JSONObject;

public class PluginHandleSendMessageCallbacks implements  IPluginHandleSendMessageCallbacks{

    private final JSONObject message;
    public PluginHandleSendMessageCallbacks(JSONObject message){
        this.message = message;
    }

    @Override
    public void onCallbackError(String error) {

    }

    @Override
    public void onSuccessSynchronous(JSONObject data) {

    }

    @Override
    public void onSuccesAsynchronous() {

    }


    @Override
    public JSONObject getMessage() {
        return this.message;
    }
}
