// Stands in for the old org.webrtc (WebRTC M57-M64 Java API, not served): no real media; only the members the KK engine calls.
package org.webrtc;

/** A sender of one local track of a stream; keeps the parameters set on it. */
public class RtpSender {
    private final MediaStreamTrack track;
    private final MediaStream stream;
    private RtpParameters parameters = new RtpParameters();

    public RtpSender(MediaStreamTrack track, MediaStream stream) {
        this.track = track;
        this.stream = stream;
    }

    /** The track sends while it is in its stream. */
    public boolean sending() {
        return stream.audioTracks.contains(track) || stream.videoTracks.contains(track);
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }

    public RtpParameters getParameters() {
        return parameters;
    }
}
