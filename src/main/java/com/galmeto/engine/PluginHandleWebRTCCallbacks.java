/*
 * Holds the media constraints, the JSEP object and the trickle flag for one WebRTC plugin request,
 * all fixed at construction. The getters hand them back to whatever sends the request.
 * onCallbackError and onSuccess have empty bodies and do nothing.
 */
package com.galmeto.engine;

import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class PluginHandleWebRTCCallbacks implements  IPluginHandleWebRTCCallbacks{

    private final KkMediaConstraints constraints;

    private final JSONObject jsep;

    private final boolean trickle;

    public PluginHandleWebRTCCallbacks(KkMediaConstraints constraints, JSONObject jsep, boolean trickle){
        this.constraints = constraints;

        this.jsep = jsep;

        this.trickle = trickle;
    }

    @Override
    public void onCallbackError(String error) {

    }

    @Override
    public void onSuccess(SessionDescription sessionDescription) {

    }

    @Override
    public JSONObject getJsep() {
        return this.jsep;
    }

    @Override
    public KkMediaConstraints getMedia() {
        return this.constraints;
    }

    @Override
    public Boolean getTrickle() {
        // The primitive field is autoboxed, so this Boolean is never null.
        return this.trickle;
    }
}
