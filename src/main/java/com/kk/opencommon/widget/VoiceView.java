/*
 * Draws five bars of rising height and lights the first few in green according to a volume that
 * setVoice clamps to 0..255. getLevel turns the volume into a bar count, which onDraw reads on
 * every redraw.
 */
package com.kk.opencommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A speaker's loudness as a row of bars: setVoice(volume 0..255) lights as many bars as the
 * volume reaches.
 */
public class VoiceView extends View {
    private static final int BARS = 5;
    private static final int MAX_VOLUME = 255;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;

    public VoiceView(Context context) {
        super(context);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVoice(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        invalidate();
    }

    public int getVoice() {
        return volume;
    }

    /**
     * Bars lit for the current volume (0..5).
     */
    public int getLevel() {
        // Rounds up, so any volume above zero lights at least one bar: 50 gives ceil(0.98) = 1, 52
        // gives ceil(1.02) = 2 and 255 gives 5.
        return (int) Math.ceil(volume * BARS / (double) MAX_VOLUME);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Five bars with a bar-wide gap between each pair make nine equal slots, so a 90 px view
        // has 10 px bars starting at 0, 20, 40 and so on.
        float barWidth = getWidth() / (BARS * 2f - 1);
        int level = getLevel();
        for (int i = 0; i < BARS; i++) {
            paint.setColor(i < level ? Color.parseColor("#52C41A") : Color.parseColor("#66FFFFFF"));
            float left = i * barWidth * 2;
            // Bar i rises (i + 1) fifths of the height from the bottom, so the last bar is full
            // height.
            float top = getHeight() * (1 - (i + 1) / (float) BARS);
            canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
        }
    }
}
