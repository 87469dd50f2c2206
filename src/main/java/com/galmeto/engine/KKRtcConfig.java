/*
 * Holds one set of video, audio and session settings in static fields, so every caller in the
 * process reads and writes the same values without creating an instance. Each setter replaces its
 * value for all later getter calls, with no range or null check, and no locking guards reads and
 * writes across threads. Fields not yet set keep the defaults declared below.
 */
package com.galmeto.engine;

public class KKRtcConfig {
    /**
     * Encoded size defaults to 360 by 640, the transpose of the 1280 by 720 preview default; each
     * width and height is set on its own, and nothing keeps the two pairs consistent.
     */
    private static int mVideoWidth = 360;//videoWidth
    private static int mVideoHeight = 640;//videoHeight;
    private static int mPreviewWidth = 1280;//PreviewWidth
    private static int mPreviewHeight = 720;//PreviewHeight;
    private static int mBitrate = 600000;//bitrate
    private static int mAudioBitrate = 50000;//AudioBitrate
    private static int mFps = 15;
    /**
     * Until setRoomID runs, this reads as 0, the int default.
     */
    private static int mRoomid;//RoomID
    private static int mAppid = 1;//AppID
    private static int mClientRole = 1;
    /**
     * Name and URL stay null until their setters run, so getUserName and getUrl return null before
     * then.
     */
    private static String mUser_name;
    private static String mUrl;//url

    public static void setVideoWidth(int videoWidth) {
        KKRtcConfig.mVideoWidth = videoWidth;
    }

    public static int getVideoWidth() {
        return mVideoWidth;
    }

    public static void setVideoHeight(int videoHeight) {
        KKRtcConfig.mVideoHeight = videoHeight;
    }

    public static int getVideoHeight() {
        return mVideoHeight;
    }

    public static void setPreviewWidth(int previewWidth) {
        KKRtcConfig.mPreviewWidth = previewWidth;
    }

    public static int getPreviewWidth() {
        return mPreviewWidth;
    }

    public static void setPreviewHeight(int previewHeight) {
        KKRtcConfig.mPreviewHeight = previewHeight;
    }

    public static int getPreviewHeight() {
        return mPreviewHeight;
    }

    public static void setBitrate(int bitrate) {
        KKRtcConfig.mBitrate = bitrate;
    }

    public static int getBitrate() {
        return mBitrate;
    }

    public static void setAudioBitrate(int audioBitrate) {
        KKRtcConfig.mAudioBitrate = audioBitrate;
    }

    public static int getAudioBitrate() {
        return mAudioBitrate;
    }

    public static void setRoomID(int roomid) {
        KKRtcConfig.mRoomid = roomid;
    }

    public static int getRoomID() {
        return mRoomid;
    }

    public static void setAppId(int appid) {
        KKRtcConfig.mAppid = appid;
    }

    public static int getAppid() {
        return mAppid;
    }

    public static void setUserName(String name) {
        KKRtcConfig.mUser_name = name;
    }

    public static String getUserName() {
        return mUser_name;
    }

    public static void setUrl(String url) {
        KKRtcConfig.mUrl = url;
    }

    public static String getUrl() {
        return mUrl;
    }

    /**
     * The value is stored as given, so zero or a negative rate is kept.
     */
    public static void setFrameRate(int fps) {
        KKRtcConfig.mFps = fps;
    }

    public static int getFrameRate() {
        return mFps;
    }

    /**
     * Any int is accepted; this is the only method that changes the default of 1.
     */
    public static void setClientRole(int role) {
        KKRtcConfig.mClientRole = role;
    }

    public static int getClientRole() {
        return mClientRole;
    }
}
