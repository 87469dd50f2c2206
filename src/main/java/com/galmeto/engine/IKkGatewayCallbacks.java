/*
 * Callback contract a gateway session reads its configuration from (server URL, ICE servers, IPv6
 * flag, poll limit, app, room and user IDs) and reports messages, success and teardown to.
 */
package com.galmeto.engine;

import java.util.List;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

public interface IKkGatewayCallbacks extends IKkCallbacks {

    Integer getMaxPollEvents();
    String getServerUrl();
    List<PeerConnection.IceServer> getIceServers();
    Boolean getIpv6Support();
    void onMessage(JSONObject reported);
    void onDestroy();
    void onSuccess();
    String getAppID();
    String getRoomID();
    String getUserID();

}
