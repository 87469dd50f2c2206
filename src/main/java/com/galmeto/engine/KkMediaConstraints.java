/*
 * Holds the media settings of one plugin handle. By default it uses 640×480 video at 15 fps,
 * receives both video and audio, and sends audio.
 */
package com.galmeto.engine;

/**
 * What a plugin handle sends and receives; video null means no video source of its own.
 */
public class KkMediaConstraints {
    /**
     * Public mutable fields; callers set them directly on the object that getVideo returns.
     */
    public static class VideoConstraints {
        public int width = 640;
        public int height = 480;
        public int fps = 15;
    }

    private VideoConstraints video = new VideoConstraints();
    private boolean recvVideo = true;
    private boolean recvAudio = true;
    private boolean sendAudio = true;

    /**
     * Returns the held object itself, so edits to its fields change these constraints. It returns
     * null after setVideo(null).
     */
    public VideoConstraints getVideo() {
        return video;
    }

    public void setVideo(VideoConstraints video) {
        this.video = video;
    }

    public boolean getRecvVideo() {
        return recvVideo;
    }

    public void setRecvVideo(boolean recvVideo) {
        this.recvVideo = recvVideo;
    }

    public boolean getRecvAudio() {
        return recvAudio;
    }

    public void setRecvAudio(boolean recvAudio) {
        this.recvAudio = recvAudio;
    }

    public boolean getSendAudio() {
        return sendAudio;
    }

    public void setSendAudio(boolean sendAudio) {
        this.sendAudio = sendAudio;
    }
}
