package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.kk.opencommon.bean.Notice;

import app.popup.NoticePop;
import dialog.DialogHost;

/**
 * Shows the classroom notices the page sends: each in a NoticePop over the room (which loads the
 * notice's page and tells the server it was read). A question or roll call closes it (stop).
 */
public class NoticePanel {
    private final Activity activity;
    private final DialogHost host;
    private final int roomId;
    private NoticePop noticePop;
    private boolean landscape;

    public NoticePanel(Activity activity, ViewGroup rootView, int roomId) {
        this.activity = activity;
        this.roomId = roomId;
        host = new DialogHost(rootView, activity);
    }

    /**
     * Shows the notice, replacing one still shown.
     */
    public void sendNotice(Notice notice) {
        if (notice == null || activity.isFinishing()) {
            return;
        }
        stop();
        noticePop = new NoticePop(host, activity);
        noticePop.show(notice, roomId);
        noticePop.show(landscape ? Gravity.RIGHT : Gravity.BOTTOM);
    }

    /**
     * Closes the notice shown, if any.
     */
    public void stop() {
        if (noticePop != null) {
            noticePop.dismiss();
            noticePop.onDestroy();
            noticePop = null;
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
