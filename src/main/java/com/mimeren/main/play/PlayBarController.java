/*
 * Hides the title bar by sliding it up and the play bar by sliding it down, and shows them by
 * sliding both back to rest, using 200 ms translation animators from AnimatorUtils. Auto-hiding
 * works through a Handler message that arrives 3000 ms after resetHideTimer. Every public entry
 * point cancels that pending message or queues it again, so the bars hide only after a quiet
 * period. The barsVisible flag and the two current animators are shared by all methods, and
 * cancelAnimations stops both animators and clears every queued message.
 */
package com.mimeren.main.play;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mimeren.R;

import app.prefs.AnimatorUtils;
import com.kk.common.ToastUtils;
import callback.PlayCallback;

/**
 * 控制顶部bar和底部bar的显示与隐藏
 */
public class PlayBarController {
    public static final int MSG_HIDE_BARS = 1;
    private View titleBar;
    private View playBar;
    private final int animDuration = 200;
    /**
     * When hiding, the title bar moves from 0 to -40 dp and the play bar from 0 to +40 dp; showing
     * plays the same moves in reverse.
     */
    private final int barOffset = ToastUtils.dpToPx(40);//bar动画移动距离
    private boolean barsVisible = true;
    private Animator titleAnimator;
    private Animator playBarAnimator;
    private PlayCallback hideCallback;
    private TextView seekTimeText;//拖动进度的时间

    public PlayBarController(View parentView) {
        titleBar = parentView.findViewById(R.id.title_bar);
        playBar = parentView.findViewById(R.id.play_bar);
        // The handler already exists here because field initializers run before the constructor
        // body, so the first auto-hide is queued 3000 ms after construction.
        resetHideTimer();
        seekTimeText = parentView.findViewById(R.id.tv_seek_time);
    }

    public void setHideCallback(PlayCallback hideCallback) {
        this.hideCallback = hideCallback;
    }

    /**
     * Unlike the show branch of toggleBars, this leaves no hide timer pending, so the bars stay up
     * until resetHideTimer or hideBars runs.
     */
    public void showBars() {
        handler.removeMessages(MSG_HIDE_BARS);
        if (!barsVisible) {
            titleAnimator = createTitleShowAnimator();
            titleAnimator.start();
            playBarAnimator = createPlayBarShowAnimator();
            playBarAnimator.start();
        }
        barsVisible = true;
    }

    public void resetHideTimer() {
        handler.removeMessages(MSG_HIDE_BARS);
        handler.sendEmptyMessageDelayed(MSG_HIDE_BARS, 3000);
    }

    public void toggleBars() {
        // Taps during a show or hide animation are ignored, so a reverse animation never starts
        // from a half-moved bar; both animators start together with the same duration.
        if (titleAnimator != null && titleAnimator.isRunning()) {
            return;
        }
        if (barsVisible) {
            hideBars();
        } else {
            titleAnimator = createTitleShowAnimator();
            titleAnimator.start();
            playBarAnimator = createPlayBarShowAnimator();
            playBarAnimator.start();
            barsVisible = true;
            resetHideTimer();
        }
    }

    public void hideBars() {
        handler.removeMessages(MSG_HIDE_BARS);
        // When the bars are already hidden, the pending message is still removed, but no animation
        // or callback runs.
        if (!barsVisible) {
            return;
        }
        titleAnimator = createTitleHideAnimator();
        titleAnimator.start();
        barsVisible = false;

        playBarAnimator = createPlayBarHideAnimator();
        playBarAnimator.start();

        if (hideCallback != null) {
            hideCallback.invoke();
        }
    }

    /**
     * Called repeatedly during a drag: each call shows the time and drops the pending hide; the
     * call with end set hides the label and restarts the countdown.
     */
    public void updateSeekTime(long time, boolean end) {
        seekTimeText.setText(ToastUtils.formatTime((float) time));
        seekTimeText.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_HIDE_BARS);
        if (end) {
            seekTimeText.setVisibility(View.GONE);//拖动结束，隐藏时间
            resetHideTimer();
        }
    }

    private Animator createTitleHideAnimator() {
        return AnimatorUtils.animateTranslationY(titleBar, animDuration, 0f, -barOffset);
    }

    private Animator createPlayBarHideAnimator() {
        return AnimatorUtils.animateTranslationY(playBar, animDuration, 0f, barOffset);
    }

    private Animator createTitleShowAnimator() {
        return AnimatorUtils.animateTranslationY(titleBar, animDuration, -barOffset, 0f);
    }

    private Animator createPlayBarShowAnimator() {
        return AnimatorUtils.animateTranslationY(playBar, animDuration, barOffset, 0f);
    }

    public void cancelAnimations() {
        if (titleAnimator != null && titleAnimator.isRunning()) {
            titleAnimator.cancel();
        }
        if (playBarAnimator != null && playBarAnimator.isRunning()) {
            playBarAnimator.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_BARS) {
                hideBars();
            }
        }
    };

}
