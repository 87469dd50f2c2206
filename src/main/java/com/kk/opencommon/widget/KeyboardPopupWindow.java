package com.kk.opencommon.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A zero-width, full-height popup that resizes with the soft keyboard, so its KeyboardPopLayout
 * can tell when the keyboard opens or closes (the room's own window does not resize).
 */
public class KeyboardPopupWindow extends PopupWindow {
    private final KeyboardPopLayout layout;

    public KeyboardPopupWindow(Context context) {
        super(context);
        layout = new KeyboardPopLayout(context);
        setContentView(layout);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    public KeyboardPopLayout getLayout() {
        return layout;
    }

    /**
     * Shows the watcher over the parent's window.
     */
    public void show(View parent) {
        if (!isShowing() && parent.getWindowToken() != null) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    public void dismiss() {
        layout.release();
        super.dismiss();
    }
}
