/*
 * Publishes the local camera and microphone to the video-room plugin and turns WebRTC send
 * statistics into a JSON report. startPush builds an audio and a video track into one local
 * stream, hands it to the plugin handle, creates an offer and sends it as a publish message;
 * stopPush sends unpublish, disconnects and disposes the media. The mute calls add or remove a
 * track and then send a configure message saying which tracks the stream still holds. getStats
 * asks the peer connection for stats; RtcStatsObserver keeps the previous counters in fields so
 * each later sample yields deltas, stores the report under reportLock and forwards the raw reports
 * to the registered observer.
 */
package com.galmeto.engine;

import android.util.Log;

import com.galmeto.engine.kkapi.AudioVolumeInfo;
import com.galmeto.engine.kkapi.IRtcEngineEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class KkPublisherPluginCallback2 implements IKkPluginCallbacks {
  public String TAG = "KkPublisherPluginCallback2";
  /**
   * Created once in the constructor and reused by every later push; all messages and the peer
   * connection go through this handle.
   */
  private KkPluginHandle mPublisher_pluginHandle;
  private String mAppId;
  private int mRoomId;
  private int mUserId;
  private String mStreamName;
  private IRtcEngineEventHandler mEventHandler;

  /**
   * Divisor that scales the audioInputLevel stat onto 0 to 255 in the stats observer.
   */
  private final int Float16_Max = 32767;
  /**
   * Ids given to the created tracks; the stats observer matches googTrackId against them to tell
   * the video sender report from the audio one.
   */
  private final String VIDEO_TRACK_ID = "1929283";
  private final String AUDIO_TRACK_ID = "1928882";
  private final String LOCAL_MEDIA_ID = "1198181";

  /**
   * Replaced by startPush and sent as streamId in the publish, unpublish and configure messages.
   */
  private int mStreamID = 0;
  /**
   * Written by the stats observer and read by getPublisherReportJson, both only inside reportLock,
   * so a reader gets either the previous report or the complete new one.
   */
  private JSONObject mPublisherReportJson = null;
  private Object reportLock = new Object();
  private MediaStream myStream = null;
  private AudioSource mAudioSource;
  private VideoSource mVideoSource;
  private AudioTrack mAudioTrack = null;
  private VideoTrack mVideoTrack = null;

  private JSONObject mJson = null;
  AndroidUtils systemHelper = null;
  /**
   * Set by getStats and used by the audio bitrate, which divides the byte delta by this value
   * times 1000.
   */
  private int getStats_Timeinterval = 0;
  String fps = null;
  String targetBitrate = null;
  String actualBitrate = null;
  String encWidth = null;
  String encHeight = null;
  /**
   * Counters from the previous sample; a value of zero means no baseline yet, so that sample only
   * records the counters and computes no rate.
   */
  int audioPacketsSent;
  int audioPacketsLost;
  long audiobytesSent;
  int videoPacketsSent;
  int videoPacketsLost;
  String inputvolume = null;

  long reportTime = 0;

  double systemCpuRate = 0.0;

  double appCpuRate = 0.0;

  String streamName = null;

  String pubId = null;

  String roomId = null;

  String flowType = "up";

  int videoKbps = 0;

  int videoFps = 0;

  double videoLostFrameRate = 0;

  int audioKbps = 0;

  double audioLostFrameRate = 0;

  int audioVolume = 0;

  private KKRtcEngine.KkStatObserver statsObserver;

  public KkPluginHandle getPublisherpluginHandle() {
    return mPublisher_pluginHandle;
  }

  @Override
  public void success(KkPluginHandle pkPluginHandle) {
    Log.d(TAG, "kk KkPublisherPluginCallback success");
  }

  @Override
  public void onCallbackError(String error) {

  }

  @Override
  public KkSupportedPluginPackages getPlugin() {
    return KkSupportedPluginPackages.KK_VIDEO_ROOM;
  }

  @Override
  public void onCleanup() {

  }

  @Override
  public void onDetached() {

  }

  @Override
  public void onLocalStream(MediaStream kkMediaStream) {

  }

  @Override
  public void onRemoteStream(MediaStream kkMediaStream) {

  }

  @Override
  public void onMessage(JSONObject kkJson, JSONObject kkJsep) {
  }

  @Override
  public void onData(Object kkLength) {

  }

  @Override
  public void onRemoveStream(MediaStream kkMediaStream) {

  }

  @Override
  public void onDataOpen(Object o) {

  }

  /**
   * Builds the plugin handle against the engine's server as a publisher and passes it the stream
   * id, so the handle exists before any push.
   */
  public KkPublisherPluginCallback2(int streamID, IRtcEngineEventHandler eventHandler) {
    mStreamID = streamID;
    mEventHandler = eventHandler;
    mJson = new JSONObject();
    systemHelper = new AndroidUtils();
    mPublisher_pluginHandle = new KkPluginHandle(KKRtcEngine.getKkRTCServer(),
        KkSupportedPluginPackages.KK_VIDEO_ROOM, null, this,
        KkPluginHandle.PluginCallbacksType.publisher, mEventHandler);
    mPublisher_pluginHandle.setStreamID(mStreamID);
  }

  /**
   * Media is created first because the handle needs myStream before the offer is made; the stream
   * id given here replaces the one from the constructor.
   */
  public void startPush(String streamName, int streamId) {
    KkLog.debug(TAG, "URtc KkPublisherPluginCallback2 startPush");
    createMediaSource();

    mStreamID = streamId;
    mPublisher_pluginHandle.setStreamID(mStreamID);
    mPublisher_pluginHandle.setMediaStream(myStream);
    // The offer asks to send audio and receive nothing, with trickle on and no remote jsep.
    mPublisher_pluginHandle.createOffer(new IPluginHandleWebRTCCallbacks() {
      @Override
      public void onSuccess(SessionDescription kkJsep) {
        try {
          // The SDP goes into a nested type and sdp object, wrapped in a publish_jsep message
          // tagged with the camera source and the stream id.
          JSONObject jsep = new JSONObject();
          JSONObject jobject = new JSONObject();
          jobject.put("type", "offer");
          jobject.put("sdp", kkJsep.description);
          jsep.put("type", "publish_jsep");
          jsep.put("streamSrc", "Cam");
          jsep.put("streamId", mStreamID);
          jsep.put("jsep",jobject);

          if (mPublisher_pluginHandle != null) {
            // One encoding capped at KKRtcConfig.getAudioBitrate() is set on the first sender of
            // the peer connection before the publish message goes out.
            RtpParameters parameters = new RtpParameters();
            RtpParameters.Encoding encoding = new RtpParameters.Encoding();
            encoding.maxBitrateBps = KKRtcConfig.getAudioBitrate();
            parameters.encodings.add(encoding);
            RtpSender rs = mPublisher_pluginHandle.getPeerConnection().getSenders().get(0);
            rs.setParameters(parameters);

            mPublisher_pluginHandle.sendMessage(jsep);
            KkLog.debug(TAG, "URtc KkPublisherPluginCallback2 startPush onSuccess");
            // Reports the result through onError with code 0.
            mEventHandler.onError(0, "推流成功...");
          }
        } catch (Exception e) {
          KkLog.error(TAG, "URtc KkPublisherPluginCallback2 startPush ex = " + e.toString());
        }
      }

      @Override
      public void onCallbackError(String error) {
      }

      @Override
      public KkMediaConstraints getMedia() {
        KkMediaConstraints media = new KkMediaConstraints();
        media.setRecvAudio(false);
        media.setRecvVideo(false);
        media.setSendAudio(true);
        return media;
      }

      @Override
      public Boolean getTrickle() {
        return true;
      }

      @Override
      public JSONObject getJsep() {
        return null;
      }
    });
  }

  /**
   * deleteMediaSource runs after the try, so the media is released even when sending or
   * disconnecting throws.
   */
  public void stopPush() {
    try {
      JSONObject request = new JSONObject();
      request.put("type", "unpublish");
      request.put("streamId", mStreamID);
      if (mPublisher_pluginHandle != null){
        mPublisher_pluginHandle.sendMessage(request);
      }
      mPublisher_pluginHandle.disconnect_local();
      mEventHandler.onError(0, "停止推流成功...");
    } catch (Exception e) {
      Log.d(TAG, "kk stopPush ex = " + e.toString());
    }
    deleteMediaSource();
  }

  /**
   * Each flag is true when there is no stream or the stream still holds that track; muting video
   * leaves audio true and sends video false, together with the configured bitrate.
   */
  public void configure() {
    try {
      JSONObject jParam = new JSONObject();
      JSONObject request = new JSONObject();
      jParam.put("audio", myStream == null || myStream.audioTracks.contains(mAudioTrack));
      jParam.put("video", myStream == null || myStream.videoTracks.contains(mVideoTrack));
      jParam.put("bitrate", KKRtcConfig.getBitrate());
      request.put("type", "configure");
      request.put("streamId", mStreamID);
      request.put("params", jParam);
      if (mPublisher_pluginHandle != null){
        mPublisher_pluginHandle.sendMessage(request);
      }
      KkLog.debug(TAG, "URtc KkPublisherPluginCallback2 configure");
    } catch (Exception e) {
    }
  }

  public void setRemoteDescription(JSONObject jsep) {
    // Passes the remote jsep to the handle with no SDP of its own and trickle off.
    mPublisher_pluginHandle.handleRemoteJsep(new PluginHandleWebRTCCallbacks(null, jsep, false));
  }

  /**
   * Dereferences myStream, so it needs a stream made by startPush and not yet cleared by stopPush;
   * configure then tells the plugin the new track set.
   */
  public void muteLocalVideoStream(boolean mute) {
    if (true == mute) {
      myStream.removeTrack(mVideoTrack);
    } else {
      myStream.addTrack(mVideoTrack);
    }
    configure();
  }

  public void muteLocalAudioStream(boolean mute) {
    if (true == mute) {
      myStream.removeTrack(mAudioTrack);
    } else {
      myStream.addTrack(mAudioTrack);
    }
    configure();
  }

  /**
   * Returns false without a peer connection; otherwise stores the interval for the bitrate maths
   * and returns what the peer connection's getStats returns, with results arriving in
   * RtcStatsObserver.
   */
  public boolean getStats(int timeInterval) {
    if (mPublisher_pluginHandle.getPeerConnection() == null) {
      return false;
    }
    getStats_Timeinterval = timeInterval;
    return mPublisher_pluginHandle.getPeerConnection().getStats(new RtcStatsObserver(), null);
  }

  public void setKkStatObserver(KKRtcEngine.KkStatObserver observer) {
    statsObserver = observer;
  }

  /**
   * Runs once per stats request, reading the sender reports and the bandwidth report and updating
   * the outer class's fields, so values not found in a sample keep their last value.
   */
  public class RtcStatsObserver implements StatsObserver {
    @Override
    public void onComplete(StatsReport[] statsReports) {
      StringBuilder bwe_builder = new StringBuilder();
      StringBuilder candidate_builder = new StringBuilder();
      StringBuilder video_builder = new StringBuilder();
      int lastVideoKbps = videoKbps;
      int lastAudioKbps = audioKbps;
      JSONObject jReport = new JSONObject();
      // User and room ids are refreshed from the gateway callbacks when they exist; otherwise the
      // last values stay.
      if (null != KKRtcEngine.getGatewayCallbacks()) {
        pubId = String.valueOf(KKRtcEngine.getGatewayCallbacks().getUserID());
        roomId = String.valueOf(KKRtcEngine.getGatewayCallbacks().getRoomID());
      }
      streamName = mStreamName;
      flowType = "up";
      Map<String, String> Statslist = new HashMap<>();
      for (StatsReport report : statsReports) {
        // Only sending ssrc reports are used; the track id decides whether a report feeds the
        // video or the audio figures.
        if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send")) {
          Map<String, String> reportMap = getReportMap(report);
          String trackId = reportMap.get("googTrackId");
          if (trackId != null && trackId.contains(VIDEO_TRACK_ID)) {
            fps = reportMap.get("googFrameRateSent");
            videoFps = Integer.parseInt(fps);

            video_builder.append(report.id).append("\n");
            for (StatsReport.Value value : report.values) {
              String name = value.name.replace("goog", "");
              video_builder.append(name).append("=").append(value.value).append("\n");
            }
            encWidth = reportMap.get("googFrameWidthSent");
            encHeight = reportMap.get("googFrameHeightSent");
            if (videoPacketsSent == 0) {
              String packetsSent = reportMap.get("packetsSent");
              String packetsLost = reportMap.get("packetsLost");
              if (packetsSent != null) {
                videoPacketsSent = Integer.parseInt(packetsSent);
              }
              if (packetsLost != null) {
                videoPacketsLost = Integer.parseInt(packetsLost);
              }
            } else {
              String packetsSent = reportMap.get("packetsSent");
              String packetsLost = reportMap.get("packetsLost");
              if ((packetsLost != null) && (packetsSent != null)) {
                int _packetsLost = Integer.parseInt(packetsLost);
                int _packetsSent = Integer.parseInt(packetsSent);
                // Loss ratio over this sample only, using the previous counters as the baseline.
                // For example, lost going from 10 to 13 while sent goes from 1000 to 1300 gives 3
                // / 300 = 0.01. If no packets were sent since the last sample, the rate is 0.
                int _sentDelta = _packetsSent - videoPacketsSent;
                videoLostFrameRate =
                    _sentDelta > 0 ? (double) (_packetsLost - videoPacketsLost) / _sentDelta : 0;
                videoPacketsLost = _packetsLost;
                videoPacketsSent = _packetsSent;
              }
            }
          }
          if (trackId != null && trackId.contains(AUDIO_TRACK_ID)) {
            inputvolume = reportMap.get("audioInputLevel");
            if (inputvolume != null) {
              // Example: a level of 16384 gives 16384 * 255 / 32767 = 127, reported for mUserId as
              // a single volume entry.
              audioVolume = Integer.parseInt(inputvolume) * 255 / Float16_Max;
              AudioVolumeInfo[] infos = {new AudioVolumeInfo(mUserId, audioVolume)};
              mEventHandler.onAudioVolumeIndication(infos, 1, audioVolume);
            }
            // The first sample with a byte count only sets the baseline; later ones measure from
            // it.
            if (audiobytesSent == 0) {
              String bytesSent = reportMap.get("bytesSent");
              if (bytesSent != null) {
                audiobytesSent = Long.parseLong(bytesSent);
              }
            } else {
              String bytesSent = reportMap.get("bytesSent");
              if (bytesSent != null) {
                long _bytesSent = Long.parseLong(bytesSent);
                // Example: bytes going from 100000 to 150000 with an interval of 2 gives 50000 * 8
                // / 2000 = 200.
                audioKbps =
                    (int) (((_bytesSent - audiobytesSent) * 8) / ((getStats_Timeinterval * 1000)));
                audiobytesSent = _bytesSent;
              }
            }
            if (audioPacketsSent == 0) {
              String packetsSent = reportMap.get("packetsSent");
              String packetsLost = reportMap.get("packetsLost");
              if (packetsSent != null) {
                audioPacketsSent = Integer.parseInt(packetsSent);
              }
              if (packetsLost != null) {
                audioPacketsLost = Integer.parseInt(packetsLost);
              }
            } else {
              String packetsSent = reportMap.get("packetsSent");
              String packetsLost = reportMap.get("packetsLost");
              if ((packetsLost != null) && (packetsSent != null)) {
                int _packetsLost = Integer.parseInt(packetsLost);
                int _packetsSent = Integer.parseInt(packetsSent);
                // When packetsSent has not changed since the last sample the quotient is NaN or
                // infinite; the report writes 0 for those values.
                audioLostFrameRate =
                    (double) (_packetsLost - audioPacketsLost) / (_packetsSent - audioPacketsSent);
                audioPacketsLost = _packetsLost;
                audioPacketsSent = _packetsSent;
              }
            }
          }
        }
        else if (report.id.equals("bweforvideo")) {
          Map<String, String> reportMap = getReportMap(report);
          targetBitrate = reportMap.get("googTargetEncBitrate");
          actualBitrate = reportMap.get("googActualEncBitrate");
          // googActualEncBitrate is in bits per second, so 1500000 becomes 1500.
          videoKbps = Integer.parseInt(actualBitrate) / 1000;

          bwe_builder.append(report.id).append("\n");
          for (StatsReport.Value value : report.values) {
            String name = value.name.replace("goog", "").replace("Available", "");
            bwe_builder.append(name).append("=").append(value.value).append("\n");
          }
        } else if (report.type.equals("googCandidatePair")) {
          Map<String, String> reportMap = getReportMap(report);
          String activeConnection = reportMap.get("googActiveConnection");
          // Only the pair flagged as the active connection is copied into the candidate text.
          if (activeConnection != null && activeConnection.equals("true")) {
            candidate_builder.append(report.id).append("\n");
            for (StatsReport.Value value : report.values) {
              String name = value.name.replace("goog", "");
              candidate_builder.append(name).append("=").append(value.value).append("\n");
            }
          }
        }
        Statslist.putAll(Statslist);
      }

      // The report carries the current wall-clock time in milliseconds with the latest rates,
      // whether or not this sample updated them.
      reportTime = System.currentTimeMillis();
      try {
        jReport.put("reportTime", reportTime);
        jReport.put("systemCpuRate", systemCpuRate);
        jReport.put("appCpuRate", appCpuRate);
        jReport.put("streamName", streamName);
        jReport.put("pubId", pubId);
        jReport.put("roomId", roomId);
        jReport.put("flowType", flowType);
        jReport.put("videoKbps", videoKbps);
        jReport.put("videoFps", videoFps);
        jReport.put("videoLostFrameRate", videoLostFrameRate);
        jReport.put("audioKbps", audioKbps);
        jReport.put("audioLostFrameRate",
            Double.isNaN(audioLostFrameRate) || Double.isInfinite(audioLostFrameRate)
                ? 0 : audioLostFrameRate);
        jReport.put("audioVolume", audioVolume);
      } catch (Exception e) {
      }
      // The new object is swapped in whole, so a reader never sees a partly filled report.
      synchronized (reportLock) {
        mPublisherReportJson = jReport;
      }

      // Called after the report is stored, with this publisher and the raw reports.
      if (statsObserver != null) {
        statsObserver.onRtcStat(KkPublisherPluginCallback2.this, statsReports);
      }
    }
  }

  public int getStreamID() {
    return mStreamID;
  }

  /**
   * Returns null until the first stats sample completes.
   */
  public JSONObject getPublisherReportJson() {
    synchronized (reportLock) {
      return mPublisherReportJson;
    }

  }

  /**
   * The stream name is copied into each report and the user id tags the audio volume indication.
   */
  public void setPublisherInfo(String appId, int roomId, int userId, String streamName) {
    mAppId = appId;
    mUserId = userId;
    mRoomId = roomId;
    mStreamName = streamName;
  }

  /**
   * A value name that appears twice keeps its last value.
   */
  private Map<String, String> getReportMap(StatsReport report) {
    Map<String, String> reportMap = new HashMap<String, String>();
    for (StatsReport.Value value : report.values) {
      reportMap.put(value.name, value.value);
    }
    return reportMap;
  }

  public void createMediaSource() {
    // Turns on the WebRTC echo canceller and noise suppressor before the audio source is built, so
    // the source is created with them.
    WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
    WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);

    MediaConstraints audioConstraints = new MediaConstraints();
    audioConstraints.optional
        .add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
    audioConstraints.optional
        .add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
    audioConstraints.optional
            .add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
    audioConstraints.optional
            .add(new MediaConstraints.KeyValuePair("googNoiseSupression", "true"));

    audioConstraints.optional
        .add(new MediaConstraints.KeyValuePair("googNoisesuppression2", "true"));
    audioConstraints.optional
        .add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
    audioConstraints.optional
        .add(new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));

    // The only mandatory constraint; the others are optional, so the source can still be built
    // without them.
    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googDAEchoCancellation", "true"));

    AudioSource audioSource = KKRtcEngine.PcFactory().createAudioSource(audioConstraints);
    mAudioSource = audioSource;
    mAudioTrack = KKRtcEngine.PcFactory().createAudioTrack(AUDIO_TRACK_ID, audioSource);

    // The video source wraps the engine's shared video capturer.
    VideoSource videoSource =
        KKRtcEngine.PcFactory().createVideoSource(KKRtcEngine.getVideoCapture());
    mVideoSource = videoSource;
    mVideoTrack = KKRtcEngine.PcFactory().createVideoTrack(VIDEO_TRACK_ID, videoSource);
    MediaStream mediaStream = null;
    // The stream is created only if at least one track exists, and holds only the tracks that do;
    // with none, myStream stays null.
    if (mAudioTrack != null || mVideoTrack != null) {
      mediaStream = KKRtcEngine.PcFactory().createLocalMediaStream(LOCAL_MEDIA_ID);
      if(null != mAudioTrack){
        mediaStream.addTrack(mAudioTrack);
      }
      if(null != mVideoTrack){
        mediaStream.addTrack(mVideoTrack);
      }
    }
    myStream = mediaStream;
  }

  public void deleteMediaSource() {
    // Each track is removed from the stream before it is disposed; then the stream and the
    // sources go.
    if (null != myStream) {
      if (null != mAudioTrack) {
        myStream.removeTrack(mAudioTrack);
        mAudioTrack.dispose();
      }
      if (null != mVideoTrack) {
        myStream.removeTrack(mVideoTrack);
        mVideoTrack.dispose();
      }
      myStream.dispose();
    }
    // Sources are disposed after the tracks that use them and set to null so a second call skips
    // them.
    if (mAudioSource != null) {
      mAudioSource.dispose();
      mAudioSource = null;
    }
    if (mVideoSource != null) {
      mVideoSource.dispose();
      mVideoSource = null;
    }
    // With myStream null, configure reports both audio and video as true until startPush builds a
    // new stream.
    myStream = null;
  }
}
