/*
 * Builds ObjectAnimators for a view's translation, scale and alpha, each with the given duration
 * in milliseconds and a linear interpolator. None is started, so the caller must call start() or
 * add it to an AnimatorSet. With one value the animation runs from the property's current value to
 * it; with several it passes through each in turn.
 */
package app.prefs;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 动画工具
 */
public class AnimatorUtils {

    public static ObjectAnimator animateTranslationY(View v, int duration, float ...values) {
        // The translation properties are named by string and looked up on the view by reflection,
        // while the scale and alpha builders below use the View Property constants.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", values);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public static ObjectAnimator animateTranslationX(View v, int duration, float ...values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", values);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public static ObjectAnimator animateScaleX(View v, int duration, float ...values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.SCALE_X, values);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public static ObjectAnimator animateScaleY(View v, int duration, float ...values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.SCALE_Y, values);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public static ObjectAnimator animateAlpha(View v, int duration, float ...values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ALPHA, values);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }
}
