// Stands in for the old org.webrtc (WebRTC M57-M64 Java API, not served): no real media; only the members the KK engine calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** A video track that keeps the renderers added to it. */
public class VideoTrack extends MediaStreamTrack {
    public final List<VideoRenderer> renderers = new ArrayList<>();

    public VideoTrack(String id) {
        super(id, "video");
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }
}
