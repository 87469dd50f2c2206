package com.galmeto.engine.kkapi;

import org.json.JSONObject;

/**
 * Where a stream is shown: the user, the stream's name and id, and the gateway's message about it
 * (the publish answer whose jsep a send stream takes).
 */
public class VideoCanvas {
    public int uid;
    public String streanName;
    public int streamId;
    public JSONObject object;

    public VideoCanvas(int uid, String streanName, int streamId, JSONObject object) {
        this.uid = uid;
        this.streanName = streanName;
        this.streamId = streamId;
        this.object = object;
    }
}
