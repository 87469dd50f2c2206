/*
 * Declares the receiving side of one remote stream. It can subscribe or unsubscribe, answer a JSON
 * offer, attach remote video to a VideoCanvas and return WebRTC renderer callbacks, register
 * observers, mute, and switch to external rendering or playback.
 */
package com.galmeto.engine.kkapi;

import org.json.JSONObject;
import org.webrtc.VideoRenderer;

public interface IRecvStream {
    int getId();
    int subscribeStream();
    int unsubscribeStream();
    void createAnswer(JSONObject offer);
    VideoRenderer.Callbacks setupRemoteVideo(VideoCanvas canvas);
    int registerVideoFrameObserver(IVideoFrameObserver observer);
    int registerAudioFrameObserver(IAudioFrameObserver observer);
    int registerPacketObserver(IPacketObserver observer);
    void muteVideo(boolean muteVideo);
    void muteAudio(boolean muteAudio);
    boolean isMuteVideo();
    boolean isMuteAudio();
    int setVideoExternalRender(boolean state);
    int setAudioExternalPlay(boolean state);

}
