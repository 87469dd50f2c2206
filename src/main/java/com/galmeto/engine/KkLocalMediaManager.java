/*
 * Runs the local camera and microphone pipeline. startMediaCapture takes a PeerConnectionFactory,
 * creates a capturer for the back or front camera, builds audio and video sources and tracks, puts
 * them into one local MediaStream with the preview renderer attached, and then starts capture.
 * stopMediaCapture stops the capturer, and deleteMediaSource disposes the tracks and sources and
 * removes the renderer. The stream is exposed for publishing, and muting removes or re-adds tracks
 * on it. Camera switching and effect settings are passed to the capturer when one exists.
 */
package com.galmeto.engine;

import android.content.Context;
import android.util.Log;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.KkVideoCapturerAndroid;
import org.webrtc.KkVideoRendererGui;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class KkLocalMediaManager {
    private final String TAG = "KkLocalMediaManager";
    /**
     * Set only by startMediaCapture; createMediaSource uses it, so it must be set before that
     * call.
     */
    private PeerConnectionFactory mPcFactory = null;
    private MediaStream myStream = null;
    private KkVideoCapturerAndroid mCapturer = null;
    /**
     * Fixed IDs, so every local stream and its tracks carry the same labels.
     */
    private final String VIDEO_TRACK_ID = "1929283";
    private final String AUDIO_TRACK_ID = "1928882";
    private final String LOCAL_MEDIA_ID = "1198181";

    private Context mContext = null;
    private AudioTrack mAudioTrack = null;
    private VideoTrack mVideoTrack = null;
    private AudioSource mAudioSource = null;
    private VideoSource mVideoSource = null;


    private boolean mMuted;
    private VideoRenderer.Callbacks mLocalRendercallbacks;
    /**
     * Blocks a second startMediaCapture until stopMediaCapture clears it.
     */
    private boolean mbPreview = false;
    private VideoRenderer mLocalRender = null;
    /**
     * Default capture size and frame rate; startMediaCapture replaces the size with the configured
     * preview size when both preview dimensions are non-zero.
     */
    private int mCamWidth = 1280;
    private int mCamHeight = 720;
    private int mVideo_width = 0;
    private int mVideo_height = 0;
    private int mFps = 30;


    public KkLocalMediaManager(Context context) {
        mContext = context;
    }

    /**
     * Depends on mPcFactory and mLocalRender, which startMediaCapture sets just before calling
     * this.
     */
    public void createMediaSource(VideoCapturer capturer) {
        if (capturer == null) {
            Log.e(TAG, "kk KkLocalMediaManager createMediaSource capturer == null");
            return;
        }

        MediaStream ms = null;

        // Selects WebRTC's own echo canceller and noise suppressor instead of the platform ones.
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);

        // All goog audio settings are optional hints except googDAEchoCancellation, which is added
        // as mandatory.
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSupression", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoisesuppression2", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googDAEchoCancellation", "true"));

        AudioSource audioSource = mPcFactory.createAudioSource(audioConstraints);
        mAudioSource = audioSource;
        mAudioTrack = mPcFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource);


        VideoSource videoSource = mPcFactory.createVideoSource(capturer);
        mVideoSource = videoSource;
        mVideoTrack = mPcFactory.createVideoTrack(VIDEO_TRACK_ID, videoSource);

        // Both tracks are created above, so the stream is built whenever the factory returns at
        // least one of them.
        if (mAudioTrack != null || mVideoTrack != null) {
            ms = mPcFactory.createLocalMediaStream(LOCAL_MEDIA_ID);
            if (mAudioTrack != null) ms.addTrack(mAudioTrack);
            if (mVideoTrack != null) ms.addTrack(mVideoTrack);
        }

        myStream = ms;

        // Attaches the preview renderer to the first video track, so local frames show as soon as
        // capture starts; this expects the video track to be in the stream.
        if (null != myStream) {
            myStream.videoTracks.get(0).addRenderer(mLocalRender);
        }
    }

    /**
     * Tracks are removed from the stream before they are disposed. The source, stream and renderer
     * fields are nulled, while the track fields keep their references.
     */
    public void deleteMediaSource() {
        if (myStream != null) {
            if (mAudioTrack != null) {
                myStream.removeTrack(mAudioTrack);
                mAudioTrack.dispose();
            }
            if (mVideoTrack != null) {
                myStream.removeTrack(mVideoTrack);
                mVideoTrack.dispose();
            }
        }
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        // Removes the GUI callbacks that were given to startMediaCapture, ending the local
        // preview.
        KkVideoRendererGui.remove(mLocalRendercallbacks);
        myStream = null;
        mLocalRender = null;
    }


    /**
     * 开始采集预览
     */
    public void startMediaCapture(int mCameraFacing, VideoRenderer.Callbacks localRender, PeerConnectionFactory pcFactory, KKRtcConfig kkRtcConfig) {
        // A call while previewing is ignored, so a different camera needs stopMediaCapture first
        // or switchCamera.
        if (mbPreview) {
            Log.e(TAG, "kk MediaManager is previewing ");
            return;
        }

        if (pcFactory == null) {
            Log.e(TAG, "kk KkLocalMediaManager createMediaSource capturer == null");
            return;
        }
        mPcFactory = pcFactory;
        mLocalRendercallbacks = localRender;
        mLocalRender = new VideoRenderer(mLocalRendercallbacks);

        // 0 selects the back camera; any other value selects the front camera.
        if (mCameraFacing == 0) {
            mCapturer = KkVideoCapturerAndroid.create(KkVideoCapturerAndroid.getNameOfBackFacingDevice(), null);
        } else {
            mCapturer = KkVideoCapturerAndroid.create(KkVideoCapturerAndroid.getNameOfFrontFacingDevice(), null);
        }

        createMediaSource(mCapturer);

        // The config is applied after the sources exist and before capture starts. With a 640x480
        // preview configured, capture starts at 640, 480, 30 fps; if either dimension is 0 it
        // stays 1280x720.
        mCapturer.setConfig(kkRtcConfig);
        if (KKRtcConfig.getPreviewWidth() != 0 && KKRtcConfig.getPreviewHeight() != 0) {
            mCamWidth = KKRtcConfig.getPreviewWidth();
            mCamHeight = KKRtcConfig.getPreviewHeight();
        }
        mCapturer.startCapture(mCamWidth, mCamHeight, mFps);
        mbPreview = true;
    }

    /**
     * 停止采集预览
     */
    public void stopMediaCapture() {
        // The flag is cleared first, and stopCapture errors are only logged, so cleanup still runs
        // and a new start is allowed.
        mbPreview = false;
        try {
            mCapturer.stopCapture();
        } catch (Exception e) {
            Log.e(TAG, "kk KkLocalMediaManager stopMediaCapture error = " + e.getMessage());
        }
        deleteMediaSource();
    }

    public void switchCamera() {
        if (mCapturer != null) {
            // The switch result and errors are ignored; no state here changes on completion.
            mCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean b) {

                }

                @Override
                public void onCameraSwitchError(String s) {

                }
            });
        }
    }

    public int getCurrentCameraId() {
        if (mCapturer != null) {
            return mCapturer.getCurrentCameraId();
        } else {
            // -1 means no capturer has been created yet.
            return -1;
        }
    }

    public void setBeautyPara(int beauty_name, int beauty_value) {
        if (mCapturer != null) {
            mCapturer.setBeautyPara(beauty_name,beauty_value);
        }
    }

    public void setStickPic(String stick_dir) {
        if (mCapturer != null) {
            mCapturer.setStickPic(stick_dir);
        }
    }


    public PeerConnectionFactory getPcFactory() {
        return mPcFactory;
    }

    public MediaStream getLocalStream() {
        return myStream;
    }

    /**
     * Muting removes the track from the stream and unmuting adds it back; the track itself and its
     * capture are not stopped.
     */
    public void muteLocalVideoStream(boolean mutelocal) {
        if (mutelocal) {
            myStream.removeTrack(mVideoTrack);
        } else {
            myStream.addTrack(mVideoTrack);
        }
    }

    public void muteLocalAudioStream(boolean mutelocal) {
        if (mutelocal) {
            myStream.removeTrack(mAudioTrack);
        } else {
            myStream.addTrack(mAudioTrack);
        }
    }

    /**
     * Mirroring applies to the preview renderer callbacks, not to the frames sent in the stream.
     */
    public void setLocalMirror(boolean mirror) {
        KkVideoRendererGui.setMirror(mLocalRendercallbacks, mirror);
    }

    public VideoRenderer.Callbacks getLocalRendercallbacks() {
        return mLocalRendercallbacks;
    }
}
