/*
 * Implements WebRTC's VideoCapturer by keeping state only. initialize stores the helper, the
 * context and the frame observer. startCapture sets the capturing flag and reports a successful
 * start to that observer. stopCapture clears the flag, and dispose also drops the observer.
 * initialize must come before startCapture, or the start is not reported.
 */
package com.galmeto.engine.previewEngine;

import android.content.Context;

import org.webrtc.VideoCapturer;

/**
 * The capturer the preview feeds: the video source of the published stream. The preview's frames
 * reach the observer given on start.
 */
public class KkVideoCaptrue implements VideoCapturer {
    private Context applicationContext;
    private CapturerObserver frameObserver;
    private Object surfaceTexHelper;
    private boolean capturing;

    public void initialize(Object surfaceTexHelper, Context applicationContext, CapturerObserver observer) {
        this.surfaceTexHelper = surfaceTexHelper;
        this.applicationContext = applicationContext;
        this.frameObserver = observer;
    }

    public Object getSurfaceTexHelper() {
        return surfaceTexHelper;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public CapturerObserver getFrameObserver() {
        return frameObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
        if (frameObserver != null) {
            // With no observer, for example after dispose, the flag is still set but nobody is
            // told the capturer started.
            frameObserver.onCapturerStarted(true);
        }
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    public boolean isCapturing() {
        return capturing;
    }

    @Override
    public void dispose() {
        capturing = false;
        // After dispose, a later start reports nothing until initialize supplies a new observer.
        frameObserver = null;
    }
}
