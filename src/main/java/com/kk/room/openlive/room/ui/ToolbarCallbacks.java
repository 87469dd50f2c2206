package com.kk.room.openlive.room.ui;

/**
 * Callbacks about the whiteboard page's tool bar.
 */
public interface ToolbarCallbacks {

    /**
     * Told when the page's tool bar hides or shows, so the room's own bars can follow.
     */
    interface ToolbarListener {
        void onToolbarHidden();

        void onToolbarShown();
    }
}
