/*
 * Lists the engine operations callers use: role switching, preview, channel join, local and remote
 * media control, lifecycle and state queries. BaseEngine implements the flag-only parts and
 * AgoraEngine the SDK calls.
 */
package rtc.engine;

import android.view.SurfaceView;

public interface EngineApi {
    public void init();
    public void setAudienceMode();
    public SurfaceView setAnchorMode();
    public SurfaceView startPreview();
    public void stopPreview();
    public void switchCamera();
    /**
     * AgoraEngine names these channelKey, roomId and uid.
     */
    public void joinChannel(String token, int uid, int streamUid);
    public void release();
    public SurfaceView setupRemoteVideo(int uid, String streamName, String videoProfile, boolean muted);
    public void muteLocalVideo(boolean muted);
    public void setLocalAudioMuted(boolean muted);
    public void startPublishing();
    public void stopPublishing();
    public boolean isPublishing();
    public boolean isJoined();
    public boolean isLocalAudioMuted();
    public void start();
    public void stop();
    public boolean isStarted();

    public void setVideoEnabled(boolean enable);
}
