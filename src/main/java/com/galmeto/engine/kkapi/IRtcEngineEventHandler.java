/*
 * Declares every callback the engine raises toward the app. These range from errors and connection
 * loss to room membership, stream publishing, device changes, first-frame events and periodic
 * statistics. None of the methods has a default body, so an implementer supplies all 49. The
 * nested classes are plain holders with public fields: RtcStats goes to onRtcStats and
 * onLeaveRoom, LocalVideoStats to onLocalVideoStats, and RemoteVideoStats to onRemoteVideoStats.
 */
package com.galmeto.engine.kkapi;

import java.util.List;

import org.json.JSONObject;

public interface IRtcEngineEventHandler {
    /**
     * Reasons 0 to 2 for a user going offline; onUserOffline carries a reason int.
     */
    static final int USER_OFFLINE_QUIT               = 0;
    
    static final int USER_OFFLINE_DROPPED            = 1;
    
    static final int USER_OFFLINE_BECOME_AUDIENCE    = 2;
    
    /**
     * One snapshot of call totals, bit rates in kbps, user count and CPU use. The two CPU fields
     * are doubles; all the others are ints.
     */
    static class RtcStats {
        /**
         * 通话时长，单位为秒。
         */
        public int totalDuration;
        /**
         * 本地用户发送的总数
         */
        public int txBytes;
        /**
         * 本地用户接收的总数
         */
        public int rxBytes;
        /**
          * 本地用户发送音视频的总码率(kbps)。
          */
        public int txKBitRate;
        /**
          * 本地用户接收音视频的总码率(kbps)。
          */
        public int rxKBitRate;
      
        
        /**
         * 本地用户发送音频的码率(kbps)。
         */
        public int txAudioKBitRate;
        /**
          * 本地用户接收音频的码率(kbps)。
          */
        public int rxAudioKBitRate;
        /**
         * 本地用户发送视频的码率(kbps)。
         */
        public int txVideoKBitRate;
        /**
          * 本地用户接收视频的码率(kbps)。
          */
        public int rxVideoKBitRate;
      
        /**
         * 当前频道的用户数
         */
        public int users;
        /**
         * 末公里的延时（毫秒）
         */
        public int lastmileDelay;
        /**
         * 应用程序的CPU使用情况（%）。
         */
        public double  cpuAppUsage;
        /**
         * 系统总的CPU使用情况（%）。
         */
        public double  cpuTotalUsage;
        
    }
    
    /**
     * Holds only the send-side frame rate and bit rate.
     */
    static class LocalVideoStats {
        /**
         * 发送帧率 - fps。
         */
        public int sentFrameRate;
        
        /**
         * 发送比特率 - Kbps。
         */
        public int sentBitrate;
    }
    
    /**
     * Receive-side figures for one remote user, identified by uid.
     */
    static class RemoteVideoStats {
        /**
         * 用户ID
         */
        public int    uid;
        /**
         * 所述用户的视频流类型
         */
        public int    rxStreamType;
        /**
         * 视频宽度 - px
         */
        public int    width;
        /**
         * 视频高度 - px
         */
        public int    height;
        /**
         * 接收比特率
         */
        public int    receivedBitrate;
        
        /**
         * 接收帧率（帧/秒）。
         */
        public int    receivedFrameRate;
        
        /**
         * 延时
         * @deprecated
        */
        @Deprecated
        public int    delay;    
    }

    
    /**
     * onWarning and onError each get an int code and a message, with values from ErrorCode.
     */
    public   void onWarning(int warning, String msg);
    
    public   void onError(int error, String msg);
    
    public   void onStreamUnpublished(String streamID);
    
    /**
     * A publishing result arrives as a JSON message plus an int error, the same shape that
     * onStreamSuscribing uses.
     */
    public   void onStreamPublished(JSONObject msg, int error);
    
    public   void onConnectionLost();
    
    public   void onConnectionInterrupted();
    
    public   void onConnectionBanned();

    public   void onRefreshRecordingServiceStatus(int status);
    
    public   void onTranscodingUpdated();
    
    public   void onStreamInjectedStatus(String url, int uid, int status);
    
    public   void onStreamMessage(int uid, int streamId, String data);
    
    public   void onStreamMessageError(int uid, int streamId, int code, int missed, int cached);
    
    public   void onRequestToken();
    
    public   void onLocalVideoStats(LocalVideoStats stats);
    
    /**
     * delay and lost are shorts, narrower than the int parameters elsewhere in this interface.
     */
    public   void onAudioQuality(int uid, int quality, short delay, short lost);
    
    /**
     * speakers pairs each uid with its volume, and totalVolume and count come alongside the array.
     */
    public   void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume, int count);
    
    public   void onActiveSpeaker(int uid);
    
    public   void onVideoSizeChanged(int uid, int width, int height, int rotation);
    
    public   void onLastmileQuality(int quality);
    
    public   void onNetworkQuality(int uid, int txQuality, int rxQuality);
    
    public   void onLeaveRoom(RtcStats stats);
    
    public   void onRtcStats(RtcStats stats);
    
    public   void onAudioDeviceStateChanged(String deviceId, int deviceType, int deviceState);
    
    public   void onVideoDeviceStateChanged(String deviceId, int deviceType, int deviceState);
    
    public   void onFirstLocalAudioFrame(int uid, int elapsed);

    public   void onFirstLocalVideoFrame(int uid, int width, int height, int elapsed);

    
    /**
     * Join and rejoin both report the room under the name channel, with the uid and an int elapsed
     * value.
     */
    public  void  onJoinRoomSuccess(final String channel, int uid, int elapsed);
    
    public  void  onRejoinRoomSuccess(final String channel, int uid, int elapsed);
    
    public   void onPublishingRequestReceived(int uid);

    public   void onUnpublishingRequestReceived(int uid);
    
    public   void onPublishingRequestAnswered(int uid, int result, int error);

    public   void onVideoStopped();

    public   void onRemoteVideoStats(RemoteVideoStats stats);
    
    /**
     * Join and offline events carry the user's stream ids as strings; onUserJoined adds an
     * autoPlay int and onUserOffline a reason int.
     */
    public   void onUserJoined(final int uid, List<String> streams, int autoPlay);
    
    public   void onStreamRetry(final String streamID);
    
    public   void onUserOffline(final int uid, List<String> streams, int reason);
    
    public   void onUserMuteAudio(int uid, boolean muted);
    
    public   void onUserMuteVideo(int uid, boolean muted);
    
    public   void onUserEnableVideo(int uid, boolean enabled);
    
    public   void onUserEnableLocalVideo(int uid, boolean enabled);
    
    /**
     * Reports a subscription with the stream described as JSON and an int error.
     */
    public   void onStreamSuscribing(JSONObject stream, int error);
    
    public   void onMediaEngineLoadSuccess();

    public   void onMediaEngineStartCallSuccess();
    
    public   void onCameraReady();
    
    public   void onCameraFocusAreaChanged(int x, int y, int width, int height);
    
    public void onClientRoleChanged(int render, int newRole);

    public   void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
    
    public   void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);
    
    public void onFirstRemoteAudioFrame(int uid, int elapsed);
}
