/*
 * Holds the state shared by engine implementations: role, join, start, publish, audio-mute and
 * remote-video flags, plus the listener, application context and a Handler. Setters here only
 * record values; subclasses do the SDK work and call super to keep the flags in step. The
 * down-user hooks are empty here.
 */
package rtc.engine;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import java.util.List;

public abstract class BaseEngine implements EngineApi {
    private boolean anchorMode;
    protected Context context;
    protected EngineListener listener;
    protected boolean videoEnabled;
    protected Handler handler;
    protected boolean joined;
    private boolean started;
    private boolean localAudioMuted;
    /**
     * Defaults to 3; this class only stores and returns it.
     */
    private int maxRemoteViews = 3;
    private boolean remoteVideoEnabled;
    private boolean publishing;

    public BaseEngine(Application application) {
        super();
        this.context = application;
        // The no-argument Handler binds to the constructing thread's Looper, so the engine must be
        // built on a thread that has one, and posted work runs there.
        this.handler = new Handler();
    }

    @Override
    public void setAudienceMode() {
        anchorMode = false;
    }

    @Override
    public SurfaceView setAnchorMode() {
        this.anchorMode = true;
        return null;
    }

    protected boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isAnchorMode() {
        return anchorMode;
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;

    }

    public void setListener(EngineListener listener) {
        this.listener = listener;
    }

    protected void runWhenListening(Runnable runnable) {
        if (listener != null) {
            runnable.run();
        }
    }

    public void startPublishing() {
        publishing = true;
    }

    public void stopPublishing() {
        publishing = false;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public boolean isJoined() {
        return joined;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }


    public void setLocalAudioMuted(boolean muted) {
        this.localAudioMuted = muted;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public void setMaxRemoteViews(int maxRemoteViews) {
        this.maxRemoteViews = maxRemoteViews;
    }

    public int getMaxRemoteViews() {
        return maxRemoteViews;
    }

    /**
     * One way: nothing here sets remoteVideoEnabled back to false.
     */
    public void enableRemoteVideo() {
        this.remoteVideoEnabled = true;
    }

    public boolean isRemoteVideoEnabled() {
        return remoteVideoEnabled;
    }

    public void removeDownUser(Integer uid) {
        //安卓子类去实现
    }

    public void addDownUser(int uid) {
    }

    public void setDownList(List<Integer> downList){}

    /**
     * Always false here, and AgoraEngine does not override it; it keeps down users in its own
     * list.
     */
    public boolean isUserDown(int uid){
        return false;
    }
}
