/*
 * Callbacks for one plugin attachment: it names its plugin and receives the handle, messages with
 * optional JSEP, media streams, data events, and detach and cleanup notices.
 */
package com.galmeto.engine;

import org.json.JSONObject;
import org.webrtc.MediaStream;

public interface IKkPluginCallbacks extends IKkCallbacks {

    KkSupportedPluginPackages getPlugin();
    void onMessage(JSONObject message, JSONObject jsepMessage);
    void onLocalStream(MediaStream stream);
    void onRemoteStream(MediaStream stream);
    void onData(Object data);
    void onDetached();
    void onCleanup();
    void success(KkPluginHandle handle);
    void onDataOpen(Object data);
    void onRemoveStream(MediaStream stream);


}
