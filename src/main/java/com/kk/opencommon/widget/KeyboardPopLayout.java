package com.kk.opencommon.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * An invisible full-height layout (inside KeyboardPopupWindow) that watches its visible frame:
 * when the soft keyboard covers the bottom of the window the visible height shrinks, and the
 * listener hears open/closed with the keyboard height.
 */
public class KeyboardPopLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardChangeListener {
        void onKeyboardChanged(boolean isOpen, int keyboardHeight);
    }

    private OnKeyboardChangeListener listener;
    private int maxHeight;
    private int keyboardHeight;
    private final Rect frame = new Rect();

    public KeyboardPopLayout(Context context) {
        super(context);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        getWindowVisibleDisplayFrame(frame);
        int height = frame.height();
        if (height > maxHeight) {
            maxHeight = height;
        }
        onVisibleHeight(height);
    }

    /**
     * Compares a visible height with the tallest seen: a drop of more than an eighth of it is the
     * keyboard.
     */
    public void onVisibleHeight(int height) {
        int covered = maxHeight - height;
        int newKeyboardHeight = covered > maxHeight / 8 ? covered : 0;
        if (newKeyboardHeight != keyboardHeight) {
            keyboardHeight = newKeyboardHeight;
            if (listener != null) {
                listener.onKeyboardChanged(keyboardHeight > 0, keyboardHeight);
            }
        }
    }

    public void release() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }
}
