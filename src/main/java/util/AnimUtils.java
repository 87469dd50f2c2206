package util;

import android.animation.ObjectAnimator;
import android.view.View;

import app.prefs.AnimatorUtils;

/**
 * Short names for the app's animator helpers; the returned animators are not started.
 */
public class AnimUtils {

    /**
     * Moves the view vertically (translationY) through the given values over duration ms.
     */
    public static ObjectAnimator translate(View view, int duration, float... values) {
        return AnimatorUtils.animateTranslationY(view, duration, values);
    }

    /**
     * Changes the view's alpha through the given values over duration ms.
     */
    public static ObjectAnimator fade(View view, int duration, float... values) {
        return AnimatorUtils.animateAlpha(view, duration, values);
    }
}
