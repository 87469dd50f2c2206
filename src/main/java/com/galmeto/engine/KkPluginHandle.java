/*
 * Wraps one gateway plugin handle and its WebRTC peer connection. The connection is made lazily
 * from the engine's shared factory on the first offer or answer, using the ICE servers from the
 * gateway callbacks, and remote streams it reports go to the plugin callbacks. A publisher calls
 * createOffer and later handleRemoteJsep with the gateway's answer; a listener calls createAnswer
 * with the gateway's offer. In both cases the local description is set and handed to the WebRTC
 * callbacks. close tears the connection down and always ends with onCleanup.
 */
package com.galmeto.engine;

import com.galmeto.engine.kkapi.IRtcEngineEventHandler;

import org.json.JSONObject;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * One publisher or listener on the gateway's video-room plugin: its peer connection, the offer or
 * answer it makes, and the room messages it sends through the server.
 */
public class KkPluginHandle {
    public enum PluginCallbacksType {
        publisher,
        listener
    }

    private static final String TAG = "KkPluginHandle";
    private final KKRtcServer server;
    private final KkSupportedPluginPackages plugin;
    private final IKkPluginCallbacks callbacks;
    private final PluginCallbacksType type;
    private final IRtcEngineEventHandler eventHandler;
    /**
     * Gateway handle id; KKRtcServer.sendMessage sends to the session alone when it is null.
     */
    private Long handleId;
    private PeerConnection peerConnection;
    private MediaStream mediaStream;
    private int streamId;
    private String streamName;
    private String transactionId;

    public KkPluginHandle(KKRtcServer server, KkSupportedPluginPackages plugin, Long handleId,
                          IKkPluginCallbacks callbacks, PluginCallbacksType type, IRtcEngineEventHandler eventHandler) {
        this.server = server;
        this.plugin = plugin;
        this.handleId = handleId;
        this.callbacks = callbacks;
        this.type = type;
        this.eventHandler = eventHandler;
    }

    /**
     * Returns null while KKRtcEngine has no factory, and the same connection on every call once
     * one is made. ICE servers are null when no gateway callbacks are registered.
     */
    private PeerConnection peerConnection() {
        if (peerConnection == null && KKRtcEngine.PcFactory() != null) {
            peerConnection = KKRtcEngine.PcFactory().createPeerConnection(
                    KKRtcEngine.getGatewayCallbacks() == null ? null : KKRtcEngine.getGatewayCallbacks().getIceServers(),
                    new MediaConstraints(), new PeerConnection.Observer() {
                        @Override
                        public void onAddStream(MediaStream stream) {
                            callbacks.onRemoteStream(stream);
                        }

                        @Override
                        public void onRemoveStream(MediaStream stream) {
                            callbacks.onRemoveStream(stream);
                        }
                    });
        }
        return peerConnection;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public void setMediaStream(MediaStream stream) {
        mediaStream = stream;
    }

    public void setStreamID(int streamId) {
        this.streamId = streamId;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Long getHandleId() {
        return handleId;
    }

    public PluginCallbacksType getType() {
        return type;
    }

    /**
     * The publisher's offer: the local stream is added, the offer set as local description and
     * handed to the callbacks.
     */
    public void createOffer(final IPluginHandleWebRTCCallbacks webrtcCallbacks) {
        // This may be the call that first creates the connection.
        final PeerConnection pc = peerConnection();
        if (pc == null) {
            webrtcCallbacks.onCallbackError("no peer connection factory");
            return;
        }
        // The stream is added before createOffer so the offer describes it; with no stream set,
        // the offer carries no local media.
        if (mediaStream != null) {
            pc.addStream(mediaStream);
            callbacks.onLocalStream(mediaStream);
        }
        // On success LocalSdp sets the offer as the local description and passes it on; failures
        // reach webrtcCallbacks.
        pc.createOffer(new LocalSdp(pc, webrtcCallbacks), new MediaConstraints());
    }

    /**
     * The listener's answer to the gateway's offer (the callbacks' jsep, or its "jsep" member).
     */
    public void createAnswer(final IPluginHandleWebRTCCallbacks webrtcCallbacks) {
        final PeerConnection pc = peerConnection();
        // The offer is parsed first, so a missing connection and a missing or sdp-less jsep both
        // end in the same "no offer" error.
        SessionDescription offer = remoteDescription(webrtcCallbacks.getJsep());
        if (pc == null || offer == null) {
            webrtcCallbacks.onCallbackError("no offer");
            return;
        }
        // The remote offer is applied before the answer is requested, because an answer can only
        // be built against a remote description.
        pc.setRemoteDescription(new Sdp(webrtcCallbacks), offer);
        pc.createAnswer(new LocalSdp(pc, webrtcCallbacks), new MediaConstraints());
    }

    /**
     * The gateway's answer to the publisher's offer.
     */
    public void handleRemoteJsep(IPluginHandleWebRTCCallbacks webrtcCallbacks) {
        SessionDescription sdp = remoteDescription(webrtcCallbacks.getJsep());
        // This reads the field, not peerConnection(), so a gateway answer that arrives before
        // createOffer made a connection is reported as an error rather than applied to a new one.
        if (peerConnection == null || sdp == null) {
            webrtcCallbacks.onCallbackError("no remote jsep");
            return;
        }
        peerConnection.setRemoteDescription(new Sdp(webrtcCallbacks), sdp);
    }

    /**
     * Accepts the description wrapped or bare. {"jsep":{"type":"answer","sdp":"…"}} uses the inner
     * object and yields ANSWER; {"sdp":"…"} without a type yields OFFER; an object without "sdp"
     * yields null.
     */
    private static SessionDescription remoteDescription(JSONObject jsep) {
        if (jsep == null) {
            return null;
        }
        JSONObject inner = jsep.optJSONObject("jsep");
        JSONObject desc = inner != null ? inner : jsep;
        if (!desc.has("sdp")) {
            return null;
        }
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(desc.optString("type", "offer")),
                desc.optString("sdp"));
    }

    /**
     * Sends a room message through the server with this handle's id.
     */
    public void sendMessage(JSONObject message) {
        if (server == null) {
            KkLog.error(TAG, "sendMessage without server");
            return;
        }
        // The server stamps room, user, app and transaction onto the message before sending it
        // with this handle id.
        server.sendMessage(message, handleId);
    }

    /** Closes the publisher's connection. */
    public void disconnect_local() {
        close();
    }

    /** Closes the listener's connection; its remote stream leaves. */
    public void disconnect_remote() {
        close();
    }

    private void close() {
        // A second call finds peerConnection null and only repeats onCleanup.
        if (peerConnection != null) {
            peerConnection.close();
            // dispose() also disposes the local streams still added; the publisher releases its own.
            if (mediaStream != null) {
                peerConnection.removeStream(mediaStream);
            }
            peerConnection.dispose();
            peerConnection = null;
        }
        // onCleanup runs even when no connection was ever made.
        callbacks.onCleanup();
    }

    /**
     * Observer for set calls and the base of LocalSdp: successes are silent and only failures
     * reach the callbacks.
     */
    private static class Sdp implements SdpObserver {
        final IPluginHandleWebRTCCallbacks callbacks;

        Sdp(IPluginHandleWebRTCCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            callbacks.onCallbackError(error);
        }

        @Override
        public void onSetFailure(String error) {
            callbacks.onCallbackError(error);
        }
    }

    private static class LocalSdp extends Sdp {
        final PeerConnection pc;

        LocalSdp(PeerConnection pc, IPluginHandleWebRTCCallbacks callbacks) {
            super(callbacks);
            this.pc = pc;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The description goes to the callbacks as soon as setLocalDescription is started,
            // without waiting for it to succeed; a set failure still reaches them through the
            // inner Sdp.
            pc.setLocalDescription(new Sdp(callbacks), sdp);
            callbacks.onSuccess(sdp);
        }
    }
}
