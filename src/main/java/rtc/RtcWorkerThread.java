package rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import util.Logger;

/**
 * Owns the Agora RtcEngine on a thread of its own: the engine is created there on first use and
 * configured, joined, previewed and left through this thread's handler. Engine events go to the
 * handlers added to getEventHandler().
 */
public class RtcWorkerThread extends Thread {
    private static final String TAG = "RtcWorkerThread";

    /**
     * The Agora app id the engine is created with (the room's appId); set before the engine is
     * first used.
     */
    public static String appId = "";

    /**
     * The engine settings last applied: role, video profile, the joined channel and uid.
     */
    public static class EngineConfig {
        public int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
        public int videoProfile;
        public String channel;
        public int uid;
    }

    /**
     * Passes the SDK's events on to every added RtcEventHandler.
     */
    public static class EventDispatcher extends IRtcEngineEventHandler {
        private final CopyOnWriteArrayList<RtcEventHandler> handlers = new CopyOnWriteArrayList<>();

        public void addHandler(RtcEventHandler handler) {
            handlers.add(handler);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (RtcEventHandler h : handlers) {
                h.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (RtcEventHandler h : handlers) {
                h.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (RtcEventHandler h : handlers) {
                h.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (RtcEventHandler h : handlers) {
                h.onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            for (RtcEventHandler h : handlers) {
                h.onUserMuteAudio(uid, muted);
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (RtcEventHandler h : handlers) {
                h.onAudioVolumeIndication(speakers, totalVolume);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            // The worse of the two directions is reported (Agora: higher is worse).
            for (RtcEventHandler h : handlers) {
                h.onNetworkQuality(uid, Math.max(txQuality, rxQuality));
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            for (RtcEventHandler h : handlers) {
                h.onRemoteStats(stats.uid, stats.delay, 0, stats.receivedBitrate);
            }
        }
    }

    private final Context context;
    private final EventDispatcher eventHandler = new EventDispatcher();
    private final EngineConfig engineConfig = new EngineConfig();
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;
    private RtcEngine rtcEngine;

    public RtcWorkerThread(Context context) {
        super(TAG);
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        ready.countDown();
        Looper.loop();
    }

    /**
     * Blocks until the thread's handler exists.
     */
    public void waitForReady() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public EventDispatcher getEventHandler() {
        return eventHandler;
    }

    public EngineConfig getEngineConfig() {
        return engineConfig;
    }

    /**
     * The engine, created on first call (live-broadcast profile, video and volume reports on).
     */
    public synchronized RtcEngine getRtcEngine() {
        if (rtcEngine == null) {
            try {
                rtcEngine = RtcEngine.create(context, appId, eventHandler);
            } catch (Exception e) {
                throw new IllegalStateException("Agora engine not available: " + e.getMessage(), e);
            }
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.enableVideo();
            rtcEngine.enableAudioVolumeIndication(500, 3, false);
        }
        return rtcEngine;
    }

    private void post(Runnable work) {
        if (Thread.currentThread() == this) {
            work.run();
        } else if (handler != null) {
            handler.post(work);
        }
    }

    public void configEngine(int clientRole, int videoProfile) {
        engineConfig.clientRole = clientRole;
        engineConfig.videoProfile = videoProfile;
        post(() -> {
            getRtcEngine().setVideoProfile(videoProfile, false);
            getRtcEngine().setClientRole(clientRole);
        });
    }

    public void preview(boolean start, SurfaceView view, int uid) {
        post(() -> {
            if (start) {
                getRtcEngine().setupLocalVideo(new VideoCanvas(view, Constants.RENDER_MODE_HIDDEN, uid));
                getRtcEngine().startPreview();
            } else {
                getRtcEngine().stopPreview();
            }
        });
    }

    public void joinChannel(String channelKey, String channel, int uid) {
        engineConfig.channel = channel;
        engineConfig.uid = uid;
        post(() -> getRtcEngine().joinChannel(channelKey, channel, "", uid));
        Logger.d(TAG, "joinChannel " + channel + " uid=" + uid);
    }

    public void leaveChannel(String channel) {
        post(() -> {
            if (rtcEngine != null) {
                rtcEngine.leaveChannel();
            }
        });
        engineConfig.channel = null;
        Logger.d(TAG, "leaveChannel " + channel);
    }

    /**
     * Destroys the engine; a later call creates a new one.
     */
    public void stopEngine() {
        post(() -> {
            synchronized (RtcWorkerThread.this) {
                if (rtcEngine != null) {
                    RtcEngine.destroy();
                    rtcEngine = null;
                }
            }
        });
    }

    /**
     * Ends the thread once the work already posted has run.
     */
    public void exit() {
        post(() -> {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        });
    }
}
