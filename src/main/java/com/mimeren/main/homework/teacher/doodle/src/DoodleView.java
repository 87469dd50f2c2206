package com.mimeren.main.homework.teacher.doodle.src;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import cn.hzw.doodle.IDoodleListener;

/**
 * The correction canvas: the Doodle library's view over one student image. Its touches are turned
 * into strokes and text moves by a {@link DoodleTouchDetector} driving a {@link SelectionManager}.
 */
@SuppressLint("ViewConstructor")
public class DoodleView extends cn.hzw.doodle.DoodleView {

    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, IDoodleListener listener) {
        super(context, bitmap, optimizeDrawing, listener);
    }
}
