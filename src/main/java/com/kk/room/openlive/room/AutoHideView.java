package com.kk.room.openlive.room;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 自动隐藏view
 */

public abstract class AutoHideView {

    public static final int MSG_AUTO_HIDE = 1;
    /**
     * Milliseconds, shared by subclasses for both show and hide animations.
     */
    protected final int animDuration = 200;

    protected View view;
    private AutoHideListener listener;
    /**
     * Starts visible, so a new view is shown first and auto-hides after the timer.
     */
    private boolean visible = true;

    private Animator showAnimator;
    private Animator hideAnimator;


    public void setListener(AutoHideListener listener) {
        this.listener = listener;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so instances must be
     * created on a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_HIDE) {
                hide();
            }
        }
    };

    public AutoHideView(View view) {
        this.view = view;
        // Called from the constructor, before subclass fields are set; a canAnimate override must
        // not depend on subclass state.
        scheduleAutoHide();
    }

    private void scheduleAutoHide() {
        if (!canAnimate()) {
            return;
        }

        // Any earlier pending hide is dropped, so each call restarts the full 3000 ms delay.
        handler.removeMessages(MSG_AUTO_HIDE);
        handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 3000);
    }

    /**
     * Handles visibility toggling.
     */
    public final void toggle() {

        // Toggles are ignored while either animation runs, so rapid taps cannot reverse a
        // transition halfway.
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }

        if (!canAnimate()) {
            return;
        }

        if (visible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Make the view visible.
     */
    public final void show() {
        // Showing an already visible view only restarts the auto-hide timer; no animation or
        // onShow runs.
        if (visible) {
            scheduleAutoHide();
            return;
        }
        visible = true;

        // With animation disabled the flag still changes, but no animator, timer or onShow runs.
        if (!canAnimate()) {
            return;
        }

        // The animator is built once and reused unless the subclass asks for a fresh one each
        // time.
        if (showAnimator == null || shouldRecreateShowAnimator()) {
            showAnimator = createShowAnimator();
        }

        showAnimator.start();
        scheduleAutoHide();
        onShow();
    }

    /**
     * Make the view visible without scheduling the auto hide.
     */
    public final void showInstantly() {
        // Already visible: only the pending auto-hide is cancelled, so the view stays up until
        // hidden explicitly.
        if (visible) {
            handler.removeMessages(MSG_AUTO_HIDE);
            return;
        }
        visible = true;

        if (!canAnimate()) {
            return;
        }

        if (showAnimator == null || shouldRecreateShowAnimator()) {
            showAnimator = createShowAnimator();
        }

        showAnimator.start();
        handler.removeMessages(MSG_AUTO_HIDE);
        onShow();
    }

    public final void hide() {
        // hide does not check the current state; calling it while hidden replays the hide
        // animation and onHide.
        visible = false;

        if (!canAnimate()) {
            return;
        }

        if (hideAnimator == null || shouldRecreateHideAnimator()) {
            hideAnimator = createHideAnimator();
        }

        hideAnimator.start();
        handler.removeMessages(MSG_AUTO_HIDE);
        onHide();
    }

    /**
     * Called when the view becomes hidden.
     * <p/>
     * Subclasses may wish to override this method to notify the delegate in a custom manner.
     */
    protected void onHide() {
        if (listener != null) {
            listener.onHidden();
        }
    }

    /**
     * Called when the view becomes visible.
     * <p/>
     * Subclasses may wish to override this method to notify the delegate in a custom manner.
     */
    protected void onShow() {
        if (listener != null) {
            listener.onShown();
        }
    }

    public void cancelAnimations() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        // Clears every pending message, including the auto-hide, so the view stays as it is after
        // teardown.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * @return the animator for when the view becomes hidden.
     */
    protected abstract Animator createHideAnimator();

    /**
     * @return the animator for the when the view becomes visible.
     */
    protected abstract Animator createShowAnimator();

    /**
     * @return true whether to re-create a new show animator instance.
     */
    protected boolean shouldRecreateShowAnimator() {
        return false;
    }

    /**
     * @return true whether to re-create a new hide animator instance.
     */
    protected boolean shouldRecreateHideAnimator() {
        return false;
    }

    /**
     * @return true if animations can be performed.
     */
    protected boolean canAnimate() {
        return true;
    }


    public interface AutoHideListener {
        void onShown();

        void onHidden();
    }
}
