/*
 * Declares the sending side of one local stream. It can attach a local view, publish or unpublish,
 * push raw frames, set audio and video profiles, mute, switch to external capture or rendering,
 * register observers and fetch a plugin handle. The nested VideoFrame and AudioFrame classes
 * describe the raw frames handed to pushVideo and pushAudio.
 */
package com.galmeto.engine.kkapi;

import com.galmeto.engine.KkPluginHandle;

public interface ISendStream {
    /**
     * Audio profiles run 0 to 5 and AUDIO_PROFILE_NUM is 6, one past the last, so a profile p is
     * in range when 0 <= p < AUDIO_PROFILE_NUM. Scenarios follow the same pattern with
     * AUDIO_SCENARIO_NUM.
     */
    int AUDIO_PROFILE_DEFAULT                   = 0;
    int AUDIO_PROFILE_SPEECH_STANDARD           = 1;
    int AUDIO_PROFILE_MUSIC_STANDARD            = 2;
    int AUDIO_PROFILE_MUSIC_STANDARD_STEREO     = 3;
    int AUDIO_PROFILE_MUSIC_HIGH_QUALITY        = 4;
    int AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO = 5;
    int AUDIO_PROFILE_NUM = 6;
    
    int AUDIO_SCENARIO_DEFAULT                  =  0;
    int AUDIO_SCENARIO_CHATROOM_ENTERTAINMENT   =  1;
    int AUDIO_SCENARIO_EDUCATION                =  2;
    int AUDIO_SCENARIO_GAME_STREAMING           =  3;
    int AUDIO_SCENARIO_SHOWROOM                 =  4;
    int AUDIO_SCENARIO_CHATROOM_GAMING          =  5;
    int AUDIO_SCENARIO_NUM                      =  6;
    
    /**
     * Video profile values group by tens per resolution, from 20 for 240P up to 70 for 960P, with
     * variants in the units digit. The numbers have gaps, so they cannot serve as array indices.
     */
    int VIDEO_PROFILE_LANDSCAPE_240P =   20;
    int VIDEO_PROFILE_LANDSCAPE_240P_1 = 22;
    int VIDEO_PROFILE_LANDSCAPE_240P_2  = 23;
    
    int VIDEO_PROFILE_LANDSCAPE_360P = 30;
    int VIDEO_PROFILE_LANDSCAPE_360P_1 = 32;
    int VIDEO_PROFILE_LANDSCAPE_360P_2 = 33;
    int VIDEO_PROFILE_LANDSCAPE_360P_3  = 35;
    int VIDEO_PROFILE_LANDSCAPE_480P  = 40;
    int VIDEO_PROFILE_LANDSCAPE_480P_1 = 42;
    int VIDEO_PROFILE_LANDSCAPE_480P_2  = 43;
    int VIDEO_PROFILE_LANDSCAPE_480P_3 = 45;
    int VIDEO_PROFILE_LANDSCAPE_600P = 50;
    int VIDEO_PROFILE_LANDSCAPE_600P_1 = 52;
    int VIDEO_PROFILE_LANDSCAPE_600P_2  = 53;
    int VIDEO_PROFILE_LANDSCAPE_600P_3 = 55;
    int VIDEO_PROFILE_LANDSCAPE_720P = 60;
    int VIDEO_PROFILE_LANDSCAPE_720P_1 = 62;
    int VIDEO_PROFILE_LANDSCAPE_720P_2 = 64;
    int VIDEO_PROFILE_LANDSCAPE_720P_3  = 65;
    int VIDEO_PROFILE_LANDSCAPE_960P  = 70;
    int VIDEO_PROFILE_LANDSCAPE_960P_1 = 72;
    int VIDEO_PROFILE_LANDSCAPE_960P_2  = 74;
    int VIDEO_PROFILE_LANDSCAPE_960P_3 = 75;
    
    
    /**
     * Defaults to 30, the 360P landscape profile.
     */
    int VIDEO_PROFILE_DEFAULT = VIDEO_PROFILE_LANDSCAPE_360P;

    /**
     * The fields have package access and there is no constructor or setter, so only code in
     * com.galmeto.engine.kkapi fills a frame. Each of the y, u and v planes has its own stride.
     */
    public static class VideoFrame {
        public  static final int FRAME_TYPE_YUV420  = 0;  //!< YUV 420 format
        // state data
        int type;                              //!< Frame format.
        int width;
        int height;
        int rotation;
        long renderTimeMs;
        byte[] yBuffer;
        int yStride;
        byte[] uBuffer;
        int uStride;
        byte[] vBuffer;
        int vStride;
    }
    
    /**
     * A PCM16 frame that gives rate, sample size, channel count and sample count alongside the raw
     * byte buffer. The buffer starts null, and the fields share VideoFrame's package access.
     */
    public static class AudioFrame {
        public  static final int FRAME_TYPE_PCM16  = 0;  //!< 16 bits PCM
        // state data
        int type;                              //!< Frame format.
        int samplesPerSec;
        int bytesPerSample;
        int channels;
        long renderTimeMs;
        int samples;
        byte buffer[] = null;       // 原始数据
    }
    
    int getId();

    int setupLocalVideo(final VideoCanvas videoCanvas);
    
    int publishStream();
    
    int unpublishStream();
    
    int pushVideo(VideoFrame frame);

    int pushAudio(AudioFrame frame);
    /*
     *  设置音频属性
     *  @param profile	参数看AUDIO_PROFILE_*
     *  @param scenario	参数看AUDIO_SCENARIO_*
     */
    int setAudioProfile(int profile, int scenario);
    
    void muteVideo(boolean muteVideo);

    void muteAudio(boolean muteAudio);
    
    boolean isMuteVideo();
    
    boolean isMuteAudio();
    
    int setStreamMark(String userMark);
    
    /**
     * setVideoProfile picks one of the VIDEO_PROFILE_* values and can swap width and height.
     * setVideoProfileEx instead sets width, height, bit rate and frame rate directly.
     */
    int setVideoProfile(int profile, boolean swapWidthAndHeight);
    
    int setVideoProfileEx(int width, int height, int bitrate, int frameRate);
    
    int setAudioExternalCapture(boolean state);

    int setVideoExternalCapture(boolean state);
    
    int setVideoExternalRender(boolean state);
    
    int setAudioExternalPlay(boolean state);

    int registerVideoFrameObserver(IVideoFrameObserver observer);
    
    int registerAudioFrameObserver(IAudioFrameObserver observer);
    
    int registerPacketObserver(IPacketObserver observer);
    
    KkPluginHandle getPluginHandle();
    
}
