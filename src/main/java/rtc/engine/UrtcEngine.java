package rtc.engine;

import android.app.Application;
import android.view.SurfaceView;

/**
 * The engine of the default play tool (RoomInfo.WEBRTC). It keeps the engine state the room reads
 * (joined, anchor mode, publishing, microphone) and reports the join to its listener; it carries
 * no media yet, so it gives the room no local or remote surfaces.
 */
public class UrtcEngine extends BaseEngine {

    public UrtcEngine(Application application) {
        super(application);
    }

    @Override
    public void init() {
        setAudienceMode();
    }

    /**
     * Anchor mode publishes the local stream; with no media there is no preview to return.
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
    }

    @Override
    public SurfaceView startPreview() {
        return null;
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void switchCamera2() {
    }

    /**
     * Joins the room's channel; the listener hears the join on the engine's handler.
     */
    @Override
    public void joinChannel(String token, int roomId, int uid) {
        joined = true;
        handler.post(() -> runWhenListening(() -> listener.onJoinSuccess(String.valueOf(roomId), uid, 0)));
    }

    @Override
    public void release() {
        setAudienceMode();
        joined = false;
    }

    @Override
    public SurfaceView setupRemoteVideo2(int uid, String streamName, String videoProfile, boolean muted) {
        return null;
    }

    /**
     * No camera to mute.
     */
    @Override
    public void muteLocalVideo(boolean muted) {
    }
}
