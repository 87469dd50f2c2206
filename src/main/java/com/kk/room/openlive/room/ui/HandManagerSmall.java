/*
 * Drives the raise-hand button for the smaller room layout. A click raises or lowers the hand
 * through the Listener, and a pending raise starts a 60-second countdown bar with a cancel action.
 * isHandDown is set only by events for the current session user, and it tells clicks and the
 * animation end which request to send. showHandView is the common reset: it shows the button,
 * stops the animation and the countdown, hides the bar and clears the flag. restoreLayout and
 * applyLargeLayout move the same HandView between inputLayout and horiMenu and restyle the bar,
 * using views looked up once in the constructor.
 */
package com.kk.room.openlive.room.ui;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.opencommon.widget.HandView;

import res.R;

public class HandManagerSmall implements HandManager {
    private static final String TAG = "HandManagerSmall";
    private HandView handView;
    private LinearLayout.LayoutParams originalLayoutParams;
    private LinearLayout.LayoutParams expandedLayoutParams;
    /**
     * Returned by isHandUp; while it is true, a click or the cancel action sends handUp(false)
     * instead of a raise.
     */
    private boolean isHandDown;
    private Listener listener;
    private BaseRoomView roomUi;
    private CountDownTimer countDownTimer;
    private View handCountLayout;
    private TextView countTimeText;
    private TextView cancelText;
    private LinearLayout inputLayout;
    private LinearLayout horiMenu;

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public HandManagerSmall(View rootView, BaseRoomView roomUi) {
        this.roomUi = roomUi;
        handView = (HandView) rootView.findViewById(R.id.hand_view);
        handView.setWaterDiameter(util.UiUtils.dp2px(32.0F));
        handView.setFuckSmallClassMode(false);
        handView.setOnClickListener(v -> onHandClick(roomUi, v));
        // Saved before any layout switch; restoreLayout puts these params back after
        // applyLargeLayout swapped in expandedLayoutParams.
        originalLayoutParams = (LinearLayout.LayoutParams) handView.getLayoutParams();
        inputLayout = (LinearLayout) rootView.findViewById(R.id.input_layout);
        horiMenu = (LinearLayout) rootView.findViewById(R.id.hori_menu);
        if (util.AppSession.getInstance().isHandHidden()) {
            handView.setVisibility(View.GONE);
        }

        handCountLayout = rootView.findViewById(R.id.hand_count_layout);
        countTimeText = (TextView) handCountLayout.findViewById(R.id.tv_count_time);
        cancelText = (TextView) handCountLayout.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this::onCancelClick);
    }

    private void onHandClick(BaseRoomView roomUi, View v) {
        toggleHand(roomUi);
    }

    /**
     * Asks to lower the hand when a listener is set, then showHandView stops the timer and clears
     * isHandDown locally without waiting for the server.
     */
    private void onCancelClick(View v) {
        if (listener != null) {
            listener.handUp(false);
        }
        util.UiUtils.showToast(R.string.op_you_have_cancel_hand);
        showHandView();
    }

    private void toggleHand(BaseRoomView roomUi) {
        if (isHandDown) { // 请求落手
            if (listener != null) {
                listener.handUp(false);
            }
            showHandView();
        } else {
            // A raise needs isInClass() true and no media playing.
            if (roomUi.isInClass()) {
                // While isMuted() is true, the raise is blocked with a toast and the listener is
                // not called.
                if (roomUi.isMuted()) {
                    util.UiUtils.showToast(R.string.op_playing_media_cant_hand);
                    return;
                }
                // This branch has no null check, so setListener must have run before a raise.
                listener.handUp(true); // 请求举手
            } else {

                util.UiUtils.showToast(R.string.op_handup_tip);
            }
        }
    }

    @Override
    public boolean isHandUp() {
        return isHandDown;
    }

    @Override
    public void onHandUpPending() {
        if (handView != null) {
            // At animation end, resetHandDown sends a lowering request only if the hand is still
            // up.
            handView.startAnimation(() -> resetHandDown());
        }
        // The earlier timer is cancelled first, so two countdowns never write to countTimeText at
        // once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60000 ms in all, ticking every 1000 ms; the text shows whole seconds left, for example
        // 59500 ms remaining shows 59.
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countTimeText.setText(util.UiUtils.formatString(R.string.op_hand_count,
                        new Object[]{millisUntilFinished / 1000L}));
            }

            @Override
            public void onFinish() {
                // When the minute runs out, the local state is reset and a lowering request is
                // sent.
                showHandView();
                listener.handUp(false);
            }
        };
        countDownTimer.start();
        handCountLayout.setVisibility(View.VISIBLE);
    }

    private void resetHandDown() {
        if (isHandDown) {
            listener.handUp(false);
        }
    }

    @Override
    public void restoreLayout() {
        // Portrait styling: the countdown bar spans the parent, with 10dp left and 54dp bottom
        // margins and 14sp text.
        ViewGroup.MarginLayoutParams layoutParams
                = (ViewGroup.MarginLayoutParams) handCountLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.leftMargin = util.UiUtils.dp2px(10.0F);
        layoutParams.bottomMargin = util.UiUtils.dp2px(54.0F);
        handCountLayout.setLayoutParams(layoutParams);
        handCountLayout.setPadding(util.UiUtils.dp2px(20.0F), 0, util.UiUtils.dp2px(20.0F), 0);
        countTimeText.setTextSize(14);
        cancelText.setTextSize(14);

        // addView throws while the view still has a parent, and removeView on a parent that lacks
        // the view does nothing. Removing it from both parents therefore lets the add at index 1
        // of inputLayout work whichever parent held it.
        horiMenu.removeView(handView);
        handView.setLayoutParams(originalLayoutParams);
        handView.setFuckSmallClassMode(false);
        inputLayout.removeView(handView);
        inputLayout.addView(handView, 1);
        handView.setWaterDiameter(util.UiUtils.dp2px(32.0F));
    }

    @Override
    public void applyLargeLayout() {
        ViewGroup.MarginLayoutParams layoutParams
                = (ViewGroup.MarginLayoutParams) handCountLayout.getLayoutParams();
        layoutParams.width = util.UiUtils.dp2px(257.0F);
        // The 257dp bar is shifted 20dp left by a negative margin and gets 30dp of left padding.
        layoutParams.leftMargin = -util.UiUtils.dp2px(20.0F);
        layoutParams.bottomMargin = util.UiUtils.dp2px(8.0F);
        handCountLayout.setLayoutParams(layoutParams);
        handCountLayout.setPadding(util.UiUtils.dp2px(30.0F), 0, util.UiUtils.dp2px(20.0F), 0);
        countTimeText.setTextSize(13);
        cancelText.setTextSize(13);

        // Built once: a 55dp square, centred vertically inside horiMenu.
        if (expandedLayoutParams == null) {
            expandedLayoutParams = new LinearLayout.LayoutParams(util.UiUtils.dp2px(55.0F),
                    util.UiUtils.dp2px(55.0F));
            expandedLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        inputLayout.removeView(handView);
        handView.setLayoutParams(expandedLayoutParams);
        handView.setFuckSmallClassMode(true);
        horiMenu.removeView(handView);
        // Index 0 makes the button the first item of horiMenu; the water diameter grows from 32dp
        // to 40dp.
        horiMenu.addView(handView, 0);
        handView.setWaterDiameter(util.UiUtils.dp2px(40.0F));
    }

    @Override
    public void hideHandView() {
        handView.setVisibility(View.GONE);
    }

    @Override
    public void showHandView() {
        util.Logger.log(TAG,"resumeHand");
        handView.setVisibility(View.VISIBLE);
        handView.resetAnimation();
        handCountLayout.setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Every path through showHandView, including cancel, timer end and reset, leaves the hand
        // counted as down locally.
        isHandDown = false;
    }

    @Override
    public void onHandDown(int userId) {
        if (userId == util.AppSession.getInstance().getUserId()) {
            isHandDown = true;
            util.Logger.log(TAG, "onHandDown = true");
        }
    }

    @Override
    public void onHandCleared(int userId) {
        if (userId == util.AppSession.getInstance().getUserId()) {
            isHandDown = false;
            util.Logger.log(TAG, "onHandDown = false");
        }
    }

    @Override
    public void onHandClear() {
        // Acts only while the hand is up, so a repeated clear does not restart the view.
        if (isHandDown) {
            isHandDown = false;
            util.Logger.log(TAG, "onHandClear = false");
            showHandView();
        }
    }

    @Override
    public void reset() {
        showHandView();
        handView.recycleBitmaps();
    }

    @Override
    public void onHandViewBound(HandView handView) {

    }
}
