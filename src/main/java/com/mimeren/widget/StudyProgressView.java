package com.mimeren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two stacked percentage bars on a grey track, for comparing a class value (first) with the
 * student's own (second). Each bar takes a colour style, and the star mark at the left end
 * takes the style of the row it introduces. Styles: 1 grey blue, 2 blue, 3 cyan.
 */
public class StudyProgressView extends View {

    private static final int TRACK_COLOR = 0xFFEEF1F6;
    private static final int[] STYLE_COLORS = {0xFF96A1BD, 0xFF96A1BD, 0xFF2FABFF, 0xFF36CBCB};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int leftStar;
    private float firstProgress;
    private int firstStyle;
    private float secondProgress;
    private int secondStyle;

    public StudyProgressView(Context context) {
        this(context, null);
    }

    public StudyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colour style of the star mark at the left end. */
    public void setLeftStar(int style) {
        this.leftStar = style;
        invalidate();
    }

    /** progress is a percentage, 0 to 100. */
    public void setFirstProgress(float progress, int style) {
        this.firstProgress = progress;
        this.firstStyle = style;
        invalidate();
    }

    /** progress is a percentage, 0 to 100. */
    public void setSecondProgress(float progress, int style) {
        this.secondProgress = progress;
        this.secondStyle = style;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float starSize = leftStar > 0 ? height / 2 : 0;
        float left = getPaddingLeft() + starSize * 1.5f;
        float width = getWidth() - getPaddingRight() - left;
        if (width <= 0 || height <= 0) {
            return;
        }
        float barHeight = height / 2 - height / 10;
        float top = getPaddingTop();
        drawBar(canvas, left, top, width, barHeight, firstProgress, firstStyle);
        drawBar(canvas, left, top + height / 2 + height / 10, width, barHeight, secondProgress, secondStyle);
        if (leftStar > 0) {
            paint.setColor(colorOf(leftStar));
            canvas.drawCircle(getPaddingLeft() + starSize / 2, top + height / 2, starSize / 2, paint);
        }
    }

    private void drawBar(Canvas canvas, float left, float top, float width, float barHeight,
                         float progress, int style) {
        float radius = barHeight / 2;
        paint.setColor(TRACK_COLOR);
        rect.set(left, top, left + width, top + barHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float fraction = Math.max(0f, Math.min(100f, progress)) / 100f;
        if (fraction > 0) {
            paint.setColor(colorOf(style));
            rect.set(left, top, left + width * fraction, top + barHeight);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    private int colorOf(int style) {
        return style >= 0 && style < STYLE_COLORS.length ? STYLE_COLORS[style] : STYLE_COLORS[0];
    }
}
