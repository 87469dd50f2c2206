/*
 * Builds a horizontal row of four tappable dots whose diameters grow with their index, and tracks
 * which one is selected as a 1-based size. The constructor gives each dot a click handler that
 * calls select. select updates selectedSize, re-marks the selected state of every child and
 * notifies the listener if one is set. Each dot reads its own selected state whenever it draws.
 */
package com.kk.opencommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of pen sizes (thin to thick dots). Tapping one selects it and tells the listener its
 * size (1, 2, 3 ...: the index of the dot plus one).
 */
public class PaintSizeLayout extends LinearLayout {
    public interface PaintSizeChangeListener {
        void onPaintSizeChange(Integer size);
    }

    /**
     * Dot diameters in dp, one per size; the array length decides how many dots are built. At
     * density 2 the third entry gives a 20 px dot.
     */
    private static final int[] DOT_DP = {4, 7, 10, 13};
    private PaintSizeChangeListener listener;
    /**
     * Starts at 1, so the constructor marks the first dot selected directly, without notifying any
     * listener.
     */
    private int selectedSize = 1;

    public PaintSizeLayout(Context context) {
        this(context, null);
    }

    public PaintSizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < DOT_DP.length; i++) {
            // Copied into a final local so each click lambda captures its own size rather than the
            // loop counter.
            final int size = i + 1;
            SizeDot dot = new SizeDot(context, DOT_DP[i] * density);
            dot.setSelected(size == selectedSize);
            dot.setOnClickListener(v -> select(size));
            // Every dot gets a 36 dp square cell with the circle centred in it, so at density 2 a
            // 72 px cell holds the 26 px thickest dot.
            LayoutParams params = new LayoutParams((int) (36 * density), (int) (36 * density));
            addView(dot, params);
        }
    }

    public void setPaintSizeChangeListener(PaintSizeChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedSize() {
        return selectedSize;
    }

    /**
     * Marks the size selected and tells the listener.
     */
    public void select(int size) {
        // No range check: a size outside 1..4 is stored and reported, no child matches it, and
        // every dot is then drawn unselected.
        selectedSize = size;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i + 1 == size);
        }
        if (listener != null) {
            listener.onPaintSizeChange(size);
        }
    }

    private static class SizeDot extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float diameter;

        SizeDot(Context context, float diameter) {
            super(context);
            this.diameter = diameter;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The colour is chosen on each draw from the view's selected flag, so select only has
            // to flip that flag.
            paint.setColor(isSelected() ? Color.parseColor("#2FABFF") : Color.parseColor("#9B9B9B"));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, diameter / 2f, paint);
        }
    }
}
