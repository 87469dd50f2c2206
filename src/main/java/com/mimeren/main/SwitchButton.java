/*
 * Draws a switch on top of a checkbox. The stock button and background are removed, and onDraw
 * paints a rounded track plus a circle on the side that matches isChecked, with the track colour
 * blended between the two state colours. A click toggles the checked state through the checkbox,
 * then animateToggle runs two ObjectAnimators together. One slides the circle from the old side by
 * driving buttonCenterXOffset down to 0, and the other fades the track by driving
 * colorGradientFactor from 0 to 1. The animators reach these fields only through their setters,
 * which they find by property name.
 */
package com.mimeren.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;

import com.kk.common.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class SwitchButton extends AppCompatCheckBox {
    private static final String TAG = "SwitchButton";

    /**
     * Pixel sizes used when the parent does not set an exact size; padding is added on top.
     */
    private static final int DEFAULT_WIDTH = 200;
    private static final int DEFAULT_HEIGHT = 125;

    private Paint paint;
    private RectF rect;

    /**
     * At 1 the track shows the full colour for the current state; a toggle restarts it at 0.
     */
    private float colorGradientFactor = 1f;
    /**
     * How far, in pixels, the circle is drawn back from its resting side: 0 at rest, the full
     * travel when a toggle starts.
     */
    private float buttonCenterXOffset;

    private long animateDuration = 300;
    private int backgroundColorChecked = 0xFF2FABFF;
    private int backgroundColorUnchecked = 0xFFDADEE6;
    private int backgroundColorDisabled = 0xFF97D5FF;
    private int buttonColor = 0xFFFFFFFF;
    /**
     * Derived from 1 dp; onDraw leaves two of these between the track edge and the circle on each
     * side.
     */
    private int strokeWidth = ToastUtils.dipToPx(1f);

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setButtonDrawable(null); // remove the original checkbox
        setBackgroundResource(0); // remove the original ripple background
        // invalidate only schedules a later draw, so paint, created on the next lines, exists
        // before onDraw first runs.
        setChecked(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new RectF();

        // CompoundButton toggles the checked state before calling this listener, so animateToggle
        // sees the new state. Setting another click listener on this view replaces this one, and
        // the switch then flips without animating.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                animateToggle();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // calculate the preferred size
        int XX;
        int YY;
        if (widthMode == MeasureSpec.EXACTLY) {
            XX = widthSize;
        } else {
            // For wrap_content the default plus padding is used, e.g. 200 wide with 10 px padding
            // on each side gives 220; an AT_MOST bound is not applied.
            XX = getPaddingLeft() + DEFAULT_WIDTH + getPaddingRight();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            YY = heightSize;
        } else {
            YY = getPaddingTop() + DEFAULT_HEIGHT + getPaddingBottom();
        }
        setMeasuredDimension(XX, YY);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws at once, so a state set in code shows without animation.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStrokeWidth(strokeWidth);

        // choose the color of background
        if (isChecked()) {
            // A checked but disabled switch blends toward backgroundColorDisabled; an unchecked
            // switch uses the same colours whether or not it is enabled.
            if (isEnabled()) {
                paint.setColor(blendColors(colorGradientFactor, backgroundColorUnchecked, backgroundColorChecked));
            } else {
                paint.setColor(blendColors(colorGradientFactor, backgroundColorUnchecked, backgroundColorDisabled));
            }
        } else {
            // The arguments are swapped here, so ratio 0 gives the checked colour and 1 the
            // unchecked one: the track fades from the old colour to the new.
            paint.setColor(blendColors(colorGradientFactor, backgroundColorChecked, backgroundColorUnchecked));
        }

        // draw the background rounded rectangle
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(rect, getMeasuredHeight(), getMeasuredHeight(), paint);
        paint.setColor(buttonColor);

        // draw the toggle button
        float radius = (getMeasuredHeight() - paint.getStrokeWidth() * 2) / 2;
        float cx;
        if (isChecked()) {
            // With height 125 and a 2 px stroke, the radius is 60.5; on a view 200 px wide the
            // checked centre is 200 - 60.5 - 4 = 135.5 minus the offset, and the unchecked centre
            // is 64.5 plus the offset.
            cx = getMeasuredWidth() - radius - paint.getStrokeWidth() - paint.getStrokeWidth() - buttonCenterXOffset;
        } else {
            cx = paint.getStrokeWidth() + radius + paint.getStrokeWidth() + buttonCenterXOffset;
        }
        canvas.drawCircle(cx, getMeasuredHeight() / 2.0F, radius, paint);
    }

    /**
     * Animates the toggle button's position, as well as the background color
     */
    private void animateToggle() {
        // calculate the proper size for distance when moving
        float radius = (getMeasuredHeight() - paint.getStrokeWidth() * 2) / 2;
        // The travel is the distance between the two resting centres, e.g. 135.5 - 64.5 = 71 px
        // for the sizes above. This local shadows the field and only sets the animator's start
        // value.
        float buttonCenterXOffset = getMeasuredWidth() - paint.getStrokeWidth() - paint.getStrokeWidth() - radius
                - (paint.getStrokeWidth() + paint.getStrokeWidth() + radius);

        AnimatorSet set = new AnimatorSet();

        // Goes from full travel to 0: the checked state has already flipped, so the circle is
        // first drawn at the old side and then slides to the new one. The name must match
        // setButtonCenterXOffset.
        ObjectAnimator buttonMoveAnimator = ObjectAnimator.ofFloat(this, "buttonCenterXOffset", buttonCenterXOffset, 0);
        buttonMoveAnimator.setDuration(animateDuration);
        // Only this animator calls invalidate; the colour animator runs for the same duration, so
        // these repaints also pick up its value.
        buttonMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SwitchButton.this.invalidate();
            }
        });

        // fill the background
        ObjectAnimator colorFillAnimator = ObjectAnimator.ofFloat(this, "colorGradientFactor", 0, 1);
        // "colorGradientFactor" is resolved to setColorGradientFactor; starting at 0 makes each
        // toggle fade from the old colour.
        colorFillAnimator.setDuration(animateDuration);

        set.play(buttonMoveAnimator).with(colorFillAnimator);
        set.start();
    }

    /**
     * Blend ARGB Colors using the given ratio.
     *
     * @param ratio          of which to blend. 0.0 will return {@code uncheckedColor}, 1.0 will return
     *                       {@code checkedColor}.
     * @param uncheckedColor first color to blend
     * @param checkedColor   second color to blend
     * @return Blended {@code uncheckedColor} and {@code checkedColor} using the given ratio.
     */
    private int blendColors(float ratio, int uncheckedColor, int checkedColor) {
        int alpha = Color.alpha(uncheckedColor);
        int red = Color.red(uncheckedColor);
        int green = Color.green(uncheckedColor);
        int blue = Color.blue(uncheckedColor);

        // For ratio 0.5 from 0xFFDADEE6 to 0xFF2FABFF, red is 218 + (47 - 218) * 0.5 = 132.5,
        // which the cast below cuts to 132; alpha stays 255 because both colours have 255.
        float a = alpha + ratio * (Color.alpha(checkedColor) - alpha);
        float r = red + (Color.red(checkedColor) - red) * ratio;
        float g = green + (Color.green(checkedColor) - green) * ratio;
        float b = blue + (Color.blue(checkedColor) - blue) * ratio;

        // The (int) casts drop the fraction, so each channel rounds toward zero.
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Called by the animator through its property name; it does not invalidate, so drawing relies
     * on the move animator's update listener.
     */
    public void setButtonCenterXOffset(float buttonCenterXOffset) {
        this.buttonCenterXOffset = buttonCenterXOffset;
    }

    public void setColorGradientFactor(float colorGradientFactor) {
        this.colorGradientFactor = colorGradientFactor;
    }

    /**
     * Read when animateToggle builds its animators, so a new value applies from the next toggle.
     */
    public void setAnimateDuration(long animateDuration) {
        this.animateDuration = animateDuration;
    }

    /**
     * These colour setters do not invalidate; a new colour shows on the next redraw.
     * backgroundColorDisabled has no setter.
     */
    public void setBackgroundColorChecked(int backgroundColorChecked) {
        this.backgroundColorChecked = backgroundColorChecked;
    }

    public void setBackgroundColorUnchecked(int backgroundColorUnchecked) {
        this.backgroundColorUnchecked = backgroundColorUnchecked;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }
}
