/*
 * Lays out a horizontal strip of images, one per segment. Each image's width is its segment's
 * share of the total weight times the view width, and its drawable is chosen by the segment's
 * state. The width starts as an estimate and is replaced by the measured width on every measure
 * pass, so setScales uses whichever value was set last.
 */
package com.mimeren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.kk.common.AppConfig;
import com.kk.common.ToastUtils;
import com.mimeren.R;

import java.util.List;

public class OnLineScaleView extends LinearLayout {

    private int width;

    public OnLineScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Initial width estimate, used until onMeasure runs: AppConfig.screenShortSide minus 120dp
        // in pixels.
        width = AppConfig.screenShortSide - ToastUtils.dpToPx(120.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
    }

    public void setScales(List<ScaleSegment> scales) {
        if (scales == null || scales.size() == 0) {
            return;
        }
        float totalWeight = 0;
        for (ScaleSegment segment : scales) {
            totalWeight += segment.weight;
        }
        // A zero total would divide by zero below, so the existing children are kept and nothing
        // is rebuilt.
        if (totalWeight == 0) {
            return;
        }
        removeAllViews();
        for (ScaleSegment s : scales) {
            ImageView imageView = new ImageView(getContext());
            // A state other than the three constants leaves the image without a drawable, but it
            // still takes its share of the width.
            switch (s.state) {
                case ScaleSegment.STATE_NOT_IN_CLASS:
                    imageView.setImageResource(R.drawable.kk_not_in_class_gradient);
                    break;
                case ScaleSegment.STATE_IN_CLASS:
                    imageView.setImageResource(R.drawable.kk_in_class_gradient);
                    break;
                case ScaleSegment.STATE_EMPTY:
                    imageView.setImageResource(R.drawable.kk_empty_class_gradient);
                    break;
            }
            // Example: weights 1 and 3 with width 800 give 200 and 600 pixels. The int cast
            // truncates, so the parts can add up to slightly less than the width.
            int w = (int) ((s.weight / totalWeight) * width);
            LayoutParams lp = new LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            addView(imageView);
        }
    }

    public static class ScaleSegment {
        public static final int STATE_NOT_IN_CLASS = 1;
        public static final int STATE_IN_CLASS = 2;
        public static final int STATE_EMPTY = 3;

        public int state;
        public float weight;//权重
    }
}
