// Stands in for the old org.webrtc (WebRTC M57-M64 Java API, not served): no real media; only the members the KK engine calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A peer connection without transport: it writes an SDP naming the local tracks, takes the remote
 * description (whose m-lines give the remote tracks and stream), and counts what its senders
 * would have sent at the configured rates for the stats.
 */
public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public interface Observer {
        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    private static final int AUDIO_BPS = 32000;
    private static final int VIDEO_BPS = 500000;
    private static final int PACKET_BYTES = 1000;

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<RtpReceiver> receivers = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private MediaStream remoteStream;
    private long connectedAt;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        for (AudioTrack track : stream.audioTracks) {
            senders.add(new RtpSender(track, stream));
        }
        for (VideoTrack track : stream.videoTracks) {
            senders.add(new RtpSender(track, stream));
        }
        return true;
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public List<RtpSender> getSenders() {
        return Collections.unmodifiableList(senders);
    }

    public List<RtpReceiver> getReceivers() {
        return Collections.unmodifiableList(receivers);
    }

    /**
     * The offer reaches the observer synchronously on the calling thread, and the constraints are
     * ignored. The library answers asynchronously on its signaling thread with a full SDP.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote description");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
    }

    /**
     * Any description is accepted and onSetFailure is never called, whereas the library checks the
     * SDP and can fail. connectedAt starts the stats clock once both descriptions are set.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        if (connectedAt == 0 && remoteDescription != null) {
            connectedAt = System.currentTimeMillis();
        }
        sdpObserver.onSetSuccess();
    }

    /**
     * Each "a=msid:STREAM TRACK" line of the remote SDP becomes a remote track (its kind from the
     * m-line above it); the stream reaches the observer.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // Only the m= and a=msid lines are read. The library parses the whole SDP and reports
        // malformed input through onSetFailure, which never happens here.
        remoteDescription = sdp;
        String kind = null;
        MediaStream stream = null;
        for (String line : sdp.description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
            } else if (line.startsWith("a=msid:") && kind != null) {
                String[] ids = line.substring(7).split(" ");
                if (stream == null) {
                    stream = new MediaStream(ids[0]);
                }
                String trackId = ids.length > 1 ? ids[1] : ids[0] + kind;
                if ("audio".equals(kind)) {
                    AudioTrack track = new AudioTrack(trackId);
                    stream.addTrack(track);
                    receivers.add(new RtpReceiver(track));
                } else if ("video".equals(kind)) {
                    VideoTrack track = new VideoTrack(trackId);
                    stream.addTrack(track);
                    receivers.add(new RtpReceiver(track));
                }
            }
        }
        if (connectedAt == 0 && localDescription != null) {
            connectedAt = System.currentTimeMillis();
        }
        sdpObserver.onSetSuccess();
        if (stream != null) {
            remoteStream = stream;
            if (observer != null) {
                observer.onAddStream(stream);
            }
        }
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    private String sdp() {
        StringBuilder sb = new StringBuilder("v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=msid:").append(stream.label()).append(' ')
                        .append(track.id()).append("\r\n");
            }
            for (VideoTrack track : stream.videoTracks) {
                sb.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:").append(stream.label()).append(' ')
                        .append(track.id()).append("\r\n");
            }
        }
        return sb.toString();
    }

    /**
     * Reports per sender ("ssrc_N_send") and receiver ("ssrc_N_recv") what flowed since both
     * descriptions were set, at fixed audio/video rates for enabled tracks (a sender whose track
     * left its stream sends nothing); audio tracks report a level while they send.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        // The figures are computed from elapsed time and the fixed rates, not measured as in the
        // library. For example, 2000 ms of an enabled audio track gives 2000*32000/8000 = 8000
        // bytes and 8 packets.
        long ms = connectedAt == 0 ? 0 : System.currentTimeMillis() - connectedAt;
        List<StatsReport> reports = new ArrayList<>();
        int n = 0;
        for (RtpSender sender : senders) {
            reports.add(ssrc("ssrc_" + (++n) + "_send", sender.track(), sender.sending() ? ms : 0, true));
        }
        for (RtpReceiver receiver : receivers) {
            reports.add(ssrc("ssrc_" + (++n) + "_recv", receiver.track(), ms, false));
        }
        long videoBytes = 0;
        for (RtpSender sender : senders) {
            if ("video".equals(sender.track().kind()) && sender.track().enabled() && sender.sending()) {
                videoBytes = ms * VIDEO_BPS / 8000;
            }
        }
        reports.add(new StatsReport("bweforvideo", "VideoBwe", ms, new StatsReport.Value[]{
                new StatsReport.Value("googTargetEncBitrate", String.valueOf(VIDEO_BPS)),
                new StatsReport.Value("googActualEncBitrate", String.valueOf(ms == 0 ? 0 : videoBytes * 8000 / ms))}));
        statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        return true;
    }

    private static StatsReport ssrc(String id, MediaStreamTrack track, long ms, boolean send) {
        boolean audio = "audio".equals(track.kind());
        long bytes = track.enabled() ? ms * (audio ? AUDIO_BPS : VIDEO_BPS) / 8000 : 0;
        String dir = send ? "Sent" : "Received";
        List<StatsReport.Value> values = new ArrayList<>();
        values.add(new StatsReport.Value("googTrackId", track.id()));
        values.add(new StatsReport.Value("bytes" + dir, String.valueOf(bytes)));
        values.add(new StatsReport.Value("packets" + dir, String.valueOf(bytes / PACKET_BYTES)));
        values.add(new StatsReport.Value("packetsLost", "0"));
        if (audio) {
            values.add(new StatsReport.Value(send ? "audioInputLevel" : "audioOutputLevel",
                    track.enabled() && bytes > 0 ? "16384" : "0"));
        } else {
            values.add(new StatsReport.Value("googFrameRate" + dir, track.enabled() ? "15" : "0"));
            values.add(new StatsReport.Value("googFrameWidth" + dir, "640"));
            values.add(new StatsReport.Value("googFrameHeight" + dir, "480"));
        }
        return new StatsReport(id, "ssrc", ms, values.toArray(new StatsReport.Value[0]));
    }

    public void close() {
        closed = true;
        if (remoteStream != null && observer != null) {
            observer.onRemoveStream(remoteStream);
        }
    }

    /**
     * This only closes the connection, whereas the library's dispose also frees its native
     * objects.
     */
    public void dispose() {
        close();
    }
}
