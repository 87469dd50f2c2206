/*
 * Pad-room presenter whose UI is an OnlineWindowFragment; tips go to that fragment's own showTip
 * instead of a chat controller.
 */
package com.kk.room.openlive.room;

import android.view.View;

import com.kk.opencommon.bean.RoomInfo;
import com.kk.room.openlive.room.ui.OnlineWindowFragment;

/**
 * pad业务逻辑处理
 */

public class PadRoomPresenter extends RoomControl<OnlineWindowFragment> {

    public PadRoomPresenter(RoomView view, View rootView, RoomInfo roomInfo) {
        super(view, rootView, roomInfo);
    }

    @Override
    public void showTip(String message) {
        ui.showTip(message);
    }
}
