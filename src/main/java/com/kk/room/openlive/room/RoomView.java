/*
 * Screen contract for room presenters: messages, host activity, keyboard state.
 */
package com.kk.room.openlive.room;

import android.app.Activity;

/**
 * 直播间逻辑界面
 */
public interface RoomView {

    void showMessage(String message);

    Activity getActivity();

    boolean isKeyboardShowing();
}
