/*
 * Shows mark points one at a time in a panel that slides in from the right edge, rests for five
 * seconds, then slides back out. Sliding works by animating the right margin of the panel's
 * RelativeLayout params from minus its width to a resting margin and back. The animating flag is
 * held from showPoint until the slide-out ends; points arriving meanwhile wait in a FIFO queue,
 * and the slide-out's end listener hides the panel and shows the next one. Panel sizes follow the
 * orientation the callback reports, and tapping the panel opens the point's picture.
 */
package com.mimeren.main.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.ImageLoader;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.MarkPoint;
import com.mimeren.R;
import util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PointAnimController {
    private static final String TAG = "PointAnimControl";
    private Context context;
    private View pointArea;
    private ImageView picView;
    private TextView fromText;
    private ImageView closeButton;
    /**
     * Points waiting while one is on screen, shown oldest first.
     */
    private List<MarkPoint> queue;
    private ValueAnimator slideInAnimator;
    private ValueAnimator slideOutAnimator;
    private final int animDurationMs = 500;
    private PointAnimCallback callback;
    /**
     * True from showPoint until the slide-out's end listener runs, including the five-second rest.
     */
    private boolean animating;
    /**
     * Resting right margin once slid in; 15dp until updateLayout replaces it with 8dp in landscape
     * or 5dp in portrait.
     */
    private int slideTargetMargin = UiUtils.dpToPx(15);
    private View slideContent;
    /**
     * Content size in landscape; the collapsed pair below is used in portrait.
     */
    public int expandedWidth = ToastUtils.dpToPx(186);
    public int expandedHeight = ToastUtils.dpToPx(105);
    public int collapsedWidth = ToastUtils.dpToPx(110);
    public int collapsedHeight = ToastUtils.dpToPx(62);
    private MarkPoint currentPoint;
    private View root;

    /**
     * Supplied by the host: a click notification and the orientation that sizes the panel.
     */
    public interface PointAnimCallback {
        void onPointClicked();
        boolean isLandscape();
    }

    public PointAnimController(Context context, View root) {
        this.context = context;
        this.root = root;

        pointArea = root.findViewById(R.id.slide_point_area);
        slideContent = pointArea.findViewById(R.id.slide_content);

        picView = (ImageView) pointArea.findViewById(R.id.im_point_pic);
        fromText = (TextView) pointArea.findViewById(R.id.tv_point_from);
        pointArea.setOnClickListener(this::onPointAreaClick);

        closeButton = (ImageView) pointArea.findViewById(R.id.im_close_point);
        closeButton.setOnClickListener(this::onCloseClick);

        queue = new ArrayList<>();
    }

    public void setCallback(PointAnimCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignored until a point has been shown; passes the current configuration orientation and the
     * point's url to the picture screen.
     */
    private void onPointAreaClick(View view) {
        if (currentPoint != null) {
            int orientation = context.getResources().getConfiguration().orientation;
            PointPicDisplayActivity.start(context, orientation, currentPoint.url);
            if (callback != null) {
                callback.onPointClicked();
            }
        }
    }

    /**
     * ValueAnimator.cancel() fires end listeners. Cancelling the slide-in starts a slide-out, and
     * the second check cancels that one. Its end listener clears animating, hides the panel and
     * starts the next queued point.
     */
    private void onCloseClick(View view) {
        cancelAnimations();
    }

    /**
     * Null points are ignored; during an animation a point is only queued, and it is shown when
     * the current one slides out.
     */
    public void showPoint(MarkPoint point) {
        if (point == null) {
            return;
        }
        if (animating) {
            queue.add(point);
            AppLog.debug(TAG, "add wait list");
            return;
        }

        animating = true;
        currentPoint = point;
        // Sizes are applied before the animator reads the panel width.
        updateLayout();

        // The image is requested at 186x105dp in both orientations.
        ImageLoader.loadGif(context, point.url, ToastUtils.dpToPx(186), ToastUtils.dpToPx(105), picView);
        fromText.setVisibility(View.VISIBLE);
        // type 3: student point, type 4: teacher point
        if (point.type == 3) {
            fromText.setText(R.string.kk_student_point);
        } else if (point.type == 4) {
            fromText.setText(R.string.kk_teacher_point);
        } else {
            fromText.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pointArea.getLayoutParams();
        // Starts one panel width past the right edge, e.g. a 300px panel moves its right margin
        // from -300 to the resting margin over 500ms.
        slideInAnimator = ValueAnimator.ofInt(-pointArea.getWidth(), slideTargetMargin);
        slideInAnimator.setInterpolator(new LinearInterpolator());
        slideInAnimator.setDuration(animDurationMs);
        slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                // Each frame reassigns the params so the new right margin is laid out.
                layoutParams.rightMargin = height;
                pointArea.setLayoutParams(layoutParams);
            }
        });
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);

                // Made visible only when the slide actually starts, since the previous slide-out
                // left it GONE.
                pointArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Returns to the same off-screen margin, after the rest delay set in
                // animateMargin.
                animateMargin(slideTargetMargin, -pointArea.getWidth());
            }
        });
        slideInAnimator.start();
    }

    private void animateMargin(int from, int to) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pointArea.getLayoutParams();
        slideOutAnimator = ValueAnimator.ofInt(from, to);
        slideOutAnimator.setInterpolator(new LinearInterpolator());
        slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                layoutParams.rightMargin = height;
                pointArea.setLayoutParams(layoutParams);
            }
        });
        slideOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AppLog.debug(TAG, "anim end");
                // Clearing the flag first lets the showPoint call below run instead of queuing the
                // point again.
                animating = false;
                // Hidden before the next point starts, as its slide-in shows the panel again.
                pointArea.setVisibility(View.GONE);
                if (queue.size() > 0) {
                    AppLog.debug(TAG, "ready play next point");
                    // remove(0) takes the oldest waiting point.
                    MarkPoint point = queue.remove(0);
                    showPoint(point);
                }
            }
        });
        slideOutAnimator.setDuration(animDurationMs);
        // The five-second delay is how long the point stays fully shown.
        slideOutAnimator.setStartDelay(5000);
        slideOutAnimator.start();
    }

    /**
     * No-op without a callback, so the default 15dp resting margin and the layout's own sizes
     * stay.
     */
    private void updateLayout() {
        if (callback != null) {
            boolean isLandscape = callback.isLandscape();
            slideTargetMargin = isLandscape ? UiUtils.dpToPx(8) : UiUtils.dpToPx(5);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideContent.getLayoutParams();
            layoutParams.width = isLandscape ? expandedWidth : collapsedWidth;
            layoutParams.height = isLandscape ? expandedHeight : collapsedHeight;
            int margin = UiUtils.dpToPx(isLandscape ? 10 : 8);
            // Top and right margins of the content share one value: 10dp in landscape, 8dp in
            // portrait.
            layoutParams.topMargin = layoutParams.rightMargin = margin;
            slideContent.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams textParams = fromText.getLayoutParams();
            textParams.height = ToastUtils.dpToPx(isLandscape ? 27 : 23);

            fromText.setLayoutParams(textParams);

            RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            closeParams.width = isLandscape ? ToastUtils.dpToPx(19) : ToastUtils.dpToPx(16);
            closeParams.height = isLandscape ? ToastUtils.dpToPx(19) : ToastUtils.dpToPx(16);
            // A negative left margin equal to its width, e.g. -19dp in landscape, shifts the close
            // button left by its own size.
            closeParams.leftMargin = -closeParams.width;
            closeButton.setLayoutParams(closeParams);
        }
    }

    /**
     * Reapplies the orientation sizes without touching any running animation.
     */
    public void refreshLayout() {
        updateLayout();
    }

    public void clearAndHide() {
        // Cleared before cancelling so the slide-out end listener, which also runs on cancel,
        // finds nothing to show next.
        queue.clear();
        cancelAnimations();
    }

    private void cancelAnimations() {
        // Either animator is null until the first point is shown.
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
        }
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
        }
    }
}
