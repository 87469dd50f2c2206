// Stands in for the vendor WebRTC fork (not served): no real media; only the members the KK engine calls.
package org.webrtc;

import android.hardware.Camera;

import com.galmeto.engine.KKRtcConfig;

/** A camera capturer by device name: keeps its camera, size, beauty and sticker settings. */
public class KkVideoCapturerAndroid implements CameraVideoCapturer {
    private String deviceName;
    private KKRtcConfig config;
    private boolean capturing;
    private int beautyName;
    private int beautyValue;
    private String stickPic;

    private KkVideoCapturerAndroid(String deviceName) {
        this.deviceName = deviceName;
    }

    public static KkVideoCapturerAndroid create(String deviceName, CameraEventsHandler eventsHandler) {
        return deviceName == null ? null : new KkVideoCapturerAndroid(deviceName);
    }

    public interface CameraEventsHandler {
        void onCameraError(String errorDescription);
    }

    private static String nameOf(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return "Camera " + i;
            }
        }
        return null;
    }

    public static String getNameOfFrontFacingDevice() {
        return nameOf(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static String getNameOfBackFacingDevice() {
        return nameOf(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public int getCurrentCameraId() {
        return Integer.parseInt(deviceName.substring("Camera ".length()));
    }

    public void setConfig(KKRtcConfig config) {
        this.config = config;
    }

    public void setBeautyPara(int name, int value) {
        beautyName = name;
        beautyValue = value;
    }

    public void setStickPic(String dir) {
        stickPic = dir;
    }

    /**
     * Only raises the flag: no camera is opened and no frame is produced, unlike a real WebRTC
     * camera capturer, which opens the camera and delivers frames to its observer.
     */
    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    @Override
    public void dispose() {
        capturing = false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        String other = getCurrentCameraId() == 0 ? nameOf(Camera.CameraInfo.CAMERA_FACING_FRONT)
                : nameOf(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (other == null || other.equals(deviceName)) {
            if (handler != null) {
                handler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        deviceName = other;
        if (handler != null) {
            handler.onCameraSwitchDone(getCurrentCameraId() != 0);
        }
    }
}
