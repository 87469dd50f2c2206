/*
 * Receives the engine's reports about the channel, remote users and their views, mute state,
 * volume, stats and network quality, mostly keyed by uid.
 */
package rtc.engine;

import android.view.SurfaceView;

import callback.BooleanCallback;

import com.galmeto.engine.kkapi.AudioVolumeInfo;

public interface EngineListener {
    int getUid();

    void onJoinSuccess(String channel, int uid, int elapsed);

    void onAudioVolume(AudioVolumeInfo[] speakers, int totalVolume);

    void onUserDown(int uid);

    void onRemoteView(int uid, SurfaceView view);

    void onRemoteViewMuted(int uid, SurfaceView view, boolean muted);

    /**
     * The callback's Boolean decides whether AgoraEngine still builds a view: false does, true
     * does not.
     */
    void onRemoteSubscribe(int uid, BooleanCallback<Boolean> callback);

    void onRemoteAudioMuted(int uid, boolean muted);

    void onRemoteVolume(int uid, int volume);

    void onRemoteStats(int uid, int elapsed, int txBytes, int rxBytes);

    void onUserJoined(int uid);

    void onRemoteVideoMuted(int uid, boolean muted);

    void onNetworkQuality(int uid, int quality);

    void onUserOffline(int uid);

}
