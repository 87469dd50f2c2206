/*
 * Animates a filled circle with a text label that bounces around inside the view. setRollParams
 * sizes the circle, sets the per-frame step and posts the frame runnable. While rolling is true,
 * that runnable steps the position, invalidates and reposts itself every 16 ms. stop and detaching
 * from the window clear the flag and drop any pending frame. x and y are the circle's top-left
 * corner, kept between zero and the view size minus the diameter.
 */
package com.kk.opencommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The roll-call target: a round "点名" button that keeps moving across the view (each frame by
 * rollOffset px, bouncing off the edges) until stop(). A tap on the view is the student's answer.
 */
public class RollView2 extends View {
    /**
     * Roughly 60 frames per second, so a 4 px step moves the circle about 250 px per second.
     */
    private static final long FRAME_MS = 16;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rollSize;
    private int rollOffset;
    private float x;
    private float y;
    private float dx;
    private float dy;
    private boolean rolling;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Checked on each run so a frame that is already queued after stop neither moves the
            // circle nor reposts itself.
            if (!rolling) {
                return;
            }
            step();
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public RollView2(Context context) {
        this(context, null);
    }

    public RollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.parseColor("#2FABFF"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Size of the button and how far it moves per frame, both in px; starts the rolling.
     */
    public void setRollParams(int rollSize, int rollOffset) {
        float density = getResources().getDisplayMetrics().density;
        // Non-positive values fall back to an 80 dp circle and a 2 dp step, which at density 3 are
        // 240 px and 6 px.
        this.rollSize = rollSize > 0 ? rollSize : (int) (80 * density);
        this.rollOffset = rollOffset > 0 ? rollOffset : (int) (2 * density);
        // Both directions start positive, so the circle first moves down and to the right.
        dx = this.rollOffset;
        dy = this.rollOffset;
        // The label size follows the diameter: an 80 px circle gets 20 px text.
        textPaint.setTextSize(this.rollSize / 4f);
        rolling = true;
        // Removing first stops repeated calls from queuing a second frame loop, which would double
        // the speed.
        removeCallbacks(frame);
        post(frame);
    }

    public boolean isRolling() {
        return rolling;
    }

    public void stop() {
        rolling = false;
        removeCallbacks(frame);
    }

    private void step() {
        // Clamped at zero so a view smaller than the circle pins it at the corner instead of
        // giving a negative range.
        int maxX = Math.max(0, getWidth() - rollSize);
        int maxY = Math.max(0, getHeight() - rollSize);
        x += dx;
        y += dy;
        // On overshoot the direction flips and the position is clamped back inside. For example,
        // with maxX 100, x 99 and dx 2, x becomes 101, then dx becomes -2 and x is set to 100.
        if (x < 0 || x > maxX) {
            dx = -dx;
            x = Math.max(0, Math.min(x, maxX));
        }
        if (y < 0 || y > maxY) {
            dy = -dy;
            y = Math.max(0, Math.min(y, maxY));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setRollParams has given a size.
        if (rollSize <= 0) {
            return;
        }
        float r = rollSize / 2f;
        canvas.drawCircle(x + r, y + r, r, circlePaint);
        // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
        // vertically on the circle's centre.
        canvas.drawText("点名", x + r, y + r - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
