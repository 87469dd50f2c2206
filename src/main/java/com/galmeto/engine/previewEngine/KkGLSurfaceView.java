package com.galmeto.engine.previewEngine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The surface the local preview is drawn on.
 */
public class KkGLSurfaceView extends GLSurfaceView {
    public KkGLSurfaceView(Context context) {
        super(context);
    }

    public KkGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
