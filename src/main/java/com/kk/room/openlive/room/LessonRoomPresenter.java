/*
 * Lesson-room presenter over RoomSmallUiManager. It starts the media engine with no cap on remote
 * views and feeds a downloaded user list into both the user list and a UI countdown. It reacts to
 * lesson state changes with tips, and on state -1 it also removes the local user's own video
 * surface and list entry.
 */
package com.kk.room.openlive.room;

import android.view.View;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.room.openlive.room.ui.RoomSmallUiManager;

import res.R;
import util.AppSession;
import util.UiUtils;

import java.util.List;

/**
 * 房间业务逻辑处理
 */

public class LessonRoomPresenter extends RoomControl<RoomSmallUiManager> {

    public LessonRoomPresenter(RoomView view, View rootView, RoomInfo roomInfo) {
        super(view, rootView, roomInfo);
    }

    @Override
    protected void onMicListChanged(List<Integer> added) {

    }

    @Override
    protected void initMediaEngine(boolean shouldJoinChannel) {
        // Base setup runs first so the engine exists before the remote-view limit is raised and it
        // is started.
        super.initMediaEngine(shouldJoinChannel);
        mediaEngine.setMaxRemoteViews(Integer.MAX_VALUE);
        mediaEngine.start();
    }


    @Override
    public void showTip(String message) {
        ui.getChatController().addTip(message);
    }

    public void onListDownloaded(List<KCUser> users) {
        // Users are stored before the countdown starts, so both work from the same list.
        userList.setUsers(users);
        ui.startCountdown(users);
    }

    @Override
    protected void onLessonState(int state) {
        ui.onLesson(state);
        KCUser s = userList.getCurrentUser();
        // 1: 上课, -1 / 2: 下课
        if (state == 1) {
            // The start tip appears only once the current user is known.
            if (s != null) {
                showTip(UiUtils.getString(R.string.op_lesson_start));
            }
        } else if (state == -1 || state == 2) {
            showTip(UiUtils.getString(R.string.op_lesson_end));

            if (state == -1) {
                // Only state -1 clears the local user's surface and entry; state 2 just shows the
                // end tip. Stage listeners get 0 for this uid if the UI was on stage.
                int uid = AppSession.getInstance().getUid();
                ui.removeSurface(uid);
                userList.removeUser(uid);
                if (ui.isInStage() && webCallback != null) {
                    webCallback.onStageChanged(uid, 0);
                }
            }
        }
    }
}
