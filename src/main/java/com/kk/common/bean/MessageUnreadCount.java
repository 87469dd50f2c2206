package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * Unread messages: common ones for the tab badge and alerts to be shown as dialogs.
 */
@Keep
public class MessageUnreadCount {
    private int common;
    private int alert;

    public int getCommon() {
        return common;
    }

    public void setCommon(int common) {
        this.common = common;
    }

    public int getAlert() {
        return alert;
    }
}
