/*
 * Keeps one process-wide android.hardware.Camera in static fields and drives its lifecycle. An
 * open method picks a camera, negotiates the frame-rate range, preview size and picture size, and
 * applies the stored display orientation. startPreview binds that camera to a SurfaceHolder, and
 * pause, resume, takePicture and releaseCamera act on the same instance. The open methods throw
 * while a camera is held, so releaseCamera must run before another open, which is the order
 * switchCamera follows. findBestSize and chooseFpsRange choose from the values the device reports,
 * and calculateDisplayOrientation stores a rotation that the next open call applies.
 */
package com.kk.opencommon.util.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraManager {
    /**
     * Target size for both preview and picture; it is passed to findBestSize, which returns the
     * closest supported size.
     */
    public static final int PREVIEW_WIDTH = 1280;
    public static final int PREVIEW_HEIGHT = 720;
    public static final int PREVIEW_FPS_DEFAULT = 30;

    /**
     * The single open camera shared by every caller; null means none is held, which the open
     * methods require and releaseCamera restores.
     */
    private static Camera camera;
    // 前置摄像头or后置
    private static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Frame rate returned by chooseFpsRange, in the same ×1000 units as Camera.Parameters ranges
     * (30 fps is 30000).
     */
    private static int previewFps;
    /**
     * Defaults to 90 degrees until calculateDisplayOrientation replaces it.
     */
    private static int displayOrientation = 90;

    // =============================准备相机和预览=======================================

    /**
     * 初始化打开前置摄像头, 没有前置摄像头时打开默认摄像头
     * @param previewFps 预览帧率范围
     */
    public static void openDefault(int previewFps) {
        if (camera != null) {
            throw new RuntimeException("camera already initialized!");
        }
        // Scans cameras by index and opens the first front-facing one; the index is kept in
        // cameraFacing because getCameraInfo and openById take an index.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera = Camera.open(i);
                cameraFacing = i;
                break;
            }
        }
        // Camera.open() with no argument opens the first back-facing camera and returns null when
        // the device has none, which the next check turns into an exception.
        if (camera == null) {
            camera = Camera.open();
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        if (camera == null) {
            throw new RuntimeException("Unable to open camera");
        }
        // The frame-rate range and recording hint are written first; setPreviewSize and
        // setPictureSize then each read the parameters again and write them back, so each change
        // builds on the one before.
        Camera.Parameters parameters = camera.getParameters();
        // The fps is multiplied by 1000 because the parameters express ranges in thousandths of a
        // frame per second.
        CameraManager.previewFps = chooseFpsRange(parameters, previewFps * 1000);
        parameters.setRecordingHint(true);
        camera.setParameters(parameters);
        setPreviewSize(camera, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        setPictureSize(camera, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * 根据ID(方向）打开相机
     * @param cameraId Camera.CameraInfo.CAMERA_FACING_FRONT 或者 Camera.CameraInfo.CAMERA_FACING_BACK
     * @param previewFps 帧率范围
     */
    public static void openById(int cameraId, int previewFps) {
        if (camera != null) {
            throw new RuntimeException("camera already initialized!");
        }
        // cameraId is passed to Camera.open as a camera index; calculateDisplayOrientation later
        // gives the same value to Camera.getCameraInfo.
        camera = Camera.open(cameraId);
        if (camera == null) {
            throw new RuntimeException("Unable to open camera");
        }
        cameraFacing = cameraId;
        Camera.Parameters parameters = camera.getParameters();
        CameraManager.previewFps = chooseFpsRange(parameters, previewFps * 1000);
        parameters.setRecordingHint(true);
        camera.setParameters(parameters);
        setPreviewSize(camera, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        setPictureSize(camera, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * 开始预览画面
     * @param holder surfaceHolder
     */
    public static void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            throw new IllegalStateException("Camera must be set when start preview");
        }
        // If setPreviewDisplay throws IOException, the stack trace is printed and startPreview is
        // skipped, so the caller gets no error and no preview.
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换摄像头
     * @param cameraId 对应的ID码
     * @param holder 用于显示的holder
     */
    public static void switchCamera(int cameraId, SurfaceHolder holder) {
        // Returns early when the stored id already matches, so no release or reopen happens.
        if (cameraFacing == cameraId) {
            return;
        }
        cameraFacing = cameraId;
        // Release comes first because openById throws while a camera is held; the new camera
        // always uses the default 30 fps and is bound to the given holder.
        releaseCamera();
        openById(cameraId, PREVIEW_FPS_DEFAULT);
        startPreview(holder);
    }

    /**
     * 释放相机资源
     */
    public static void releaseCamera() {
        // Nulling the field after release lets the open methods run again; calling this when
        // nothing is open does nothing.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 恢复相机预览
     */
    public static void resumePreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * 暂停相机预览，进行下一步操作
     */
    public static void pausePreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * 拍照
     * @param shutter 快门按下的回调
     * @param raw 处理原始像素数据时调用的回调
     * @param jpeg 拍照回调
     */
    public static void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(shutter, raw, jpeg);
        }
    }

    /**
     * 设置预览尺寸
     * @param width  选择尺寸需要的width
     * @param height 选择尺寸需要的height
     */
    public static void setPreviewSize(Camera camera, int width, int height) {
        // Reads the camera's current parameters, changes only the preview size and writes them
        // back; an empty supported-size list makes findBestSize throw.
        Camera.Parameters mParameters = camera.getParameters();
        Camera.Size size = findBestSize(mParameters.getSupportedPreviewSizes(), width, height);
        mParameters.setPreviewSize(size.width, size.height); // (宽度,高度)
        camera.setParameters(mParameters);
    }

    /**
     * 获取预览尺寸
     */
    public static Camera.Size getPreviewSize() {
        // Returns null when no camera is open; otherwise it returns the size the camera actually
        // uses, which may differ from the requested 1280x720.
        if (camera != null) {
            Camera.Parameters mParameters = camera.getParameters();
            return mParameters.getPreviewSize();
        } else return null;
    }

    /**
     * Same read-modify-write as setPreviewSize, choosing from the supported picture sizes instead.
     */
    public static void setPictureSize(Camera camera, int width, int height) {
        Camera.Parameters mParameters = camera.getParameters();
        Camera.Size size = findBestSize(mParameters.getSupportedPictureSizes(), width, height);
        mParameters.setPictureSize(size.width, size.height); // (宽度,高度)
        camera.setParameters(mParameters);
    }

    /**
     * 获取拍照尺寸
     */
    public static Camera.Size getPictureSize() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getPictureSize();
        } else return null;
    }

    /**
     * 查找最合适的Size尺寸
     * @param sizes  尺寸列表
     * @param width  选择尺寸需要的width
     * @param height 选择尺寸需要的height
     * @return 最合适的尺寸
     */
    public static Camera.Size findBestSize(List<Camera.Size> sizes, int width, int height) {
        // widthFit becomes true once any size has matched the width or the height; after that,
        // sizes that match neither are no longer considered.
        boolean widthFit = false;
        // Sorts the caller's list in place by ascending width and starts from the narrowest entry;
        // an empty list throws at get(0).
        sortSizesByWidth(sizes);
        Camera.Size bestSize = sizes.get(0);
        // Example for 1280x720 with sizes 640x480, 1280x800, 1920x1080: best starts at 640x480.
        // 1280x800 matches the width and its height gap of 80 beats 240, so it becomes best.
        // 1920x1080 matches neither and is skipped because widthFit is set, so the result is
        // 1280x800.
        for (Camera.Size size : sizes) {
            // 若有宽高都符合的直接选定
            if (size.width == width && size.height == height) {
                bestSize = size;
                break;
            }
            // 若是宽度符合的
            if (size.width == width) {
                int currentDelta = Math.abs(bestSize.height - height);
                int testDelta = Math.abs(size.height - height);
                if (currentDelta > testDelta) bestSize = size;
                widthFit = true;
                continue;
            }
            // 若是高度符合的
            if (size.height == height) {
                int currentDelta = Math.abs(bestSize.width - width);
                int testDelta = Math.abs(size.width - width);
                if (currentDelta > testDelta) bestSize = size;
                widthFit = true;
                continue;
            }
            // 若宽高都不相同，且还没有宽或高符合的，则寻找宽和高都更接近的
            if (!widthFit) {
                int currentDelta = Math.abs(bestSize.width - width);
                int testDelta = Math.abs(size.width - width);
                // A size that matches neither side replaces the current best only when both its
                // width gap and its height gap are strictly smaller.
                if (currentDelta > testDelta) {
                    currentDelta = Math.abs(bestSize.height - height);
                    testDelta = Math.abs(size.height - height);
                    if (currentDelta > testDelta) {
                        bestSize = size;
                    }
                }
            }
        }
        return bestSize;
    }

    /**
     * 根据尺寸的宽度从小到大进行排序
     * @param sizes 尺寸列表
     */
    private static void sortSizesByWidth(List<Camera.Size> sizes) {
        // Returns the sign of the width difference; Collections.sort is stable, so sizes with
        // equal widths keep their reported order.
        Collections.sort(sizes, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Camera.Size size1 = (Camera.Size) o1;
                Camera.Size size2 = (Camera.Size) o2;
                if (size1.width > size2.width) return 1;
                else if (size1.width < size2.width) return -1;
                return 0;
            }
        });
    }

    /**
     * 配置预览帧率范围
     * @param params     摄像头配置
     * @param targetFps  期望帧率(乘以1000)
     * @return 实际配置的帧率
     */
    public static int chooseFpsRange(Camera.Parameters params, int targetFps) {
        // Values are in the ×1000 units of the parameters. Example with target 30000: a supported
        // range {30000, 30000} is set and 30000 is returned.
        List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
        for (int[] range : fpsRanges) {
            // 优先选择范围内的固定帧率
            if (range[0] == range[1] && range[0] == targetFps) {
                params.setPreviewFpsRange(range[0], range[1]);
                return range[0];
            }
        }
        // With no fixed match, the parameters are left unchanged and the current range is only
        // used to estimate a rate. A fixed current range returns its value, and a variable one
        // such as {15000, 30000} returns half its maximum, 15000.
        int[] output = new int[2];
        params.getPreviewFpsRange(output);
        // 如果没有匹配的，按当前帧率范围估算
        if (output[0] == output[1]) {
            return output[0];
        }
        return output[1] / 2;
    }

    /**
     * 计算旋转角度
     * @return 旋转角
     */
    public static int calculateDisplayOrientation(Activity activity) {
        // cameraFacing holds a camera index here, as set by the open methods, and getCameraInfo
        // reports that camera's facing and sensor orientation.
        Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraFacing, mCameraInfo); // 摄像头信息
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        // Example: a front camera with sensor orientation 270 on a display at ROTATION_0 gives
        // (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. A back camera with orientation 90 at
        // ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (mCameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else { // back-facing
            result = (mCameraInfo.orientation - degrees + 360) % 360;
        }
        // The result is only stored; the open camera keeps its orientation until the next
        // openDefault or openById applies it.
        displayOrientation = result;
        return result;
    }

    /**
     * 获取摄像头方向
     */
    public static int getCameraFacing() {
        return cameraFacing;
    }

    /**
     * 获取旋转角度
     */
    public static int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * 获取实际的预览帧率
     */
    public static int getPreviewFps() {
        // Returns 0 before the first open call; releaseCamera does not clear it.
        return previewFps;
    }
}
