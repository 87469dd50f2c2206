package com.kk.room.openlive.room;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets the user drag a strip of video windows up and down, kept inside the room's root view.
 */
public class SurfaceContainHelper {
    private final ViewGroup container;
    private final View rootView;
    private float downRawY;
    private float downTranslationY;

    @SuppressLint("ClickableViewAccessibility")
    public SurfaceContainHelper(ViewGroup container, View rootView) {
        this.container = container;
        this.rootView = rootView;
        container.setOnTouchListener((v, event) -> onTouch(event));
    }

    private boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawY = event.getRawY();
                downTranslationY = container.getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = downTranslationY + event.getRawY() - downRawY;
                // The strip's top stays at or below the root's top, its bottom at or above the root's.
                float min = -container.getTop();
                float max = rootView.getHeight() - container.getBottom();
                container.setTranslationY(Math.max(min, Math.min(max, y)));
                return true;
            default:
                return false;
        }
    }
}
