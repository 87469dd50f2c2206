/*
 * Shows a seek bar made of a buffered layer, a played layer, a draggable slider and a mark-point
 * view. Playback code pushes positions in through setProgress and setMidProgress. User input comes
 * from dragging the slider, or a view passed to setVideoArea, and from releasing a touch on the
 * bar itself. Both input paths move the slider margin and the played width together. They report
 * the slider's fraction of its track to the slider listener, with false while dragging and true
 * when the gesture ends. The shared dragging flag makes playback updates wait until a drag
 * finishes.
 */
package com.mimeren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.MarkPoint;
import com.mimeren.R;
import com.mimeren.main.play.PointView;

import java.util.List;

public class PlayProgressView extends FrameLayout {

    public static final String TAG = "StudyProgressView";
    /**
     * Total horizontal space, in pixels, that the progress layers lose from the view width: 8dp on
     * each side.
     */
    private static final int PROGRESS_PADDING = ToastUtils.dpToPx(8.0F) * 2;
    /**
     * Width reserved for the slider, so its left margin runs from 0 to the view width minus this.
     */
    private static final int SLIDER_OFFSET = ToastUtils.dpToPx(16.0F);
    private PointView pointView;
    private callback.Callback2<Float, Boolean> sliderListener;

    private ImageView midProgress;
    private ImageView topProgress;
    private ImageView slider;
    private LayoutInflater inflater;
    int touchSlop;


    public void setSliderListener(callback.Callback2<Float, Boolean> sliderListener) {
        this.sliderListener = sliderListener;
    }

    public void setPointListener(callback.Callback2<MarkPoint, Integer> pointListener) {
        if (pointView != null) {
            pointView.setPointListener(pointListener);
        }
    }

    public void setMarkPoints(List<MarkPoint> markPoints) {
        if (pointView != null) {
            pointView.setMarkPoints(markPoints);
        }
    }

    public PlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with attachToRoot false and then added by hand, so the lookups below can find
        // the layout's views inside this bar.
        View root = inflater.inflate(R.layout.kk_video_progress_view, this, false);
        addView(root);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        midProgress = findViewById(R.id.im_mid_progress);
        topProgress = findViewById(R.id.im_top_progress);
        slider = findViewById(R.id.im_slider);
        pointView = findViewById(R.id.point_view);
        slider.setOnTouchListener(touchListener);
        setOnTouchListener((v, event) -> this.onRootTouch(v, event));
    }


    private OnTouchListener touchListener = (v, event) -> this.onSliderTouch(v, event);

    private float downX;
    private boolean dragging;

    /**
     * Consumes every event so that the release arrives. Only ACTION_UP acts: it jumps the slider
     * and the played layer to the touch x, measured relative to this view, and reports a finished
     * seek.
     */
    private boolean onRootTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float rawX = ev.getX();
            AppLog.warn(TAG, "rawX => " + rawX);
            int value = (int) rawX;
            setSliderMargin(value);
            setProgressWide(value);
            notifySlider(true);
        }
        return true;
    }

    private boolean onSliderTouch(View v, MotionEvent ev) {
        int actionMask = ev.getAction();
        // Screen-relative x keeps the delta correct while the slider moves under the finger.
        float rawX = ev.getRawX();
        switch (actionMask) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                break;
            case MotionEvent.ACTION_MOVE:
                float dis = rawX - downX;
                // Before a drag starts, movement within the touch slop is ignored. Once the slop
                // is passed, every move counts.
                if (Math.abs(dis) < touchSlop && !dragging) {
                    return false;
                } else {
                    dragging = true;
                }
                MarginLayoutParams lp = (MarginLayoutParams) slider.getLayoutParams();
                int margin = (int) (lp.leftMargin + dis);
                setSliderMargin(margin);
                notifySlider(false);
                ViewGroup.LayoutParams progressLp = topProgress.getLayoutParams();
                setProgressWide((int) (progressLp.width + dis));
                // downX is reset on every move, so dis is only the change since the last event,
                // and the margin and width grow in small steps.
                downX = rawX;
                break;
            case MotionEvent.ACTION_UP:
                // A release without a drag is passed on as a click on the touched view.
                if (dragging) {
                    notifySlider(true);
                } else {
                    v.performClick();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }

    private void notifySlider(boolean b) {
        float m;
        MarginLayoutParams lp = (MarginLayoutParams) slider.getLayoutParams();
        // Example: a left margin of 300 on a track of 600 gives 0.5. The value is capped at 1
        // because the margin was clamped against the width as it was when the margin was set.
        m = (float) lp.leftMargin / (float) getMoveWide();
        if (m > 1.0f) {
            m = 1.0f;
        }
        if (sliderListener != null) {
            sliderListener.invoke(m, b);
        }
    }

    public void setMidProgress(float progress) {
        // progress is a percentage: with 1000 pixels left after padding, 40 gives a buffered layer
        // 400 pixels wide.
        int wi = (int) ((getWidth() - PROGRESS_PADDING) * (progress / 100f));
        ViewGroup.LayoutParams layoutParams = midProgress.getLayoutParams();
        layoutParams.width = wi;
        midProgress.setLayoutParams(layoutParams);
    }

    public void setProgress(float percent, float position) {
        // Skipped during a drag, so periodic updates don't pull the slider away from the finger.
        if (dragging) {
            return;
        }

        AppLog.debug(TAG, "cur pos => " + position / 1000f);

        int wi = (int) ((getWidth() - PROGRESS_PADDING) * (percent / 100f));
        setProgressWide(wi);
        setSliderMargin(wi);

        pointView.checkMarkPoints(percent, position);

    }

    /**
     * Clamps the width to the same 0 to width-minus-padding span that setProgress scales
     * percentages onto.
     */
    private void setProgressWide(int wi) {
        if (wi < 0) {
            wi = 0;
        } else if (wi > getWidth() - PROGRESS_PADDING) {
            wi = getWidth() - PROGRESS_PADDING;
        }
        ViewGroup.LayoutParams layoutParams = topProgress.getLayoutParams();
        layoutParams.width = wi;
        topProgress.setLayoutParams(layoutParams);
    }

    private void setSliderMargin(int margin) {
        if (margin > getMoveWide()) {
            margin = getMoveWide();
        } else if (margin < 0) {
            margin = 0;
        }
        MarginLayoutParams lp = (MarginLayoutParams) slider.getLayoutParams();
        lp.leftMargin = margin;
        slider.setLayoutParams(lp);
    }

    private int getMoveWide() {
        return getWidth() - SLIDER_OFFSET;
    }

    /**
     * Drags on the given view move the slider just as drags on the slider do, and a tap there
     * performs that view's own click.
     */
    public void setVideoArea(View videoArea) {
        if (videoArea != null) {
            videoArea.setOnTouchListener(touchListener);
        }
    }

}
