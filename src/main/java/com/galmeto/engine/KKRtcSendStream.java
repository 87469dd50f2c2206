/*
 * Manages one outgoing media stream. It creates a KkPublisherPluginCallback2 to push, attaches the
 * stored video capture to the preview engine while pushing, and forwards mute and video settings.
 * There are two entry paths: startPush/stopPush take their stream id and handler from the caller,
 * while publishStream/unpublishStream pull the event handler, gateway ids and reporter from
 * KKRtcEngine statics. Both paths share the one callback field, so a callback created by one path
 * is reused by the other. Stopping or unpublishing nulls it, so the next start builds a fresh one.
 * Video profile calls only record values and write them into KKRtcConfig.
 */
package com.galmeto.engine;

import android.content.Context;

import com.galmeto.engine.kkapi.ErrorCode;
import com.galmeto.engine.kkapi.IAudioFrameObserver;
import com.galmeto.engine.kkapi.IPacketObserver;
import com.galmeto.engine.kkapi.IRtcEngineEventHandler;
import com.galmeto.engine.kkapi.ISendStream;
import com.galmeto.engine.kkapi.IVideoFrameObserver;
import com.galmeto.engine.kkapi.VideoCanvas;
import com.galmeto.engine.previewEngine.KkVideoCaptrue;
import com.galmeto.engine.previewEngine.PreviewEngine;

public class KKRtcSendStream implements ISendStream {
    private final String TAG = "KkLocalMediaManager";
    /**
     * Set by startPush only once capture is attached, to block repeated starts; stopPush clears
     * it.
     */
    private boolean mbStartPush = false;
    private Context mContext = null;
    /**
     * The single publisher callback shared by the push and publish paths; while it is null, most
     * methods do nothing or return a fallback value.
     */
    private KkPublisherPluginCallback2 mPublisherPluginCallback = null;
    /**
     * Mute flags change only when a callback existed to receive the mute, so the getters report
     * the last value actually forwarded.
     */
    private boolean mAudioMuted = false;
    private boolean mVideoMuted = false;
    /**
     * Set by publishStream after capture is attached and cleared by unpublishStream; stopPush
     * leaves it unchanged.
     */
    private boolean mbPublish = false;
    /**
     * Counter raised on every publishStream call, including calls made while already publishing. A
     * callback created there takes the new value as its id, so the first publish uses 1.
     */
    private int mStreamId = 0;

    private PreviewEngine mPreviewEngine = null;
    private KkVideoCaptrue mVideoCapture = null;

    private int mWidth = 0;
    private int mHeight = 0;
    private int mFramerate = 0;
    private int mBitrate = 0;


    /**
     * Neither reference is checked here; start and publish check both and log an error when either
     * is null.
     */
    public KKRtcSendStream(PreviewEngine engine, KkVideoCaptrue videoCapture) {
        mPreviewEngine = engine;
        mVideoCapture = videoCapture;
    }


    /**
     * 启动推流
     */
    public void startPush(int streamId, IRtcEngineEventHandler eventHandler) {
        // A repeat call while active only logs; it touches neither the callback nor the capture.
        if (mbStartPush) {
            KkLog.debug(TAG, "URtc KKRtcSendStream startPush");
            return;
        }

        // An existing callback, for example one made by publishStream, is reused with its own
        // stream id, so the streamId argument applies only when none exists.
        if (mPublisherPluginCallback == null) {
            mPublisherPluginCallback = new KkPublisherPluginCallback2(streamId, eventHandler);
            mPublisherPluginCallback.startPush(null, streamId);
        }

        // If the engine or capture is missing, the callback has still been created and started,
        // but mbStartPush stays false, so a later call retries the attach and reuses that
        // callback.
        if ((mPreviewEngine != null) && (mVideoCapture != null)) {
            mPreviewEngine.setVideoCapture(mVideoCapture);
            mbStartPush = true;
        } else {
            KkLog.error(TAG,"URtc KKRtcSendStream startPush need initlize mPreviewEngine and mVideoCapture object");
        }
    }

    /**
     * 停止推流
     */
    public void stopPush() {
        // Nulling the callback makes getId return -1 and lets the next start build a new callback.
        mbStartPush = false;
        if (mPublisherPluginCallback != null) {
            mPublisherPluginCallback.stopPush();
            mPublisherPluginCallback = null;
            KkLog.debug(TAG, "URtc KKRtcSendStream stopPush");
        }

        if ((mPreviewEngine != null)) {
            // Passing null detaches the capture from the preview engine.
            mPreviewEngine.setVideoCapture(null);
        }
    }


    public KkPublisherPluginCallback2 getPublisherPluginCallback()  {
        return mPublisherPluginCallback;
    }

    @Override
    public int getId() {
        // -1 means no callback is active.
        if (mPublisherPluginCallback != null) {
            return mPublisherPluginCallback.getStreamID();
        } else {
            return -1;
        }
    }

    @Override
    public KkPluginHandle getPluginHandle() {
        if (mPublisherPluginCallback == null) {
            return null;
        }
        return  mPublisherPluginCallback.getPublisherpluginHandle();
    }

    @Override
    public int setupLocalVideo(VideoCanvas canvas) {
        // Acts only when the canvas streamId equals the active callback's id; otherwise it still
        // returns 0, so a 0 result does not show whether anything was applied.
        if(mPublisherPluginCallback == null || canvas.streamId != mPublisherPluginCallback.getStreamID()) {
            return 0;
        }
        KkLog.debug(TAG, "URtc KKRtcSendStream setupLocalVideo");
        // The canvas object is set as the remote description before configure runs.
        mPublisherPluginCallback.setRemoteDescription(canvas.object);
        mPublisherPluginCallback.configure();

        return 0;
    }

    @Override
    public int publishStream() {
        // The increment comes before the mbPublish check. For example: publish (callback id 1),
        // publish again (counter 2, returns 0), unpublish, then publish creates a callback with id
        // 3.
        this.mStreamId += 1;
        if (mbPublish) return 0;

        KkLog.debug(TAG, "URtc KKRtcSendStream publishStream");
        if (mPublisherPluginCallback == null) {
            mPublisherPluginCallback = new KkPublisherPluginCallback2(this.mStreamId, KKRtcEngine.getEventHandler());
            IKkGatewayCallbacks gateway = KKRtcEngine.getGatewayCallbacks();
            // Room and user ids arrive as strings and go through Integer.parseInt; a non-numeric
            // value throws NumberFormatException after the callback is assigned but before
            // startPush.
            mPublisherPluginCallback.setPublisherInfo(gateway.getAppID(), Integer.parseInt(gateway.getRoomID()),
                    Integer.parseInt(gateway.getUserID()), null);
            mPublisherPluginCallback.startPush(null, this.mStreamId);
        }

        if ((mPreviewEngine != null) && (mVideoCapture != null)) {
            mPreviewEngine.setVideoCapture(mVideoCapture);
            // The reporter receives the callback only on success; unpublishStream resets it to
            // null.
            KKRtcEngine.getReporter().setPublisherPluginCallback(mPublisherPluginCallback);

            mbPublish = true;

            return 0;
        } else {
            KkLog.error(TAG,"Err: publishStream need initlize mPreviewEngine and mVideoCapture object.");
            // On -1 the started callback stays assigned and mbPublish stays false, so a retry
            // reuses it even though the counter advances.
            return -1;
        }
    }

    @Override
    public int unpublishStream() {
        // When not publishing, only the reporter reset below runs, and a callback created by
        // startPush is left running.
        if (mbPublish) {
            KkLog.debug(TAG, "URtc KKRtcSendStream unpublishStream");
            if (mPublisherPluginCallback != null) {
                mPublisherPluginCallback.stopPush();
                mPublisherPluginCallback = null;
            }

            if ((mPreviewEngine != null)) {
                mPreviewEngine.setVideoCapture(null);
            }

            mbPublish = false;
        }
        // Runs whether or not a publish was active, and checks the reporter for null first.
        if(KKRtcEngine.getReporter() != null) {
            KKRtcEngine.getReporter().setPublisherPluginCallback(null);
        }
        return 0;
    }

    @Override
    public void muteAudio(boolean muted) {
        // Without a callback the request is dropped and the flag keeps its old value, so a mute
        // set before start or publish is not remembered.
        if (mPublisherPluginCallback != null) {
            mAudioMuted = muted;
            mPublisherPluginCallback.muteLocalAudioStream(muted);
        }
    }

    @Override
    public boolean isMuteAudio() {
        return mAudioMuted;
    }

    @Override
    public void muteVideo(boolean muted) {
        // Same rule as muteAudio: with no callback, the video mute request and the flag are both
        // left unchanged.
        if (mPublisherPluginCallback != null) {
            mVideoMuted = muted;
            mPublisherPluginCallback.muteLocalVideoStream(muted);
        }
    }

    @Override
    public boolean isMuteVideo() {
        return mVideoMuted;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        // Every switch branch overwrites these, default included, so an unknown profile yields
        // 320x240, 200*1024 and 15 fps rather than these values. swapWidthAndHeight is not read.
        int width = 640;                 //像素：640*480
        int height = 480;                //像素：640*480
        int bitrate = 400 * 1024;   //码率设置 400kbps
        int framerate = 15;          //帧率设置 15

        switch (profile) {
            // Within each resolution, suffixes _1, _2 and _3 raise the frame rate from 15 by steps
            // of 5 and raise the bitrate with it, e.g. 240P runs 15, 20, 25 fps at 200, 300, 400
            // times 1024.
            case VIDEO_PROFILE_LANDSCAPE_240P:
                width = 320;
                height = 240;
                bitrate = 200 * 1024;
                framerate = 15;
                break;
            case VIDEO_PROFILE_LANDSCAPE_240P_1:
                width = 320;
                height = 240;
                bitrate = 300 * 1024;
                framerate = 20;
                break;
            case VIDEO_PROFILE_LANDSCAPE_240P_2:
                width = 320;
                height = 240;
                bitrate = 400 * 1024;
                framerate = 25;
                break;
            case VIDEO_PROFILE_LANDSCAPE_360P:
                width = 640;
                height = 360;
                bitrate = 400 * 1024;
                framerate = 15;
                break;
            case VIDEO_PROFILE_LANDSCAPE_360P_1:
                width = 640;
                height = 360;
                bitrate = 500 * 1024;
                framerate = 20;
                break;
            case VIDEO_PROFILE_LANDSCAPE_360P_2:
                width = 640;
                height = 360;
                bitrate = 600 * 1024;
                framerate = 25;
                break;
            case VIDEO_PROFILE_LANDSCAPE_360P_3:
                width = 640;
                height = 360;
                bitrate = 700 * 1024;
                framerate = 30;
                break;
            case VIDEO_PROFILE_LANDSCAPE_480P:
                width = 640;
                height = 480;
                bitrate = 500 * 1024;
                framerate = 15;
                break;
            case VIDEO_PROFILE_LANDSCAPE_480P_1:
                width = 640;
                height = 480;
                bitrate = 620 * 1024;
                framerate = 20;
                break;
            case VIDEO_PROFILE_LANDSCAPE_480P_2:
                width = 640;
                height = 480;
                bitrate = 740 * 1024;
                framerate = 25;
                break;
            case VIDEO_PROFILE_LANDSCAPE_480P_3:
                width = 640;
                height = 480;
                bitrate = 860 * 1024;
                framerate = 30;
                break;
            // The 600P profiles keep 640x480 like 480P and differ only in bitrate, e.g. 600P_3
            // gives 1250*1024 = 1,280,000 against 860*1024 = 880,640 for 480P_3.
            case VIDEO_PROFILE_LANDSCAPE_600P:
                width = 640;
                height = 480;
                bitrate = 800 * 1024;
                framerate = 15;
                break;
            case VIDEO_PROFILE_LANDSCAPE_600P_1:
                width = 640;
                height = 480;
                bitrate = 950 * 1024;
                framerate = 20;
                break;
            case VIDEO_PROFILE_LANDSCAPE_600P_2:
                width = 640;
                height = 480;
                bitrate = 1110 * 1024;
                framerate = 25;
                break;
            case VIDEO_PROFILE_LANDSCAPE_600P_3:
                width = 640;
                height = 480;
                bitrate = 1250 * 1024;
                framerate = 30;
                break;
            case VIDEO_PROFILE_LANDSCAPE_720P:
                width = 1280;
                height = 720;
                bitrate = 1130 * 1024;
                framerate = 15;
                break;
            case VIDEO_PROFILE_LANDSCAPE_720P_1:
                width = 1280;
                height = 720;
                bitrate = 1350 * 1024;
                framerate = 20;
                break;
            case VIDEO_PROFILE_LANDSCAPE_720P_2:
                width = 1280;
                height = 720;
                bitrate = 1530 * 1024;
                framerate = 25;
                break;
            case VIDEO_PROFILE_LANDSCAPE_720P_3:
                width = 1280;
                height = 720;
                bitrate = 1710 * 1024;
                framerate = 30;
                break;
            case VIDEO_PROFILE_LANDSCAPE_960P:
                width = 1280;
                height = 960;
                bitrate = 1230 * 1024;
                framerate = 15;
                break;
            case VIDEO_PROFILE_LANDSCAPE_960P_1:
                width = 1280;
                height = 960;
                bitrate = 1450 * 1024;
                framerate = 20;
                break;
            case VIDEO_PROFILE_LANDSCAPE_960P_2:
                width = 1280;
                height = 960;
                bitrate = 1630 * 1024;
                framerate = 25;
                break;
            case VIDEO_PROFILE_LANDSCAPE_960P_3:
                width = 1280;
                height = 960;
                bitrate = 1810 * 1024;
                framerate = 30;
                break;
            default:
                width = 320;
                height = 240;
                bitrate = 200 * 1024;
                framerate = 15;
                break;
        }

        // The chosen values go on with no further checks.
        return setVideoProfileEx(width, height, bitrate, framerate);
    }

    @Override
    public int setVideoProfileEx(int width, int height, int bitrate, int framerate) {
        // Values are stored and copied into KKRtcConfig as given, with no range check, and 0 is
        // always returned; nothing here reaches the callback or capture directly.
        mWidth = width;
        mHeight = height;
        mBitrate = bitrate;
        mFramerate = framerate;

        /** 设置最新值 **/
        KKRtcConfig.setVideoWidth(mWidth);
        KKRtcConfig.setVideoHeight(mHeight);
        KKRtcConfig.setBitrate(mBitrate);
        KKRtcConfig.setFrameRate(mFramerate);

        return 0;
    }

    @Override
    public int setAudioProfile(int profile, int lowLatencyMode) {
        // Both arguments are ignored and 0 is returned.
        return 0;
    }

    @Override
    public int pushAudio(final AudioFrame audioFrame) {
        // The frame is not used, yet 0 is returned as for success.
        return 0;
    }

    @Override
    public int pushVideo(final VideoFrame videoFrame) {
        // As with pushAudio, the frame is not used and 0 is returned.
        return 0;
    }

    /**
     * These external-capture, render, observer and mark setters take no action and always return
     * ErrorCode.ERR_NOT_IMPLEMENTED (3).
     */
    @Override
    public int setAudioExternalCapture(boolean external) {
            return ErrorCode.ERR_NOT_IMPLEMENTED;
    }

    @Override
    public int setAudioExternalPlay(boolean external) {
        return ErrorCode.ERR_NOT_IMPLEMENTED;
    }

    @Override
    public int setVideoExternalCapture(boolean external) {
        return ErrorCode.ERR_NOT_IMPLEMENTED;
    }

    @Override
    public int setVideoExternalRender(boolean external) {
        return ErrorCode.ERR_NOT_IMPLEMENTED;
    }

    @Override
    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return ErrorCode.ERR_NOT_IMPLEMENTED;
    }

    @Override
    public int registerVideoFrameObserver(IVideoFrameObserver observer) {
        return ErrorCode.ERR_NOT_IMPLEMENTED;
    }

    @Override
    public int registerPacketObserver(IPacketObserver observer) {
        return ErrorCode.ERR_NOT_IMPLEMENTED;
    }

    @Override
    public int setStreamMark(String mark) {
        return ErrorCode.ERR_NOT_IMPLEMENTED;
    }

}
