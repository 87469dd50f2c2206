/*
 * Receives and plays one remote publisher's media stream over a listener plugin handle, and turns
 * periodic WebRTC statistics into a per-stream JSON report. Subscribing sends a subscribe message.
 * createAnswer is then given the remote session description, answers it through the handle and
 * sends the answer back as a subscribe_jsep message. onRemoteStream then attaches the first video
 * track to the renderer built in the constructor. getStats starts an asynchronous stats request
 * whose RtcStatsObserver updates counters that persist between calls. It publishes the finished
 * report under reportLock and then notifies the registered KkStatObserver.
 */
package com.galmeto.engine;

import android.util.Log;

import com.galmeto.engine.kkapi.AudioVolumeInfo;
import com.galmeto.engine.kkapi.IAudioFrameObserver;
import com.galmeto.engine.kkapi.IPacketObserver;
import com.galmeto.engine.kkapi.IRecvStream;
import com.galmeto.engine.kkapi.IRtcEngineEventHandler;
import com.galmeto.engine.kkapi.IVideoFrameObserver;
import com.galmeto.engine.kkapi.VideoCanvas;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.KkVideoRendererGui;
import org.webrtc.MediaStream;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;

public class KKRtcRecvStream implements IKkPluginCallbacks, IRecvStream
{
    public String TAG = "KKRtcRecvStream";
    private KkPluginHandle mListener_pluginHandle;
    private IRtcEngineEventHandler mEventHandler;
    private JSONObject remoteObj, remoteJsep;
    private VideoRenderer.Callbacks mRenderercallbacks;
    private VideoRenderer     mRemoteRender;
    private MediaStream mStream;
    /**
     * Last cumulative counter values seen in a stats report; a zero means no baseline has been
     * taken yet, so the next report only records values instead of computing a rate.
     */
    int             audioPacketsRecv    = 0;
    int             videoPacketsRecv    = 0;
    long            audiobytesRecv      = 0;
    long            videobytesRecv      = 0;
    int             videoPacketsLost    = 0;
    int             audioPacketsLost    = 0;
    /**
     * 0x7fff is 32767, the full-scale audio output level that is mapped onto 0..255 for volume
     * callbacks.
     */
    private final int Float16_Max       = 0x7fff;
    /**
     * Set by subScribe and reused unchanged in the unsubscribe and subscribe_jsep messages, which
     * carry the same id.
     */
    private String mTransactionId   = null;

    /**
     * Latest complete stats report, replaced as a whole by the stats observer; read and written
     * only while holding reportLock.
     */
    private JSONObject mListenerReportJson = null;
    private Object reportLock = new Object();
    private KKRtcEngine.KkStatObserver statsObserver;
    AndroidUtils systemHelper = null;
    /**
     * Interval passed to the most recent getStats call, used as the divisor when turning byte
     * deltas into Kbps.
     */
    private int getStats_Timeinterval = 0;
    private String mStreamName;
    private boolean mAudioMuted = false, mVideoMuted = false;
    private boolean mbSubscribe = false;

    /**
     * Report values computed by the stats observer; each keeps its previous value when a report
     * lacks the data to recompute it.
     */
    String fps = null, inputvolume = null;
    long reportTime = 0;
    double systemCpuRate = 0;
    double appCpuRate = 0;
    String pubId = null, subId = null, roomId = null;
    String flowType = "down";
    int videoKbps = 0;
    int videoFps = 0;
    double videoLostFrameRate = 0;
    int audioKbps = 0;
    double audioLostFrameRate = 0;
    int audioVolume = 0;

    /**
     * pubId keeps the publisher id as a string for reports and is parsed back by getId; the
     * renderer wraps the caller's callbacks so the remote video track draws into them.
     */
    public KKRtcRecvStream(int publisherId, String streamName, VideoRenderer.Callbacks renderercallbacks, IRtcEngineEventHandler eventHandler) {
        mRenderercallbacks = renderercallbacks;
        mStreamName = streamName;
        pubId = String.valueOf(publisherId);
        mRemoteRender = new VideoRenderer(mRenderercallbacks);
        mEventHandler = eventHandler;
        systemHelper = new AndroidUtils();
        //创建一个订阅流的handle
        mListener_pluginHandle = new KkPluginHandle(KKRtcEngine.getKkRTCServer(),
                KkSupportedPluginPackages.KK_VIDEO_ROOM, null, this, KkPluginHandle.PluginCallbacksType.listener, mEventHandler);

        mListener_pluginHandle.setStreamName(streamName);
    }

    //订阅流
    public void subScribe(String streamName){
        // The id is the current time in whole seconds as a string, so two subscriptions started
        // within the same second get the same id.
        mTransactionId = String.valueOf(System.currentTimeMillis()/1000);
        try {
            JSONObject watchObj = new JSONObject();
            watchObj.put("type", "subscribe");
            watchObj.put("streamName", streamName);
            watchObj.put("transactionId", mTransactionId);
            mStreamName = streamName;

            Log.e(TAG,"subscribe: "+ watchObj.toString());
            mListener_pluginHandle.sendMessage(watchObj);
            // The id is handed to the handle after the message is sent; both use the same
            // mTransactionId value.
            mListener_pluginHandle.setTransactionId(mTransactionId);
            KkLog.debug(TAG, "URtc KKRtcRecvStream subScribe streamName = " + streamName);
        }
        catch (Exception e){
            KkLog.error(TAG,"URtc KKRtcRecvStream subScribe ex = " + e.toString());
        }
    }

    /**
     * Sends the unsubscribe request, removes the rendering target and reports a status message
     * through onError with code 0, which this class uses for success notices as well as errors.
     */
    public void unSubscribe(String streamName){
        try {
            JSONObject watchObj = new JSONObject();
            watchObj.put("type", "unsubscribe");
            watchObj.put("streamName", streamName);
            watchObj.put("transactionId", mTransactionId);

            mListener_pluginHandle.sendMessage(watchObj);

            KkVideoRendererGui.remove(mRenderercallbacks);
            KkLog.debug(TAG, "URtc KKRtcRecvStream unSubscribe streamName = " + streamName);
            mEventHandler.onError(0, "停止拉流成功...");
        }
        catch (Exception e){
            KkLog.error(TAG,"URtc KKRtcRecvStream unSubscribe ex = " + e.toString());
        }
        // Outside the try block, so the remote connection is torn down even when building or
        // sending the message threw.
        mListener_pluginHandle.disconnect_remote();
    }

    /**
     * Stores the remote description in a field so getJsep below can return it. If streamName is
     * missing, the exception is only logged, the previous mStreamName is kept and the answer is
     * still created.
     */
    public void subScribe_jsep(JSONObject remoteObj) {
        this.remoteObj = remoteObj;
        try {
            mStreamName = this.remoteObj.getString("streamName");
            KkLog.debug(TAG, "URtc KKRtcRecvStream subScribe_jsep");
        }
        catch (Exception e){
            KkLog.error(TAG,"URtc KKRtcRecvStream subScribe_jsep ex = " + e.toString());
        }

        mListener_pluginHandle.createAnswer(new IPluginHandleWebRTCCallbacks() {
            @Override
            public JSONObject getJsep() {
                return KKRtcRecvStream.this.remoteObj;
            }

            @Override
            public void onSuccess(SessionDescription desc) {
                // On success, the local answer SDP is wrapped as an answer-type jsep and sent with
                // the stream name and transaction id from subScribe.
                try {
                    JSONObject body = new JSONObject();
                    JSONObject jsep = new JSONObject();
                    jsep.put("type", "answer");
                    jsep.put("sdp", desc.description);

                    body.put("type", "subscribe_jsep");
                    body.put("streamName", mStreamName);
                    body.put("transactionId", mTransactionId);
                    body.put("jsep", jsep);

                    if(mListener_pluginHandle != null)
                        mListener_pluginHandle.sendMessage(body);

                    KkLog.debug(TAG, "URtc KKRtcRecvStream subScribe_jsep createAnswer onSuccess");
                    mEventHandler.onError(0, "拉流成功...");
                }
                catch (Exception e){
                    KkLog.error(TAG,"URtc KKRtcRecvStream subScribe_jsep createAnswer onSuccess ex = " + e.toString());
                }
            }

            @Override
            public void onCallbackError(String error) {
                KkLog.error(TAG,"URtc KKRtcRecvStream subScribe_jsep onCallbackError error = " + error);
            }

            @Override
            public KkMediaConstraints getMedia() {
                // Receive-only for audio and video and no audio sending; the video setting is
                // cleared to null rather than configured.
                KkMediaConstraints media = new KkMediaConstraints();
                media.setVideo(null);
                media.setRecvAudio(true);
                media.setRecvVideo(true);
                media.setSendAudio(false);

                return media;
            }

            @Override
            public Boolean getTrickle() {
                // Trickle is enabled, so candidates are not expected to be bundled into the
                // answer.
                return true;
            }
        });
    }

    /**
     * Takes receiver index 1 as the video receiver. Each missing link in the chain (connection,
     * receiver list, receiver, track) logs a distinct message and returns without changing
     * mVideoMuted.
     */
    private void muteRemoteVideoStream(boolean mute) {
        if( mListener_pluginHandle.getPeerConnection() == null){
            KkLog.error(TAG,"URtc KKRtcRecvStream muteRemoteVideoStream mute remote video 1");
            return;
        }
        if( mListener_pluginHandle.getPeerConnection().getReceivers() == null){
            KkLog.error(TAG, "URtc KKRtcRecvStream muteRemoteVideoStream mute remote video 2");
            return;
        }
        if(mListener_pluginHandle.getPeerConnection().getReceivers().get(1) == null){
            KkLog.error(TAG, "URtc KKRtcRecvStream muteRemoteVideoStream mute remote video 3");
            return;
        }
        if( ( mListener_pluginHandle.getPeerConnection().getReceivers().get(1)).track() == null ){
            KkLog.error(TAG, "URtc KKRtcRecvStream muteRemoteVideoStream mute remote video 4");
            return;
        }

        // The flag changes only once a track was found, so isMuteVideo reports the last mute that
        // actually reached a track.
        mVideoMuted = mute;
        ( mListener_pluginHandle.getPeerConnection().getReceivers().get(1)).track().setEnabled(!mute);
        // Besides disabling the track, the renderer is told to mute so the displayed picture
        // reflects the state too.
        KkVideoRendererGui.muteVideo(mRenderercallbacks, mute);
    }

    /**
     * Same guard chain as the video version but takes receiver index 0 as the audio receiver; it
     * does not touch the renderer.
     */
    private void muteRemoteAudioStream(boolean mute) {
        if( mListener_pluginHandle.getPeerConnection() == null){
            KkLog.error(TAG,"URtc KKRtcRecvStream muteRemoteAudioStream mute remote audio 1");
            return;
        }
        if( mListener_pluginHandle.getPeerConnection().getReceivers() == null){
            KkLog.error(TAG, "URtc KKRtcRecvStream muteRemoteAudioStream mute remote audio 2");
            return;
        }
        if(mListener_pluginHandle.getPeerConnection().getReceivers().get(0) == null){
            KkLog.error(TAG, "URtc KKRtcRecvStream muteRemoteAudioStream mute remote audio 3");
            return;
        }
        if( ( mListener_pluginHandle.getPeerConnection().getReceivers().get(0)).track() == null ){
            KkLog.error(TAG, "URtc KKRtcRecvStream muteRemoteAudioStream mute remote audio 4");
            return;
        }

        mAudioMuted = mute;
        // setEnabled's return value and the track kind are logged so the index-0 receiver can be
        // checked to be the audio one.
        boolean ret = ( mListener_pluginHandle.getPeerConnection().getReceivers().get(0)).track().setEnabled(!mute);
        KkLog.debug(TAG, "URtc KKRtcRecvStream mute remote audio :" + mute + " ret: " + ret + "kind " + ((( mListener_pluginHandle.getPeerConnection().getReceivers().get(0)).track().kind())));
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Returns null until the stats observer has published its first report.
     */
    public JSONObject getListenerReportJson() {
        synchronized (reportLock){
            return mListenerReportJson;
        }
    }

    /**
     * Returns false without recording the interval when no peer connection exists yet. Otherwise
     * it returns whether the stats request was accepted; results arrive later in RtcStatsObserver.
     */
    public boolean getStats(int timeinterval) {
        if (mListener_pluginHandle.getPeerConnection() == null)
            return false;

        // Stored before the request because the observer reads it when computing Kbps for this
        // round.
        getStats_Timeinterval = timeinterval;
        // A new observer per request, but all of them share this stream's counters, so each report
        // is computed relative to the previous one.
        return mListener_pluginHandle.getPeerConnection().getStats(new RtcStatsObserver(), null);
    }

    public void setKkStatObserver(KKRtcEngine.KkStatObserver observer) {
        statsObserver = observer;
    }

    @Override
    public void onMessage(JSONObject msg, JSONObject jsep) {
        KkLog.debug(TAG,"URtc KKRtcRecvStream onMessage msg = " + msg.toString());
    }

    @Override
    public void onLocalStream(MediaStream stream) {
        KkLog.debug(TAG,"URtc KKRtcRecvStream onLocalStream stream = " + stream);
    }

    /**
     * The stream is stored even when it has no video; only the first video track gets the
     * renderer.
     */
    @Override
    public void onRemoteStream(MediaStream stream) {
        mStream = stream;
        if( mStream.videoTracks.size() == 0 )
            return;

        KkLog.debug(TAG,"URtc KKRtcRecvStream onRemoteStream stream = " + stream);
        stream.videoTracks.get(0).addRenderer(mRemoteRender);
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        KkLog.debug(TAG,"URtc KKRtcRecvStream onRemoveStream");
        // Only the rendering target is removed; mStream keeps its reference.
        KkVideoRendererGui.remove(mRenderercallbacks);
    }

    @Override
    public KkSupportedPluginPackages getPlugin() {
        return KkSupportedPluginPackages.KK_VIDEO_ROOM;
    }

    @Override
    public void onCleanup() {

    }

    @Override
    public void onData(Object data) {

    }

    @Override
    public void onDataOpen(Object data) {

    }

    @Override
    public void onDetached() {

    }

    @Override
    public void success(KkPluginHandle pluginHandle) {

    }

    @Override
    public void onCallbackError(String error) {
        KkLog.debug(TAG,"URtc KKRtcRecvStream onCallbackError error = " + error);
    }

    /**
     * Non-static inner class so it can update the enclosing stream's counters and report fields
     * directly.
     */
    public class RtcStatsObserver implements StatsObserver {
        @Override
        public void onComplete(StatsReport[] statsReports) {
            StringBuilder bweInfo = new StringBuilder();
            StringBuilder pairInfo = new StringBuilder();
            StringBuilder ssrcInfo = new StringBuilder();

            int lastVideoKbps = videoKbps;
            int lastAudioKbps = audioKbps;
            JSONObject reportJson = new JSONObject();

            // subId and roomId are refreshed from the gateway each round when it exists; otherwise
            // they keep their earlier values, null at first.
            if(KKRtcEngine.getGatewayCallbacks() != null) {
                subId = String.valueOf(KKRtcEngine.getGatewayCallbacks().getUserID());
                roomId = String.valueOf(KKRtcEngine.getGatewayCallbacks().getRoomID());
            }
            flowType = "down";
            for (StatsReport report : statsReports) {
                // Only receive-side ssrc reports are used; the track id then decides between the
                // video branch ("janusv0") and the audio branch ("janusa0").
                if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {
                    Map<String, String> mapReport = getReportMap(report);
                    String mediaType = mapReport.get("googTrackId");

                    if(mediaType != null && mediaType.contains("janusv0")) {
                        // 1,fps
                        fps = mapReport.get("googFrameRateReceived");
                        // The received frame rate is copied as-is into videoFps, with no
                        // averaging.
                        videoFps = Integer.parseInt(fps);

                        ssrcInfo.append(report.id);
                        ssrcInfo.append("\n");
                        for (StatsReport.Value value : report.values) {
                            ssrcInfo.append(value.name.replace("goog", ""));
                            ssrcInfo.append("=");
                            ssrcInfo.append(value.value);
                            ssrcInfo.append("\n");
                        }

                        // First report only records the cumulative byte count; Kbps is computed
                        // from the second report onward.
                        if (videobytesRecv == 0) {
                            String value = mapReport.get("bytesReceived");
                            if (value != null) {
                                videobytesRecv = Long.parseLong(value);
                            }
                        } else {
                            String value = mapReport.get("bytesReceived");
                            if (value != null) {
                                long lValue = Long.parseLong(value);
                                // Delta bytes times 8 over interval*1000: with timeinterval 2 and
                                // bytes rising from 1000000 to 1250000, 8*250000/2000 gives 1000.
                                videoKbps = (int) (8 * (lValue - videobytesRecv) / (getStats_Timeinterval * 1000));
                                videobytesRecv = lValue;
                            }
                        }
                        // videoLostFrameRate
                        if (videoPacketsRecv == 0) {
                            String recvValue = mapReport.get("packetsReceived");
                            String losValue = mapReport.get("packetsLost");
                            if (recvValue != null) {
                                videoPacketsRecv = Integer.parseInt(recvValue);
                            }

                            if (losValue != null) {
                                videoPacketsLost = Integer.parseInt(losValue);
                            }
                        } else {
                            String recvValue = mapReport.get("packetsReceived");
                            String losValue = mapReport.get("packetsLost");
                            if (losValue != null && recvValue != null) {
                                int l_losValue = Integer.parseInt(losValue);
                                int l_recvValue = Integer.parseInt(recvValue);
                                // Loss rate is new losses over new receptions: lost 10 to 15 and
                                // received 1000 to 1500 gives 5/500 = 0.01. When no new packets
                                // arrived, the previous rate is kept.
                                if (l_recvValue != videoPacketsRecv)
                                    videoLostFrameRate = (double) (l_losValue - videoPacketsLost) / (l_recvValue - videoPacketsRecv);

                                videoPacketsLost = l_losValue;
                                videoPacketsRecv = l_recvValue;
                            }
                        }
                    }

                    if(mediaType != null && mediaType.contains("janusa0")) {
                        // 1,audio level
                        inputvolume = mapReport.get("audioOutputLevel");
                        if(inputvolume != null) {
                            // Scales the level onto 0..255 with integer division: 16383*255/32767
                            // gives 127.
                            audioVolume = (Integer.parseInt(inputvolume) * 255) / Float16_Max;
                            AudioVolumeInfo audioVolumeInfo[] = { new AudioVolumeInfo(Integer.parseInt(pubId), audioVolume)};
                            // One entry for this publisher, with the count set to 1 and the same
                            // value as total volume.
                            mEventHandler.onAudioVolumeIndication(audioVolumeInfo, 1, audioVolume);
                        }

                        if (audiobytesRecv == 0) {
                            String value = mapReport.get("bytesReceived");
                            if (value != null) {
                                audiobytesRecv = Long.parseLong(value);
                            }
                        } else {
                            String value = mapReport.get("bytesReceived");
                            if (value != null) {
                                long lValue = Long.parseLong(value);
                                // Same Kbps formula and baseline handling as the video branch,
                                // using the audio byte counter.
                                audioKbps = (int) (8 * (lValue - audiobytesRecv) / (getStats_Timeinterval * 1000));
                                audiobytesRecv = lValue;
                            }
                        }

                        //audioLostFrameRate
                        if (audioPacketsRecv == 0) {
                            String recvValue = mapReport.get("packetsReceived");
                            String losValue = mapReport.get("packetsLost");
                            if (recvValue != null) {
                                audioPacketsRecv = Integer.parseInt(recvValue);
                            }

                            if (losValue != null) {
                                audioPacketsLost = Integer.parseInt(losValue);
                            }
                        } else {
                            String recvValue = mapReport.get("packetsReceived");
                            String losValue = mapReport.get("packetsLost");
                            if (losValue != null && recvValue != null) {
                                int l_losValue = Integer.parseInt(losValue);
                                int l_recvValue = Integer.parseInt(recvValue);
                                // Same loss-rate rule as video; the baselines move forward on
                                // every report where both counts exist.
                                if (l_recvValue != audioPacketsRecv)
                                    audioLostFrameRate = (double) (l_losValue - audioPacketsLost) / (l_recvValue - audioPacketsRecv);

                                audioPacketsLost = l_losValue;
                                audioPacketsRecv = l_recvValue;
                            }
                        }
                    }
                }
                else if (report.id.equals("bweforvideo")) {
                    Map<String, String> mapReport =getReportMap(report);
                    bweInfo.append(report.id);
                    bweInfo.append("\n");
                    for (StatsReport.Value value : report.values) {
                        bweInfo.append(value.name.replace("goog", "").replace("Available",""));
                        bweInfo.append("=");
                        bweInfo.append(value.value);
                        bweInfo.append("\n");
                    }
                } else if (report.type.equals("googCandidatePair")) {
                    Map<String, String> mapReport =getReportMap(report);
                    String activePair = mapReport.get("googActiveConnection");
                    if (activePair != null && activePair.equals("true")) {
                        pairInfo.append(report.id);
                        pairInfo.append("\n");
                        for (StatsReport.Value value : report.values) {
                            pairInfo.append(value.name.replace("goog", ""));
                            pairInfo.append("=");
                            pairInfo.append(value.value);
                            pairInfo.append("\n");
                        }
                    }
                }
            }

            if (videoKbps == lastVideoKbps){
                lastVideoKbps = videoKbps;
            }
            if(audioKbps == lastAudioKbps) {
                lastAudioKbps = audioKbps;
            }
            // The report carries the values as they stand after this round, including ones not
            // refreshed because their stats were absent.
            reportTime = System.currentTimeMillis();
            try {
                reportJson.put("reportTime", reportTime);
                reportJson.put("systemCpuRate", systemCpuRate);
                reportJson.put("appCpuRate", appCpuRate);
                reportJson.put("streamName", mStreamName);
                reportJson.put("pubId", pubId);
                reportJson.put("subId", subId);
                reportJson.put("roomId", roomId);
                reportJson.put("flowType", flowType);
                reportJson.put("videoKbps", videoKbps);
                reportJson.put("videoFps", videoFps);
                reportJson.put("videoLostFrameRate", videoLostFrameRate);
                reportJson.put("audioKbps", audioKbps);
                reportJson.put("audioLostFrameRate", audioLostFrameRate);
                reportJson.put("audioVolume", audioVolume);
                // The whole new object replaces the previous one under the lock, so
                // getListenerReportJson never returns a half-filled report.
                synchronized (reportLock) {
                    mListenerReportJson = reportJson;
                }
            } catch (Exception e) {
                KkLog.error(TAG,"URtc KKRtcRecvStream report ex = " + e.toString());
            }

            if( statsObserver != null ){
                // Called after a complete new report is published, so the observer can read it
                // through getListenerReportJson.
                statsObserver.onRtcStat(KKRtcRecvStream.this, statsReports);
            }
        }
    }

    /**
     * Flattens the report's name/value list into a map; if a name repeats, the later value wins.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }


    @Override
    public int getId() {
        // Parses the string form of the constructor's publisherId back into an int.
        return Integer.parseInt(pubId);
    }

    @Override
    public int subscribeStream() {

        subScribe(mStreamName);
        mbSubscribe = true;

        if ( KKRtcEngine.getReporter() != null )
            KKRtcEngine.getReporter().addListenerPluginCallback(mStreamName, this);

        KkLog.debug(TAG, "URtc KKRtcRecvStream subscribeStream");
        return 0;
    }

    @Override
    public int unsubscribeStream() {
        // Mirror of subscribeStream; it removes the reporter registration under the same stream
        // name.
        unSubscribe(mStreamName);
        mbSubscribe = false;

        if ( KKRtcEngine.getReporter() != null )
            KKRtcEngine.getReporter().removeListenerPluginCallback(mStreamName, this);

        KkLog.debug(TAG, "URtc KKRtcRecvStream unsubscribeStream");
        return 0;
    }


    @Override
    public VideoRenderer.Callbacks setupRemoteVideo(VideoCanvas localVideoCanvas) {
        // Builds a renderer for the given canvas and returns it without storing it; this stream
        // keeps drawing into the callbacks passed to its constructor.
        KkVideoRendererGui.YuvImageRenderer video_render = KkVideoRendererGui.create(localVideoCanvas);

        KkLog.debug(TAG, "URtc KKRtcRecvStream setupRemoteVideo");
        return video_render;
    }

    @Override
    public int registerPacketObserver(IPacketObserver iPacketListener) {
        return 0;
    }

    @Override
    public int registerAudioFrameObserver(IAudioFrameObserver iAudioFrameObserver) {
        return 0;
    }

    @Override
    public int registerVideoFrameObserver(IVideoFrameObserver iVideoFrameObserver) {
        return 0;
    }

    @Override
    public int setAudioExternalPlay(boolean enable) {
        return 0;
    }

    @Override
    public int setVideoExternalRender(boolean enable) {
        return 0;
    }

    @Override
    public void createAnswer(JSONObject remoteJsep) {
        // Entry point for the remote description; all answer work happens in subScribe_jsep.
        subScribe_jsep(remoteJsep);
        KkLog.debug(TAG, "URtc KKRtcRecvStream createAnswer");
    }

    @Override
    public void muteAudio(boolean mute) {
        // Delegates to the guarded helper, so the call does nothing except log when no audio track
        // is reachable yet.
        muteRemoteAudioStream(mute);
    }

    @Override
    public boolean isMuteAudio() {
        // Reflects the last mute that reached a track, not the last value requested.
        return mAudioMuted;
    }

    @Override
    public void muteVideo(boolean mute) {
        // Delegates to the guarded helper, which also mutes the renderer.
        muteRemoteVideoStream(mute);
    }

    @Override
    public boolean isMuteVideo() {
        return mVideoMuted;
    }
}
