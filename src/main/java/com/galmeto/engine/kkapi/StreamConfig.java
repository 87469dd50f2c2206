/*
 * Holds the video and audio settings that IRtcEngine's stream factories take. The three
 * StreamConfig members are declared void, so they are ordinary methods and not constructors. An
 * instance therefore comes from the implicit no-argument constructor with every field 0 or false.
 * One of these methods then fills in all fields, only the video fields, or only the audio fields.
 */
package com.galmeto.engine.kkapi;

public class StreamConfig {
    int width;
    int height;
    
    int videoGop;
    int videoFramerate;
    int videoBitrate;
    
    boolean swapWidthAndHeight;
    
    /**
     * Sample rates in Hz; audioSampleRate is a plain int, so nothing restricts it to these three
     * values.
     */
    public static final int AUDIO_SAMPLE_RATE_32000 = 32000;
    public static final int AUDIO_SAMPLE_RATE_44100 = 44100;
    public static final int AUDIO_SAMPLE_RATE_48000 = 48000;
    
    int audioSampleRate;
    int audioBitrate;
    int audioChannels;
    
    public void StreamConfig(int width, int height, int videoGop, int videoFramerate, int videoBitrate, int audioSampleRate, 
            int audioBitrate, int audioChannels, boolean swapWidthAndHeight) {
        this.width         = width;
        this.height        = height;
        this.videoGop      = videoGop;
        this.videoFramerate   = videoFramerate;
        this.videoBitrate     = videoBitrate;
        this.swapWidthAndHeight = swapWidthAndHeight;
        
        this.audioSampleRate  = audioSampleRate;
        this.audioBitrate     = audioBitrate;
        this.audioChannels    = audioChannels;
    }
    
    public void StreamConfig(int width, int height, int videoGop, int videoFramerate, int videoBitrate, boolean swapWidthAndHeight) {
        this.width         = width;
        this.height        = height;
        this.videoGop      = videoGop;
        this.videoFramerate   = videoFramerate;
        this.videoBitrate     = videoBitrate;
        this.swapWidthAndHeight = swapWidthAndHeight;
    }
    
    public void StreamConfig(int audioSampleRate, int audioBitrate, int audioChannels) {    
        this.audioSampleRate  = audioSampleRate;
        this.audioBitrate     = audioBitrate;
        this.audioChannels    = audioChannels;
    }
}
