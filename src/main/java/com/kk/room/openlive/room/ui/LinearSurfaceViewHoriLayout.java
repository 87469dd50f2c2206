/*
 * Horizontal LinearLayout that filters touches before its children see them: a down inside the
 * hori_teacher_hold child is consumed at once, and small moves are held back until they pass the
 * system touch slop. Once a drag has started, each move resets the reference x, and the up that
 * ends the drag is not passed to the children. An optional callback sees every event before any
 * filtering.
 */
package com.kk.room.openlive.room.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import callback.BooleanCallback;
import res.R;

public class LinearSurfaceViewHoriLayout extends LinearLayout {
    private float downX;
    /**
     * Read from ViewConfiguration on each down, so moves are compared with the slop in effect for
     * the current gesture.
     */
    private float touchSlop;
    /**
     * Set by the first move that passes the slop and cleared on up; while it is set, later moves
     * are dispatched whatever their distance.
     */
    private boolean isDragging;
    private View teacherHoldView;

    // 每次分发触摸事件前回调
    public BooleanCallback<MotionEvent> dispatchCallback;

    public LinearSurfaceViewHoriLayout(Context context) {
        super(context);
    }

    public LinearSurfaceViewHoriLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearSurfaceViewHoriLayout(Context context, @Nullable AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any filtering, so the callback also sees the events dropped below.
        notifyDispatchCallback(ev);
        util.Logger.log("hello", "dispatchTouchEvent = " + ev.getAction());
        // 获取事件的类型
        int action = ev.getAction();
        // 获取事件的位置，由于是在dispatchTouchEvent中获取的，所以这个位置不是view区域中的位置，而是全屏中的位置
        float dX = ev.getRawX();
        switch (action) {
            // 当用户按下时，记录初始位置
            case MotionEvent.ACTION_DOWN:
                touchSlop = ViewConfiguration.get(util.ParamListenerRegistry.getContext()).getScaledTouchSlop();
                downX = dX;
                // A down on the hold area returns true without calling super, so the children
                // never receive it.
                if (isInTeacherHoldArea(ev.getRawX(), ev.getRawY())) {
                    return true;
                }
                break;

            /*
             * 如果是移动事件，有2种情况：
             * 1.如果已经拖拽过，直接重置坐标即可
             * 2.如果还没开始拖拽，移动超过touchSlop时开始拖拽，否则不分发事件
             */
            case MotionEvent.ACTION_MOVE:
                // For example, with a slop of 8 px, a move 5 px from the down point is dropped; a
                // move of 9 px starts the drag and is dispatched.
                if ((Math.abs(dX - downX) < touchSlop) && !isDragging) {
                    return false;
                }
                isDragging = true;
                // The anchor moves with each dispatched move, but during a drag the slop check is
                // skipped anyway.
                downX = dX;
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    return false;
                }
                isDragging = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected boolean isInTeacherHoldArea(float rawX, float rawY) {
        if (teacherHoldView == null) {
            // Looked up lazily and cached; if the id is absent, the lookup repeats on the next
            // down and the method reports false.
            teacherHoldView = findViewById(R.id.hori_teacher_hold);
        }
        if (teacherHoldView == null) {
            return false;
        }
        int[] loc = new int[2];
        teacherHoldView.getLocationOnScreen(loc);
        // Screen-space bounds check, inclusive on every edge, against the raw coordinates passed
        // in from the event.
        if ((rawX >= loc[0] && rawX <= (loc[0] + teacherHoldView.getWidth()))
                && (rawY >= loc[1] && rawY <= (loc[1] + teacherHoldView.getHeight()))) {
            util.Logger.log("LinearSurfaceViewHoriLayout", "点击了移动区域");
            return true;
        }
        return false;
    }

    public void setDispatchTouchCallback(BooleanCallback<MotionEvent> callback) {
        dispatchCallback = callback;
    }

    public void notifyDispatchCallback(MotionEvent event) {
        if (dispatchCallback != null) {
            dispatchCallback.invoke(event);
        }
    }
}
