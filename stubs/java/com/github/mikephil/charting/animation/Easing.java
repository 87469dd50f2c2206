// Stand-in for MPAndroidChart 3.1.0's Easing (com.github.mikephil.charting.animation), which Maven
// Central does not serve (JitPack only): easing curves for chart animations.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    /** Accelerates through the first half and decelerates through the second. */
    public static final EasingFunction EaseInOutQuad = input -> {
        input *= 2f;
        if (input < 1f) {
            return 0.5f * input * input;
        }
        input--;
        return -0.5f * (input * (input - 2f) - 1f);
    };
}
