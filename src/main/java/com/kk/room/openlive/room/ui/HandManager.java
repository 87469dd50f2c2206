package com.kk.room.openlive.room.ui;

import com.kk.opencommon.widget.HandView;

/**
 * The hand-raise button of a room layout (HandManagerLarge, HandManagerSmall). It asks to raise or
 * lower the hand through its Listener and follows the page's hand events for the local user. The
 * room view drives it under its own names (onStageJoined, toLandscape, …), which map onto the
 * button's calls below.
 */
public interface HandManager {

    /**
     * Told when the user asks to raise (true) or lower (false) the hand.
     */
    interface Listener {
        void handUp(boolean up);
    }

    void setListener(Listener listener);

    /**
     * The raise was sent and waits for the teacher.
     */
    void onHandUpPending();

    /**
     * Back to the idle button; its bitmaps are freed.
     */
    void reset();

    void onHandViewBound(HandView handView);

    /**
     * The portrait (compact) placement of the button.
     */
    void restoreLayout();

    /**
     * The landscape (large) placement of the button.
     */
    void applyLargeLayout();

    void hideHandView();

    void showHandView();

    void onHandDown(int userId);

    void onHandCleared(int userId);

    /**
     * The teacher cleared all hands.
     */
    void onHandClear();

    boolean isHandUp();

    /**
     * On stage the user speaks already, so the button goes away.
     */
    default void onStageJoined() {
        hideHandView();
    }

    default void onStageLeft() {
        showHandView();
    }

    /**
     * The page reports a raised hand; for the local user the raise now waits for the teacher.
     */
    default void onHandUp(int userId) {
        if (userId == util.AppSession.getInstance().getUserId()) {
            onHandUpPending();
        }
    }

    default void hideControls() {
        hideHandView();
    }

    default void showControls() {
        showHandView();
    }

    default void resetHandState() {
        showHandView();
    }

    default boolean isHandRaised() {
        return isHandUp();
    }

    default void toLandscape() {
        applyLargeLayout();
    }

    default void toPortrait() {
        restoreLayout();
    }

    default void release() {
        reset();
    }
}
