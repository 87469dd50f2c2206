package rtc;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The Agora engine events an engine wrapper listens to, as RtcWorkerThread's dispatcher passes
 * them on (called on the SDK's callback thread).
 */
public interface RtcEventHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int elapsed);

    void onUserMuteVideo(int uid, boolean muted);

    void onUserMuteAudio(int uid, boolean muted);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onNetworkQuality(int uid, int quality);

    /**
     * Per remote user: the delay (ms) stands for elapsed; txBytes is 0 (not reported for remote
     * users) and rxBytes is the received bitrate in kbps.
     */
    void onRemoteStats(int uid, int elapsed, int txBytes, int rxBytes);
}
