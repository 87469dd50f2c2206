/*
 * Ties the shared camera to this view's surface: it opens the default camera when the surface is
 * created, starts preview on every surface change and releases the camera when the surface is
 * destroyed.
 */
package com.kk.opencommon.util.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import util.Logger;

/**
 * 相机预览View
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraSurfaceView";

    private SurfaceHolder holder;

    public CameraSurfaceView(Context context) {
        super(context);
        initHolder();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHolder();
    }

    private void initHolder() {
        holder = getHolder();
        holder.addCallback(this);
        Logger.log(TAG, "init 阿啦啦啦");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // openDefault throws if a camera is still held, so any other user of the camera must have
        // released it before this surface is created.
        CameraManager.openDefault(CameraManager.PREVIEW_FPS_DEFAULT);
        Logger.log(TAG, "==surfaceCreated==");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Runs after surfaceCreated and again on each size or format change; startPreview rebinds
        // the holder each time.
        CameraManager.startPreview(surfaceHolder);
        Logger.log(TAG, "==surfaceChanged==");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        CameraManager.releaseCamera();
        Logger.log(TAG, "==surfaceDestroyed==");
    }
}
