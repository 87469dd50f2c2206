package rtc.engine;

import android.app.Application;
import android.view.SurfaceView;

import com.galmeto.engine.KKRtcEngine;
import com.galmeto.engine.KKRtcEngineEventHandler;
import com.galmeto.engine.kkapi.AudioVolumeInfo;
import com.galmeto.engine.kkapi.IRecvStream;
import com.galmeto.engine.kkapi.IRtcEngine;
import com.galmeto.engine.kkapi.ISendStream;
import com.galmeto.engine.kkapi.VideoCanvas;
import com.galmeto.engine.previewEngine.KkGLSurfaceView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.KkVideoRendererGui;

/**
 * The engine of the default play tool (RoomInfo.WEBRTC), over KKRtcEngine: joining the channel
 * joins the gateway's room, anchor mode previews and publishes the local stream, every stream
 * another user publishes is subscribed and shown; the engine's events reach the listener on the
 * engine's handler.
 */
public class UrtcEngine extends BaseEngine {
    /** The front camera, where the preview starts. */
    private static final int FRONT_CAMERA = 1;

    private final String appId;
    private KKRtcEngine rtcEngine;
    private ISendStream sendStream;
    private KkGLSurfaceView localView;
    /** The gateway answered the join: publishing may start. */
    private boolean inRoom;
    private final Map<String, IRecvStream> recvStreams = new HashMap<>();
    private final Map<String, Integer> streamUsers = new HashMap<>();
    private final Map<Integer, SurfaceView> remoteViews = new HashMap<>();

    public UrtcEngine(Application application) {
        this(application, "0");
    }

    public UrtcEngine(Application application, String appId) {
        super(application);
        this.appId = appId;
    }

    @Override
    public void init() {
        setAudienceMode();
    }

    /**
     * The KK engine, initialized once per process (its state is static).
     */
    private KKRtcEngine engine() {
        if (rtcEngine == null) {
            KKRtcEngine engine = new KKRtcEngine();
            try {
                engine.initialize(new IRtcEngine.RtcEngineContext(context, null, new EventHandler(), appId));
            } catch (Exception e) {
                engine.deInitialize();
                try {
                    engine.initialize(new IRtcEngine.RtcEngineContext(context, null, new EventHandler(), appId));
                } catch (Exception again) {
                    return null;
                }
            }
            rtcEngine = engine;
        }
        return rtcEngine;
    }

    /**
     * Anchor mode publishes the local stream; returns the local preview.
     */
    @Override
    public SurfaceView setAnchorMode() {
        super.setAnchorMode();
        startPublishing();
        return startPreview();
    }

    @Override
    public void setAudienceMode() {
        super.setAudienceMode();
        stopPublishing();
        stopPreview();
    }

    /**
     * Starts the camera preview on a new surface and publishes it once the gateway has the user
     * in its room.
     */
    @Override
    public SurfaceView startPreview() {
        if (localView != null) {
            return localView;
        }
        KKRtcEngine engine = engine();
        if (engine == null) {
            return null;
        }
        localView = new KkGLSurfaceView(context);
        sendStream = engine.startPreview(FRONT_CAMERA, localView);
        sendStream.muteAudio(isLocalAudioMuted());
        sendStream.muteVideo(isStarted());
        if (inRoom) {
            sendStream.publishStream();
        }
        return localView;
    }

    @Override
    public void stopPreview() {
        if (sendStream != null) {
            sendStream.unpublishStream();
            rtcEngine.stopPreview(sendStream);
            sendStream = null;
        }
        localView = null;
    }

    @Override
    public void switchCamera() {
        if (rtcEngine != null) {
            rtcEngine.switchCamera();
        }
    }

    /**
     * Joins the gateway's room (the probe's wait for the gateway runs off the caller's thread);
     * the listener hears the join on the engine's handler.
     */
    @Override
    public void joinChannel(String token, final int roomId, final int uid) {
        final KKRtcEngine engine = engine();
        if (engine == null) {
            return;
        }
        joined = true;
        new Thread(() -> engine.joinRoom(appId, String.valueOf(roomId), null, uid), "urtc-join").start();
    }

    @Override
    public void release() {
        setAudienceMode();
        for (IRecvStream stream : recvStreams.values()) {
            stream.unsubscribeStream();
        }
        recvStreams.clear();
        streamUsers.clear();
        remoteViews.clear();
        if (rtcEngine != null) {
            rtcEngine.leaveRoom();
            rtcEngine.deInitialize();
            rtcEngine = null;
        }
        inRoom = false;
        joined = false;
    }

    /**
     * The view of a user's streams: the stream is subscribed when the user publishes it; one view
     * per user.
     */
    @Override
    public SurfaceView setupRemoteVideo(int uid, String streamName, String videoProfile, boolean muted) {
        if (rtcEngine != null && streamName != null && !recvStreams.containsKey(streamName)) {
            VideoCanvas canvas = new VideoCanvas(uid, streamName, 0, null);
            IRecvStream stream = rtcEngine.startPreviewRemoteVideo(canvas, KkVideoRendererGui.create(canvas),
                    KKRtcEngine.getEventHandler());
            recvStreams.put(streamName, stream);
            streamUsers.put(streamName, uid);
            stream.subscribeStream();
            if (muted) {
                stream.muteVideo(true);
            }
        }
        SurfaceView view = remoteViews.get(uid);
        if (view == null && streamUsers.containsValue(uid)) {
            view = new SurfaceView(context);
            remoteViews.put(uid, view);
        }
        return view;
    }

    /**
     * As AgoraEngine: start() closes the camera (mutes the local video), stop() opens it.
     */
    @Override
    public void start() {
        super.start();
        muteLocalVideo(true);
        runWhenListening(() -> listener.onRemoteVideoMuted(listener.getUid(), true));
    }

    @Override
    public void stop() {
        super.stop();
        muteLocalVideo(false);
        runWhenListening(() -> listener.onRemoteVideoMuted(listener.getUid(), false));
    }

    @Override
    public void muteLocalVideo(boolean muted) {
        if (sendStream != null) {
            sendStream.muteVideo(muted);
        }
    }

    @Override
    public void setLocalAudioMuted(boolean muted) {
        super.setLocalAudioMuted(muted);
        if (sendStream != null) {
            sendStream.muteAudio(muted);
        }
        runWhenListening(() -> listener.onRemoteAudioMuted(listener.getUid(), muted));
    }

    public ISendStream getSendStream() {
        return sendStream;
    }

    private static String streamName(String streamInfo) {
        try {
            return new JSONObject(streamInfo).getString("streamName");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The KK engine's events (on its network threads), handed to the engine's handler.
     */
    private class EventHandler extends KKRtcEngineEventHandler {
        @Override
        public void onJoinRoomSuccess(String roomId, int uid, int elapsed) {
            handler.post(() -> {
                inRoom = true;
                if (sendStream != null) {
                    sendStream.publishStream();
                }
                runWhenListening(() -> listener.onJoinSuccess(roomId, listener.getUid(), elapsed));
            });
        }

        /**
         * The gateway's answer to the publish: the send stream takes its jsep, then the mic and
         * camera states set before it.
         */
        @Override
        public void onStreamPublished(JSONObject msg, int error) {
            handler.post(() -> {
                if (sendStream != null) {
                    sendStream.setupLocalVideo(new VideoCanvas(0, null, msg.optInt("streamId"), msg));
                    sendStream.muteAudio(isLocalAudioMuted());
                    sendStream.muteVideo(isStarted());
                }
            });
        }

        /**
         * The gateway's offer for a subscribed stream.
         */
        @Override
        public void onStreamSuscribing(JSONObject stream, int error) {
            handler.post(() -> {
                IRecvStream recv = recvStreams.get(stream.optString("streamName"));
                if (recv != null) {
                    recv.createAnswer(stream);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, List<String> streams, int autoPlay) {
            handler.post(() -> runWhenListening(() -> {
                listener.onUserJoined(uid);
                for (String info : streams) {
                    String name = streamName(info);
                    listener.onRemoteSubscribe(uid, handled -> {
                        if (!handled) {
                            boolean shown = remoteViews.containsKey(uid);
                            SurfaceView view = setupRemoteVideo(uid, name, null, false);
                            if (view != null && !shown) {
                                listener.onRemoteView(uid, view);
                            }
                        }
                    });
                }
            }));
        }

        @Override
        public void onUserOffline(int uid, List<String> streams, int reason) {
            handler.post(() -> {
                for (String info : streams) {
                    String name = streamName(info);
                    IRecvStream stream = recvStreams.remove(name);
                    streamUsers.remove(name);
                    if (stream != null) {
                        stream.unsubscribeStream();
                    }
                }
                if (!streamUsers.containsValue(uid)) {
                    remoteViews.remove(uid);
                    runWhenListening(() -> listener.onUserOffline(uid));
                }
            });
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume, int count) {
            handler.post(() -> runWhenListening(() -> listener.onAudioVolume(speakers, totalVolume)));
        }
    }
}
