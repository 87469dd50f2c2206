/*
 * Passes every event to the scale detector and the tap detector before its own switch, which
 * tracks one-finger drags. scaling and scrolling are shared by these paths: a pinch start sets
 * scaling and clears scrolling, so moves are ignored until the next ACTION_DOWN clears both. The
 * manager hears onDown at each touch down and onScrollBegin once the finger has moved past the
 * touch slop. It then hears onScroll for each later move, and onScrollEnd on up or cancel only if
 * a drag had begun.
 */
package com.mimeren.main.homework.teacher.doodle.src;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import cn.hzw.doodle.core.IDoodleTouchDetector;

/**
 * Turns the correction canvas's touches into SelectionManager calls: touch down, a one-finger
 * drag (begin, move, end) once past the touch slop, single and double taps, and two-finger
 * scaling.
 */
public class DoodleTouchDetector implements IDoodleTouchDetector {

    private final SelectionManager manager;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Pixel distance, scaled to screen density, that a finger must travel before a press becomes a
     * drag.
     */
    private final int touchSlop;
    private float downX, downY;
    private boolean scrolling;
    private boolean scaling;

    public DoodleTouchDetector(Context context, SelectionManager manager) {
        this.manager = manager;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                manager.onSingleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                manager.onDoubleTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Ends any one-finger drag, so the first finger of a pinch stops sending onScroll.
                scaling = true;
                scrolling = false;
                manager.onScaleBegin();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                manager.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                manager.onScaleEnd();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detectors see each event before the switch, so onScaleBegin can set scaling before
        // this ACTION_MOVE is checked.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                scrolling = false;
                scaling = false;
                manager.onDown(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during a pinch or with more than one finger down are left to the scale
                // detector.
                if (scaling || event.getPointerCount() > 1) {
                    break;
                }
                // Example: with a slop of 16 px, a move of (10, 12) from the down point is 15.6 px
                // and stays a press, while (12, 13) is 17.7 px and starts the drag. onScrollBegin
                // is given the down point, so a stroke starts where the finger landed.
                if (!scrolling && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    manager.onScrollBegin(downX, downY);
                }
                if (scrolling) {
                    manager.onScroll(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    manager.onScrollEnd(event.getX(), event.getY());
                }
                // Cleared on every up or cancel, so the next gesture starts with no drag.
                scrolling = false;
                break;
            default:
                break;
        }
        // Always true, so the view keeps getting the rest of each gesture.
        return true;
    }
}
