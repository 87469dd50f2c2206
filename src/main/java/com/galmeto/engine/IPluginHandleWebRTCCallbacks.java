/*
 * Supplies the trickle flag, JSEP and media constraints for SDP negotiation, and receives the
 * resulting session description.
 */
package com.galmeto.engine;

import org.json.JSONObject;
import org.webrtc.SessionDescription;

public interface IPluginHandleWebRTCCallbacks extends IKkCallbacks {
    Boolean getTrickle();
    JSONObject getJsep();
    KkMediaConstraints getMedia();
    void onSuccess(SessionDescription sessionDescription);
}
