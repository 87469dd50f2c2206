/*
 * Holds at most one open camera. openCam releases any previous camera, opens the requested id,
 * applies preview size and frame rate, and starts the preview. releaseCamera stops and frees it.
 * getCamera returns null until a successful open and again after a release. Both focus methods run
 * one autofocus pass with no callback, and do nothing when no camera is open.
 */
package com.galmeto.engine.previewEngine;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;

/**
 * Opens and releases the camera the preview shows.
 */
public class CameraCapture {
    private final KkGLSurfaceView surfaceView;
    private final Context context;
    private Camera camera;

    public CameraCapture(KkGLSurfaceView surfaceView, Context context) {
        this.surfaceView = surfaceView;
        this.context = context;
    }

    /** Returns false when the camera can't be opened. */
    public boolean openCam(int camID, int width, int height, int fps) {
        // Releasing first means a reopen, for example a switch between front and back, frees the
        // old camera before the new one is opened.
        releaseCamera();
        try {
            camera = Camera.open(camID);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(width, height);
        params.setPreviewFrameRate(fps);
        camera.setParameters(params);
        camera.startPreview();
        return true;
    }

    public Camera getCamera() {
        return camera;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field makes a second release a no-op and makes getCamera report that no
            // camera is open.
            camera = null;
        }
    }

    public void focusOnTouch(MotionEvent event) {
        if (camera != null) {
            camera.autoFocus(null);
        }
    }

    public void setFocus(int action, int touchAreaSize) {
        if (camera != null) {
            camera.autoFocus(null);
        }
    }
}
