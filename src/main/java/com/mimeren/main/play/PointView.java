/*
 * Draws a row of white dots marking points along the view's width and reports when playback
 * reaches a marked second. setMarkPoints stores the points and triggers a redraw. onDraw places
 * each point at its progress fraction of the width, on the vertical centre. checkMarkPoints is fed
 * playback positions in milliseconds and calls the point listener with the first point whose
 * location falls in the same whole second, at most once per second value.
 */
package com.mimeren.main.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.kk.common.AppLog;
import com.kk.common.bean.MarkPoint;
import callback.Callback2;
import util.UiUtils;

import java.util.List;

public class PointView extends View {
    private static final String TAG = "PointView";
    private Paint paint;
    private List<MarkPoint> markPoints;
    private float lastSecond = -1;
    private int radius = UiUtils.dp2px(2.0F);
    private Callback2<MarkPoint,Integer> pointListener;

    public PointView(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
    }

    public void setPointListener(Callback2<MarkPoint,Integer> listener){
        this.pointListener = listener;
    }

    public void checkMarkPoints(float duration,float currentPosition){
        if (this.pointListener == null){
            return;
        }
        if (currentPosition > 0){
            // A position of 12500 ms gives second 12. Repeated calls within that second return
            // early, so the listener is not invoked again for it.
            long second = (long) (currentPosition / 1000);
            if (lastSecond == second){
                return;
            }
            if (markPoints != null) {
                for (MarkPoint point : markPoints) {
                    // A point located at 12900 ms also maps to 12 and matches; only the first
                    // match fires, with 0 as the second argument.
                    long l = point.location / 1000;
                    if (l == second) {
                        this.pointListener.invoke(point,0);
                        break;
                    }
                }
            }
            lastSecond = second;
        }
    }

    public void setMarkPoints(List<MarkPoint> markPoints) {
        // A null or empty list is ignored and any earlier points stay. The paint is created only
        // here, so nothing is drawn until points are set.
        if (markPoints == null || markPoints.isEmpty()) {
            return;
        }
        this.markPoints = markPoints;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AppLog.warn(TAG, "onDraw");
        if (markPoints == null) {
            return;
        }
        if (markPoints == null) {
            return;
        }
        if (paint == null) {
            return;
        }
        int width = getWidth();
        for (MarkPoint point : markPoints) {
            // With width 600, progress 0.25 draws at x = 150. Points at or beyond either edge,
            // such as progress 0 or 1, are logged and skipped.
            if (point.progress * width > 0 && point.progress * width < width) {
                canvas.drawCircle(point.progress * width, getHeight() / 2, radius, paint);
            } else {
                AppLog.warn(TAG, "wrong point");
            }
        }

    }
}
