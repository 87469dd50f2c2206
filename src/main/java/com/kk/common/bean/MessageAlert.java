package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * An unread message the server wants shown as a dialog.
 */
@Keep
public class MessageAlert {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
