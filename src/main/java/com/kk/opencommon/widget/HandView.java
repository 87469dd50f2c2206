/*
 * Draws a square view in three layers: a background bitmap, a circular fill that rises from the
 * bottom during a 60-second animation, and a centred hand bitmap. A click or a startAnimation call
 * runs the animator, whose updates turn the elapsed fraction into a fill height and an arc angle.
 * When the animator ends, the optional callback runs and resetAnimation clears the state. In
 * fuckMode the idle state shows one of two scaled alternative bitmaps and no hand. Drawing
 * positions come from updateMatrices, which runs on each measure and whenever the mode or the
 * diameter changes.
 */
package com.kk.opencommon.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import callback.FinishCallback;
import common.R;
import util.UiUtils;

@NBSInstrumented
public class HandView extends View {

    public static final String TAG = "HandView";
    private Bitmap lightBg;
    private Bitmap handBitmap;
    private Bitmap fuckVertBitmap, fuckHoriBitmap, darkBg;
    private ValueAnimator animator;

    /**
     * Half of the arc drawn by onDraw, in degrees: 0 when the fill is empty and 180 when it is
     * full.
     */
    private float sweepAngle;
    /**
     * Offset that centres the fill circle of waterDiameter inside the view width.
     */
    private float ringOffset;
    private int waterDiameter;
    /**
     * Current fill height in pixels, from 0 to waterDiameter.
     */
    private float progress;
    private boolean animating;

    private boolean fuckMode;
    private boolean horizontalFuck;
    private float fuckVertTranslate, fuckHoriTranslate, fuckHoriScale, fuckVertScale, handX, handY;

    private Animator.AnimatorListener animatorListener;

    //绘制位图和圆环的画笔
    private Paint bitmapPaint;
    private Paint progressPaint;
    private RectF progressRect;
    private Matrix bgMatrix, fuckVertMatrix, fuckHoriMatrix;
    private int measuredWidth;

    public HandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Default fill circle diameter of 36 dp; setWaterDiameter can change it.
        waterDiameter = dpToPx(36);
        initBitmaps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateMatrices();
    }

    private void initBitmaps() {
        this.darkBg = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.op_hand_dark_bg);
        this.lightBg = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.op_hand_bg_light);
        this.handBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.op_hand);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bgMatrix = new Matrix();
        progressRect = new RectF(); //圆环显示区域
        progressPaint = new Paint(); //进度绘制画笔
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(UiUtils.getColor(R.color.kk_2FABFF));
        progressPaint.setStyle(Paint.Style.FILL);
        // A click starts the animation without a callback; startAnimation ignores it while one is
        // running.
        setOnClickListener(this::onViewClicked);
    }

    private void onViewClicked(View v) {
        startAnimation((FinishCallback) null);
    }

    public void setFuckSmallClassMode(boolean horizontal) {
        horizontalFuck = horizontal;
        fuckMode = true;
        if (null == fuckVertBitmap) {
            fuckVertBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.op_hand_fuck_vert);
        }
        if (null == fuckVertMatrix) {
            fuckVertMatrix = new Matrix();
        }
        // Both bitmaps are scaled so their width becomes 44dp in horizontal mode and 34dp
        // otherwise. The matrices pick up the new scale right away through updateMatrices.
        float maxWidth = horizontalFuck ? UiUtils.dp2px(44.0F) : UiUtils.dp2px(34.0F);
        fuckVertScale = maxWidth / fuckVertBitmap.getWidth();
        if (null == fuckHoriBitmap) {
            fuckHoriBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.op_hand_fuck_hori);
        }
        if (null == fuckHoriMatrix) {
            fuckHoriMatrix = new Matrix();
        }
        fuckHoriScale = maxWidth / fuckHoriBitmap.getWidth();
        updateMatrices();
        invalidate();
    }

    public void setWaterDiameter(int diameter) {
        this.waterDiameter = diameter;
        this.updateMatrices();
        invalidate();
    }

    private void updateMatrices() {
        // Only the width is read; vertical offsets such as handY and the mode translations reuse
        // it as the height.
        measuredWidth = getMeasuredWidth();
        progressRect.left = 0;
        progressRect.top = 0;
        progressRect.right = waterDiameter;
        progressRect.bottom = waterDiameter;

        // Integer division happens before the float conversion. Example: width 100 and diameter 36
        // give ringOffset 32, the fill circle's left and top in onDraw.
        ringOffset = (measuredWidth - waterDiameter) / 2;
        handX = (measuredWidth - handBitmap.getWidth()) / 2;
        handY = (measuredWidth - handBitmap.getHeight()) / 2;
        // Both backgrounds are drawn with this matrix, scaled so that darkBg's width fills the
        // view; for example, width 100 and a 200-pixel bitmap give 0.5.
        float bgScale = (float) measuredWidth / darkBg.getWidth();
        bgMatrix.reset();
        bgMatrix.postScale(bgScale, bgScale);
        if (fuckVertBitmap != null) {
            // The translation centres the scaled bitmap, and the same value is used for x and y.
            fuckVertTranslate = (getMeasuredWidth() - fuckVertBitmap.getWidth() * fuckVertScale) / 2;
            fuckVertMatrix.reset();
            fuckVertMatrix.postScale(fuckVertScale, fuckVertScale);
            fuckVertMatrix.postTranslate(fuckVertTranslate, fuckVertTranslate);
        }
        if (fuckHoriBitmap != null) {
            fuckHoriTranslate = (getMeasuredWidth() - fuckHoriBitmap.getWidth() * fuckHoriScale) / 2;
            fuckHoriMatrix.reset();
            fuckHoriMatrix.postScale(fuckHoriScale, fuckHoriScale);
            fuckHoriMatrix.postTranslate(fuckHoriTranslate, fuckHoriTranslate);
        }
    }

    public void startAnimation(final FinishCallback callback) {
        // A call while the animator runs is ignored, so the callback passed with it is never
        // invoked.
        if (this.animator != null && this.animator.isRunning()) {
            return;
        }
        this.animator = ValueAnimator.ofFloat(0f, waterDiameter);
        this.animator.setInterpolator(new DecelerateInterpolator());
        // The decelerating interpolator makes the fill rise fast at first and slowly toward the
        // end of the 60000 ms.
        this.animator.setDuration(60000);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = animation.getAnimatedFraction() * waterDiameter;
                animating = true;
                invalidate();
                // The fill is a circular segment of height progress; with half the diameter as r,
                // acos((r - progress) / r) is the half-angle of its chord. Example, diameter 36:
                // progress 0 gives 0 degrees, 18 gives 90 and 36 gives 180.
                float half = waterDiameter / 2f;
                double radX = Math.acos((half - progress) / half);
                sweepAngle = (float) (radX * 180 / Math.PI);
            }
        });
        animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback runs before the reset, and animating is cleared only after it
                // returns.
                if (callback != null) {
                    callback.invoke();
                }
                animating = false;
                resetAnimation();
            }
        };
        this.animator.addListener(this.animatorListener);
        this.animator.start();
    }

    /**
     * 动画恢复
     */
    public void resetAnimation() {
        if (this.animator != null) {
            // The listener is removed before cancel because cancel on a running ValueAnimator also
            // calls onAnimationEnd, which would otherwise invoke the callback on a manual reset.
            this.animator.removeListener(this.animatorListener);
            this.animator.cancel();
        }
        this.progress = 0;
        this.animating = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator when the view leaves the window, so it no longer updates this view.
        resetAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background choice: darkBg while animating, otherwise the mode bitmap in fuckMode,
        // otherwise lightBg.
        if (animating) {
            canvas.drawBitmap(darkBg, bgMatrix, bitmapPaint);
        } else if (fuckMode) {
            if (horizontalFuck) {
                canvas.drawBitmap(fuckHoriBitmap, fuckHoriMatrix, bitmapPaint);
            } else {
                canvas.drawBitmap(fuckVertBitmap, fuckVertMatrix, bitmapPaint);
            }
        } else {
            canvas.drawBitmap(lightBg, bgMatrix, bitmapPaint);
        }

        if (animating) {
            canvas.save();
            canvas.translate(ringOffset, ringOffset);
            // Canvas angles run clockwise from 3 o'clock, so 90 is the bottom; sweeping 2 ×
            // sweepAngle around it with useCenter false and a fill paint paints the segment below
            // the chord, a level rising from the bottom.
            canvas.drawArc(progressRect, 90 - sweepAngle, sweepAngle * 2, false, progressPaint);
            canvas.restore();
        }
        // The hand is hidden only in fuckMode while idle.
        if (!fuckMode || animating) {
            canvas.drawBitmap(handBitmap, handX, handY, bitmapPaint);
        }
    }

    public void recycleBitmaps() {
        // Frees each loaded bitmap that is not already recycled, then resets the animation;
        // recycled bitmaps cannot be drawn again.
        if (darkBg != null && !darkBg.isRecycled()) darkBg.recycle();
        if (lightBg != null && !lightBg.isRecycled()) lightBg.recycle();
        if (handBitmap != null && !handBitmap.isRecycled()) handBitmap.recycle();
        if (fuckHoriBitmap != null && !fuckHoriBitmap.isRecycled()) fuckHoriBitmap.recycle();
        if (fuckVertBitmap != null && !fuckVertBitmap.isRecycled()) fuckVertBitmap.recycle();
        resetAnimation();
    }

    private int dpToPx(float dp) {
        return UiUtils.dip2px(getContext(), dp);
    }
}
