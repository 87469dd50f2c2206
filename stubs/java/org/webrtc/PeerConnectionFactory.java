// Stands in for the old org.webrtc (WebRTC M57-M64 Java API, not served): no real media; only the members the KK engine calls.
package org.webrtc;

import java.util.List;

/** Makes sources, tracks, streams and peer connections (no native library). */
public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    private final Options options;
    private boolean disposed;

    public PeerConnectionFactory(Options options) {
        this.options = options;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public void dispose() {
        disposed = true;
    }
}
