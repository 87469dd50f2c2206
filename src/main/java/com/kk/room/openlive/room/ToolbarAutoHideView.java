/*
 * Auto-hiding toolbar that slides its view up by 58 dp to hide and back down to show. In playback
 * mode it also hides or shows the system UI along with it, and shows the toolbar below the status
 * bar.
 */
package com.kk.room.openlive.room;

import android.animation.Animator;
import android.view.View;

import com.kk.room.openlive.room.ui.BaseRoomView;

import util.AnimUtils;
import util.AppConfig;
import util.UiUtils;

public class ToolbarAutoHideView extends AutoHideView {

    private BaseRoomView panel;
    /**
     * Slide distance in pixels; at a density of 2 it is 116, so the hidden end value is 1 - 116 =
     * -115.
     */
    private final int offsetPx = UiUtils.dp2px(58);

    public ToolbarAutoHideView(View view, BaseRoomView panel) {
        super(view);
        this.panel = panel;
    }

    @Override
    public void onShow() {
        super.onShow();
        if (panel.isPlaybackMode()) {
            UiUtils.showSystemUi(panel.getActivity());
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (panel.isPlaybackMode()) {
            UiUtils.hideSystemUi(panel.getActivity());
        }
    }

    @Override
    public Animator createHideAnimator() {
        return AnimUtils.translate(view, animDuration, 0, 1 - offsetPx);
    }

    @Override
    public Animator createShowAnimator() {
        // The animator is rebuilt on every show (see shouldRecreateShowAnimator), so dy follows
        // the current playback mode each time.
        int dy = panel.isPlaybackMode() ? AppConfig.statusBarHeight : 0;
        return AnimUtils.translate(view, animDuration, 1 - offsetPx, dy);
    }

    @Override
    protected boolean shouldRecreateShowAnimator() {
        return true;
    }

}
