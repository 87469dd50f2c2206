package com.kk.ronglib.rongyun;

import android.app.Activity;
import android.view.View;

/**
 * The small class's chat panel: a RongListener that can go back to its resting state.
 */
public class RongMessageManager extends RongListener {

    public RongMessageManager(Activity activity, View rootView, RongManager rongManager, RongSessionCallback callback) {
        super(activity, rootView, rongManager, callback);
    }

    /**
     * Back to rest: input folded, the list at its newest message.
     */
    public void resetMessageState() {
        collapse();
        if (adapter.getItemCount() > 0) {
            adapter.scrollToBottom();
        }
    }

    /**
     * Whether the local user may open the microphone; this panel has no microphone button of its
     * own to enable.
     */
    public void setMicEnabled(boolean enabled) {
    }
}
