/*
 * Shows one classroom on a phone. It reads the room info from the launching intent and closes at
 * once if there is none. Otherwise it picks the layout and presenter by class size and forwards
 * lifecycle, activity results and back presses to that presenter. Closing the screen makes the
 * presenter leave the room as soon as finish is called. Destruction afterwards tears down the
 * presenter and then the overlay layer.
 */
package com.kk.room.openlive.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.kk.opencommon.base.BaseActivity;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.RoomInfo;

import java.util.List;

import app.room.RoomLauncher;
import overlay.OverlayView;
import res.R;
import util.UiUtils;

/**
 * The phone classroom screen: a public class (template 3) runs ChatRoomPresenter with
 * RoomUiManager, a small class (template 2) LessonRoomPresenter with RoomSmallUiManager. Started
 * by RoomLauncher with the room info.
 */
public class LiveRoomActivity extends BaseActivity implements RoomView {
    /**
     * Stays null only when onCreate returned early for missing room info, which is why every
     * callback below checks it before use.
     */
    private RoomControl<?> presenter;
    private boolean keyboardShowing;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoomInfo roomInfo = (RoomInfo) getIntent().getSerializableExtra(RoomLauncher.KEY_ROOM_INFO);
        if (roomInfo == null) {
            finish();
            return;
        }
        if (roomInfo.isSmallClass()) {
            setContentView(R.layout.kk_live_room_small_activity);
            LessonRoomPresenter lesson = new LessonRoomPresenter(this, findViewById(R.id.root), roomInfo);
            // The cast is unchecked, so the launcher must put a serializable List of KCUser under
            // this key. Any other element type would only fail once the list's elements are read.
            List<KCUser> users = (List<KCUser>) getIntent().getSerializableExtra(RoomLauncher.KEY_USER_LIST);
            // The launcher's user list reaches the presenter before it is stored, so the small
            // class starts with its users already known. Without the extra, the list comes later
            // from the page.
            if (users != null) {
                lesson.onListDownloaded(users);
            }
            presenter = lesson;
        } else {
            setContentView(R.layout.kk_live_room_activity);
            presenter = new ChatRoomPresenter(this, findViewById(R.id.root), roomInfo);
        }
    }

    @Override
    public void showMessage(String message) {
        UiUtils.showToast(message);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    @Override
    public void onBackPressed() {
        // Back press goes to the topmost overlay first, then the overlay view, then the room view.
        // The activity only closes when none of them consumed it.
        if (dismissTopOverlay() || OverlayView.of(this).onBackPressed()) {
            return;
        }
        if (presenter != null && presenter.getUi().handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Leaving starts here rather than in onDestroy, so media and chat stop as soon as the
        // screen closes. Logout runs once, so onDestroy's later teardown does not repeat it.
        if (presenter != null) {
            presenter.logout();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the overlay layer is released and before the
        // activity's own destruction.
        if (presenter != null) {
            presenter.onDestroy();
        }
        OverlayView.of(this).release();
        super.onDestroy();
    }
}
