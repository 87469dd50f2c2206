// Stands in for the old org.webrtc (WebRTC M57-M64 Java API, not served): no real media; only the members the KK engine calls.
package org.webrtc.voiceengine;

/** Keeps which of WebRTC's own audio effects are asked for. */
public final class WebRtcAudioUtils {
    private static boolean echoCanceler;
    private static boolean noiseSuppressor;

    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        echoCanceler = enable;
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
        noiseSuppressor = enable;
    }

    public static synchronized boolean useWebRtcBasedAcousticEchoCanceler() {
        return echoCanceler;
    }

    public static synchronized boolean useWebRtcBasedNoiseSuppressor() {
        return noiseSuppressor;
    }
}
