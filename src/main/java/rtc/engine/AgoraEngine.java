/*
 * Drives an Agora RtcEngine owned by an RtcWorkerThread behind the EngineApi calls, and relays the
 * SDK's callbacks to the EngineListener held by the base class. Construction starts the worker,
 * waits for it, registers a single event handler and then runs init. Switching between audience
 * and anchor roles reconfigures the client role and stops or starts the local preview. A list of
 * down users decides which remote users get views: joins from listed uids are ignored, and listing
 * a uid mutes its audio and video and reports it as down, or as offline for the anchor uid.
 */
package rtc.engine;

import android.app.Application;
import android.view.SurfaceView;

import util.AppSession;
import util.Logger;

import rtc.RtcEventHandler;
import rtc.RtcWorkerThread;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;

import com.galmeto.engine.kkapi.AudioVolumeInfo;

public class AgoraEngine extends BaseEngine {
    private static final String TAG = "AgoraEngine";
    /**
     * Remote uid treated as the host: its view uses fit render mode and goes to onRemoteView, and
     * muting it is reported as offline rather than down.
     */
    public static final int ANCHOR_UID = 10000;
    public static final int SCREEN_UID = 10001;
    private RtcWorkerThread rtcHelper;
    //下麦中的用户
    private List<Integer> downUsers;

    public AgoraEngine(Application application) {
        super(application);
        initEngine();
        init();
    }

    private void initEngine() {
        if (rtcHelper == null) {
            rtcHelper = new RtcWorkerThread(context);
            rtcHelper.start();
            rtcHelper.waitForReady();

            rtcHelper.getEventHandler().addHandler(new RtcEventHandler() {
                @Override
                public void onRemoteStats(int uid, int elapsed, int txBytes, int rxBytes) {
                    if (listener != null) listener.onRemoteStats(uid, elapsed, txBytes, rxBytes);
                }

                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                    if (listener != null) listener.onJoinSuccess(channel, uid, elapsed);
                    // joined is set after the listener call, so isJoined still reads false inside
                    // onJoinSuccess.
                    joined = true;
                }

                @Override
                public void onUserOffline(int uid, int elapsed) {
                    // A leaving user is handled like a downed one: its streams are muted and the
                    // listener hears onUserOffline for the anchor uid or onUserDown otherwise.
                    muteRemoteUser(uid);
                }

                @Override
                public void onUserJoined(int uid, int elapsed) {
                    //如果该用户在下麦列表，什么都不做
                    handler.post(() -> handleUserJoined(uid));
                }

                // With remote video enabled, every uid but SCREEN_UID is offered to the listener
                // to subscribe, and a view is built only if it answers false; with it disabled, a
                // view is built at once, SCREEN_UID included.
                private void handleUserJoined(int uid) {
                    if (downUsers.contains(uid)) {
                        Logger.warn(TAG, uid + " is in downList dont subscribe");
                        return;
                    }
                    if (listener == null) return;//未设置listener就什么都不做
                    if (isRemoteVideoEnabled()) {
                        if (uid != SCREEN_UID) listener.onRemoteSubscribe(uid, subscribed -> onSubscribeResult(uid, subscribed));
                    } else {
                        handleUserIn(uid);
                    }
                }

                private void onSubscribeResult(int uid, Boolean subscribed) {
                    if (subscribed) return;
                    handleUserIn(uid);
                }

                private void handleUserIn(int uid) {
                    Logger.debug(TAG, "surfacebug,handleUserIn " + uid);
                    // setupRemoteVideo also unmutes the uid's audio and video, undoing an earlier
                    // muteRemoteUser.
                    SurfaceView view = setupRemoteVideo(uid, "", "", false);
                    if (uid == ANCHOR_UID) {//主播
                        getRtcEngine().setRemoteRenderMode(uid, io.agora.rtc.Constants.RENDER_MODE_FIT);
                        // The anchor's surface stays out of the media overlay layer while guest
                        // surfaces go into it, so guest views draw above the anchor's.
                        view.setZOrderMediaOverlay(false);
                        listener.onRemoteView(uid, view);
                    } else {//连麦者
                        view.setZOrderMediaOverlay(true);
                        listener.onRemoteViewMuted(uid, view, false);
                    }
                }

                @Override
                public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
                    if (listener == null || speakers == null) return;
                    // Copies the SDK records into the app's AudioVolumeInfo type in the same
                    // order; two speakers give a two-element array.
                    AudioVolumeInfo[] items = new AudioVolumeInfo[speakers.length];
                    for (int i = 0; i < speakers.length; i++) {
                        items[i] = new AudioVolumeInfo(speakers[i].uid, speakers[i].volume);
                    }
                    listener.onAudioVolume(items, totalVolume);
                }

                @Override
                public void onUserMuteVideo(int uid, boolean muted) {
                    if (listener != null) listener.onRemoteVideoMuted(uid, muted);
                }

                @Override
                public void onUserMuteAudio(int uid, boolean muted) {
                    if (listener != null) listener.onRemoteAudioMuted(uid, muted);
                }

                @Override
                public void onNetworkQuality(int uid, int quality) {
                    if (listener != null) listener.onNetworkQuality(uid, quality);
                }
            });
        }
    }

    @Override
    public void init() {
        Logger.info(TAG, "init");
        setAudienceMode();
        downUsers = new ArrayList<>();
    }

    @Override
    public void setAudienceMode() {
        // Only acts when leaving anchor mode. stopPreview must run before super clears the flag,
        // because it checks isAnchorMode; in the other order the preview would stay on. At
        // construction the flag is false, so init's call does nothing.
        if(!isAnchorMode()) return;
        Logger.info(TAG,"setAudienceMode");
        stopPreview();
        super.setAudienceMode();
        rtcHelper.configEngine(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE, 10);
    }

    @Override
    public SurfaceView setAnchorMode() {
        // Returns null and changes nothing if already an anchor; otherwise sets the flag,
        // configures the broadcaster role and returns the new preview view.
        if (isAnchorMode()) return null;
        Logger.info(TAG,"setAnchorMode");
        super.setAnchorMode();
        rtcHelper.configEngine(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER, 10);
        return startPreview();
    }

    @Override
    public SurfaceView startPreview() {
        Logger.info(TAG, "startPreview");
        int uid = AppSession.getInstance().getUid();
        SurfaceView view = createRendererView();
        if (view != null) {
            rtcHelper.getRtcEngine().setupLocalVideo(new VideoCanvas(view, io.agora.rtc.Constants.RENDER_MODE_HIDDEN, uid));
            view.setZOrderMediaOverlay(true);
            view.setKeepScreenOn(true);
            rtcHelper.preview(true, view, uid);

            // Without remote video, start runs 100 ms later through the handler, muting local
            // video and reporting this user as video-muted.
            if (!isRemoteVideoEnabled()) {
                handler.postDelayed(this::restartPreview, 100);
            }
        }
        return view;
    }

    private void restartPreview() {
        start();
    }

    @Override
    public void start() {
        // start mutes local video and stop unmutes it; both tell the listener, using the session
        // uid.
        super.start();
        muteLocalVideo(true);
        if (listener != null) listener.onRemoteVideoMuted(AppSession.getInstance().getUid(), true);
    }

    @Override
    public void stop() {
        super.stop();
        muteLocalVideo(false);
        if (listener != null) listener.onRemoteVideoMuted(AppSession.getInstance().getUid(), false);
    }

    @Override
    public void stopPreview() {
        Logger.info(TAG, "stopPreview");
        if (isAnchorMode()) rtcHelper.preview(false, null, AppSession.getInstance().getUid());
    }

    @Override
    public void switchCamera() {
        Logger.info(TAG, "switchCamera");
        getRtcEngine().switchCamera();
    }

    @Override
    public void joinChannel(String channelKey, int roomId, int uid) {
        Logger.info(TAG, "joinChannel roomId=" + roomId + ", uid=" + uid);
        // The room id becomes the channel name as decimal text, e.g. 1024 becomes "1024".
        rtcHelper.joinChannel(channelKey, roomId + "", uid);
    }

    @Override
    public SurfaceView setupRemoteVideo(int uid, String streamName, String videoProfile, boolean muted) {
        Logger.info(TAG, "setupRemoteVideo uid=" + uid + ", streamName=" + streamName + ", muted=" + muted);
        SurfaceView view = createRendererView();
        getRtcEngine().setupRemoteVideo(new VideoCanvas(view, io.agora.rtc.Constants.RENDER_MODE_HIDDEN, uid));
        getRtcEngine().muteRemoteAudioStream(uid, false);
        getRtcEngine().muteRemoteVideoStream(uid, false);
        return view;
    }

    @Override
    public void muteLocalVideo(boolean muted) {
        Logger.info(TAG, "muteLocalVideoStream:" + muted);
        getRtcEngine().muteLocalVideoStream(muted);
    }

    @Override
    public void setLocalAudioMuted(boolean muted) {
        if (isAnchorMode()) {
            Logger.info(TAG, "muteLocalAudioStream:" + muted);
            super.setLocalAudioMuted(muted);
            getRtcEngine().muteLocalAudioStream(muted);
            listener.onRemoteAudioMuted(AppSession.getInstance().getUid(), muted);
        }
    }

    @Override
    public void release() {
        Logger.info(TAG, "release");
        // The channel is left before the preview stops and the engine and worker shut down; joined
        // is cleared last.
        rtcHelper.leaveChannel(rtcHelper.getEngineConfig().channel);
        if (isAnchorMode()) {
            stopPreview();
        }
        rtcHelper.stopEngine();
        rtcHelper.exit();
        joined = false;
    }

    private SurfaceView createRendererView() {
        return RtcEngine.CreateRendererView(context);
    }

    public RtcEngine getRtcEngine() {
        return rtcHelper.getRtcEngine();
    }

    @Override
    public void removeDownUser(Integer uid) {
        downUsers.remove(uid);
    }

    @Override
    public void addDownUser(int uid) {
        downUsers.add(uid);
        muteRemoteUser(uid);
    }

    @Override
    public void setDownList(List<Integer> downList) {
        super.setDownList(downList);
        // A null list leaves the current down users untouched; any other list replaces them.
        if (downList == null) return;
        downUsers.clear();
        downUsers.addAll(downList);
        Logger.info(TAG, "onDownList => " + downList);
        for (Integer user : downList) {
            muteRemoteUser(user);
        }
        // If this user is broadcasting while listed, it drops to audience mode, which also stops
        // its preview, and reports itself down.
        if (isAnchorMode() && downList.contains(AppSession.getInstance().getUid())) {
            Logger.warn(TAG, "自己在推流却在下麦列表里，停止推流,并下讲台");
            setAudienceMode();
            if (listener != null) listener.onUserDown(AppSession.getInstance().getUid());
        }
    }

    private void muteRemoteUser(int uid) {
        getRtcEngine().muteRemoteAudioStream(uid, true);
        getRtcEngine().muteRemoteVideoStream(uid, true);
        if (listener != null) {
            if (uid == ANCHOR_UID) {
                listener.onUserOffline(uid);
            } else {
                listener.onUserDown(uid);
            }
        }
    }

}
