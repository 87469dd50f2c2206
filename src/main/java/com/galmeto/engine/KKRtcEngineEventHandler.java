/*
 * Receives engine callbacks through the IRtcEngineEventHandler interface and discards all of them
 * except onError. onError writes the code and message to the Android log at error level. Every
 * other method has an empty body, so the class works as a default handler whose callbacks a
 * subclass can override one by one. No state is kept between calls, so the order in which
 * callbacks arrive has no effect here.
 */
package com.galmeto.engine;

import android.util.Log;

import com.galmeto.engine.kkapi.AudioVolumeInfo;
import com.galmeto.engine.kkapi.IRtcEngineEventHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * Public and non-final, so a caller can extend it, override only the callbacks it needs, and
 * inherit the empty bodies for the rest.
 */
public class KKRtcEngineEventHandler implements IRtcEngineEventHandler{
    /**
     * Log tag for every log call in this class; only onError uses it.
     */
    private static final String TAG = "KKRtcEngineEventHandler";

    /**
     * Concatenates the code and the message into one error-level log line; a null msg shows up as
     * the text "null" because string concatenation converts it. Nothing is rethrown or passed on.
     */
    public void onError(int err, String msg){
        Log.e(TAG, "err: " + err + "msg: " + msg);
    }

    /**
     * Warnings are dropped; unlike onError, nothing is logged.
     */
    @Override
    public void onWarning(int warningCode, String msg) {

    }

    @Override
    public void onJoinRoomSuccess(String roomId, int uid, int elapsed) {

    }

    @Override
    public void onRejoinRoomSuccess(String roomId, int uid, int elapsed) {

    }

    /**
     * The stats object is ignored, so no reference to it outlives the call.
     */
    @Override
    public void onLeaveRoom(RtcStats stats) {

    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {

    }

    /**
     * Empty body, so nothing is supplied in response to this callback.
     */
    @Override
    public void onRequestToken() {

    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {

    }

    @Override
    public void onCameraReady() {

    }

    @Override
    public void onCameraFocusAreaChanged(int x, int y, int width, int height) {

    }

    @Override
    public void onVideoDeviceStateChanged(String deviceId, int deviceType, int deviceState) {

    }

    @Override
    public void onAudioDeviceStateChanged(String deviceId, int deviceType, int deviceState) {

    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {

    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume, int statusCode) {

    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed, int streamId) {

    }

    @Override
    public void onConnectionInterrupted() {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onConnectionBanned() {

    }

    /**
     * The streamIds list is neither read nor stored, so a null or empty list has no effect.
     */
    @Override
    public void onUserJoined(int uid, List<String> streamIds, int elapsed) {

    }

    /**
     * Same as onUserJoined: the uid and list are ignored, so no per-user bookkeeping exists to
     * undo.
     */
    @Override
    public void onUserOffline(int uid, List<String> streamIds, int elapsed) {

    }

    @Override
    public void onRtcStats(RtcStats stats) {

    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {

    }

    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {

    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed, int streamId) {

    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {

    }

    @Override
    public void onUserEnableVideo(int uid, boolean enabled) {

    }

    @Override
    public void onUserEnableLocalVideo(int uid, boolean enabled) {

    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {

    }

    @Override
    public void onVideoStopped() {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {

    }

    @Override
    public void onStreamMessage(int uid, int streamId, String data) {

    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {

    }

    @Override
    public void onMediaEngineLoadSuccess() {

    }

    @Override
    public void onMediaEngineStartCallSuccess() {

    }

    /**
     * The JSON object and error code are ignored, so a nonzero errCode is not reported anywhere.
     */
    @Override
    public void onStreamPublished(JSONObject obj, int errCode) {

    }

    @Override
    public void onStreamUnpublished(String url) {

    }

    @Override
    public void onTranscodingUpdated() {

    }

    @Override
    public void onStreamInjectedStatus(String url, int uid, int status) {

    }

    @Override
    public void onPublishingRequestReceived(int uid) {

    }

    @Override
    public void onUnpublishingRequestReceived(int uid) {

    }

    @Override
    public void onPublishingRequestAnswered(int result, int chn, int mediaType) {

    }

    @Override
    public void onRefreshRecordingServiceStatus(int status) {

    }

    @Override
    public void onStreamRetry(String url) {

    }

    /**
     * Empty like the other stream callbacks; err is not checked.
     */
    @Override
    public void onStreamSuscribing(JSONObject stream, int err) {

    }

    /**
     * No-op; the uid is not recorded, so this class holds no speaker state.
     */
    @Override
    public void onActiveSpeaker(int uid) {

    }


}
