/*
 * Lets a listener stop this pull-to-refresh layout from taking over a downward drag, so the child
 * gets the gesture instead. onInterceptTouchEvent compares each event's raw Y with the previous
 * event's. Every other case falls through to SwipeRefreshLayout.
 */
package com.mimeren.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义下拉刷新的 Layout，下滑时可由监听器决定不拦截事件
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    public CustomSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public interface InterceptListener {
        boolean disableIntercept();
    }

    private InterceptListener interceptListener;
    private float lastRawY;

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean canScroll = false;
        int action = ev.getAction();
        float raY = ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                raY = ev.getRawY();
                // A positive difference means the finger moved down the screen since the last
                // event, and only then is the listener asked.
                if (raY - lastRawY > 0 && interceptListener != null) {
                    canScroll = interceptListener.disableIntercept();
                }
                lastRawY = raY;
                break;
        }
        // Every action, ACTION_DOWN included, records its raw Y, so the first move is measured
        // from the touch-down point.
        lastRawY = raY;
        if (canScroll) {
            // 不进行事件拦截，让事件向子view分发
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
