/*
 * Holds the preview's camera and the geometry its frames are described with. setUpCamera reads the
 * camera's current preview size and stores it as frame width and height, swapped for a quarter or
 * three-quarter turn. It then stores the rotation, the flips and the landscape flag. initialize
 * keeps the capturer observer. releaseKkimage drops the observer, and drops the camera only if it
 * is still the current one. getEglContext and getBmp return null, so callers must handle a missing
 * context and bitmap.
 */
package com.galmeto.engine.previewEngine.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.galmeto.engine.KKRtcConfig;
import com.galmeto.engine.previewEngine.KkGLSurfaceView;

import org.webrtc.EglBase10;
import org.webrtc.VideoCapturer;

/**
 * Draws the camera's preview on the surface through the filter and hands the frames to the
 * capturer's observer. It keeps the frame size, rotation and mirroring the preview asked for.
 */
public class KKImage {
    private final Context context;
    private KkGLSurfaceView surfaceView;
    private KKImageFilter filter;
    private Object surfaceTexHelper;
    private VideoCapturer.CapturerObserver frameObserver;
    private Camera camera;
    /**
     * NORMAL until setUpCamera or setRotation supplies another value.
     */
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipVertical;
    private boolean flipHorizontal;
    private boolean landscape;
    private int frameWidth;
    private int frameHeight;

    public KKImage(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(KkGLSurfaceView view) {
        surfaceView = view;
    }

    public void initialize(Object surfaceTexHelper, Context applicationContext, VideoCapturer.CapturerObserver observer) {
        this.surfaceTexHelper = surfaceTexHelper;
        this.frameObserver = observer;
    }

    public void setFilter(KKImageFilter filter) {
        this.filter = filter;
    }

    public void setUpCamera(Camera camera, int camId, int rotate, boolean flipVertical, boolean flipHorizontal,
                            int mode, boolean isLand, KKRtcConfig config) {
        this.camera = camera;
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // A 90 or 270 degree turn swaps the axes. For example, a 640x480 preview at 90 is
            // reported as 480 wide and 640 high; at 0 or 180 it stays 640x480.
            boolean turned = rotate == 90 || rotate == 270;
            frameWidth = turned ? size.height : size.width;
            frameHeight = turned ? size.width : size.height;
        }
        // fromInt throws for anything but 0, 90, 180, 270 or 360, so an invalid angle leaves
        // rotation, flips and landscape all unchanged.
        setRotation(Rotation.fromInt(rotate), flipVertical, flipHorizontal, isLand);
    }

    public void setRotation(Rotation rotation, boolean flipVertical, boolean flipHorizontal, boolean landscape) {
        this.rotation = rotation;
        this.flipVertical = flipVertical;
        this.flipHorizontal = flipHorizontal;
        this.landscape = landscape;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public void releaseKkimage(Camera camera) {
        // The identity check keeps a late release of an older camera from dropping a newer one
        // that was already set up.
        if (this.camera == camera) {
            this.camera = null;
        }
        // The observer is dropped even when the camera did not match.
        frameObserver = null;
    }

    /** No EGL context without a GL thread. */
    public EglBase10.Context getEglContext() {
        return null;
    }

    /** The last drawn frame; none is drawn without GL. */
    public Bitmap getBmp() {
        return null;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }
}
