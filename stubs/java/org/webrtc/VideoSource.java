// Stands in for the old org.webrtc (WebRTC M57-M64 Java API, not served): no real media; only the members the KK engine calls.
package org.webrtc;

/** A video source over a capturer (no frames). */
public class VideoSource {
    public final VideoCapturer capturer;

    public VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    public void dispose() {
    }
}
