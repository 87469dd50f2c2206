/*
 * Drives the raise-hand button for the larger room layout. A click asks the Listener to raise or
 * lower the hand, and the isHandUp flag decides which of the two the next click requests. The
 * button moves between the layout params captured at construction and a 51dp square pinned to the
 * parent's bottom-right corner. setListener must run before the first click or animation end,
 * because the listener is used without a null check.
 */
package com.kk.room.openlive.room.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.kk.opencommon.widget.HandView;

import res.R;

public class HandManagerLarge implements HandManager {
    private HandView handView;
    private RelativeLayout.LayoutParams originalLayoutParams;
    private RelativeLayout.LayoutParams bottomRightParams;
    /**
     * Set true by onHandDown and false by onHandCleared, only for events about the current session
     * user; onHandClear also sets it false.
     */
    private boolean isHandUp;
    private Listener listener;

    @Override
    public void setListener (Listener listener) {
        this.listener = listener;
    }

    public HandManagerLarge(View rootView, BaseRoomView roomUi) {
        handView = (HandView) rootView.findViewById(R.id.hand_view);
        handView.setWaterDiameter(util.UiUtils.dp2px(34.0F));
        // Captured once so restoreLayout can put the view back after applyLargeLayout replaced its
        // params.
        originalLayoutParams = (RelativeLayout.LayoutParams) handView.getLayoutParams();
        handView.setOnClickListener(v -> onHandClick(roomUi, v));
        // With this session-wide setting the button starts hidden; showHandView makes it visible
        // again.
        if (util.AppSession.getInstance().isHandHidden()) {
            handView.setVisibility(View.GONE);
        }
    }

    private void onHandClick(BaseRoomView roomUi, View v) {
        if (isHandUp) { // 请求落手
            listener.handUp(false);
            // Restores the button and its animation at once, without waiting for a server event.
            showHandView();
        } else {
            // A raise is requested only when isInClass() is true. Otherwise a toast is shown.
            if (roomUi.isInClass()) {
                listener.handUp(true); // 请求举手
            } else {
                util.UiUtils.showToast(R.string.op_handup_tip);
            }
        }
    }

    @Override
    public void onHandUpPending() {
        util.UiUtils.showToast(R.string.op_has_applied_wait_teacher_agree);
        if (handView != null) {
            // When the wait animation ends, resetHandUp lowers the hand only if it is still up.
            handView.startAnimation(() -> resetHandUp());
        }
    }

    @Override
    public void reset() {
        showHandView();
        handView.recycleBitmaps();
    }

    private void resetHandUp() {
        if (isHandUp) {
            listener.handUp(false);
        }
    }

    @Override
    public void onHandViewBound(HandView handView) {

    }

    @Override
    public void restoreLayout() {
        if (originalLayoutParams != null) {
            handView.setLayoutParams(originalLayoutParams);
        }
    }

    @Override
    public void applyLargeLayout() {
        // Built on the first call and reused after that: 51dp for the size and right margin, 10dp
        // for the bottom margin.
        if (bottomRightParams == null) {
            bottomRightParams = new RelativeLayout.LayoutParams(util.UiUtils.dp2px(51.0F),
                    util.UiUtils.dp2px(51.0F));
            bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomRightParams.bottomMargin = util.UiUtils.dp2px(10.0F);
            bottomRightParams.rightMargin = util.UiUtils.dp2px(51.0F);
        }
        handView.setLayoutParams(bottomRightParams);
    }

    @Override
    public void hideHandView() {
        handView.setVisibility(View.GONE);
    }

    @Override
    public void showHandView() {
        handView.setVisibility(View.VISIBLE);
        handView.resetAnimation();
    }

    @Override
    public void onHandDown(int userId) {
        if (userId == util.AppSession.getInstance().getUserId()) {
            isHandUp = true;
        }
    }

    @Override
    public void onHandCleared(int userId) {
        if (userId == util.AppSession.getInstance().getUserId()) {
            isHandUp = false;
        }
    }

    @Override
    public void onHandClear() {
        // Acts only while the hand is up, so a clear that comes while it is down leaves the view
        // untouched.
        if (isHandUp) {
            isHandUp = false;
            showHandView();
        }
    }

    @Override
    public boolean isHandUp() {
        return isHandUp;
    }
}
