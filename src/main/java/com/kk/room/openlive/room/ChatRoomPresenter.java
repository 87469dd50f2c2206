/*
 * Chat-room presenter over RoomUiManager; its only addition to RoomControl is sending tips into
 * the chat controller's tip list.
 */
package com.kk.room.openlive.room;

import android.view.View;

import com.kk.opencommon.bean.RoomInfo;
import com.kk.room.openlive.room.ui.RoomUiManager;

public class ChatRoomPresenter extends RoomControl<RoomUiManager> {

    public ChatRoomPresenter(RoomView view, View rootView, RoomInfo roomInfo) {
        super(view, rootView, roomInfo);
    }

    @Override
    public void showTip(String message) {
        ui.getChatController().addTip(message);
    }
}
