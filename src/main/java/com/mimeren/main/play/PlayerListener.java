/*
 * Player callbacks for preparation, aspect ratio, errors and completion, plus a position query.
 */
package com.mimeren.main.play;

public interface PlayerListener {
    void onPrepared();
    void onVideoSizeChanged(float ratio);
    void onError(int code, String msg);
    void onCompletion();

    int getPosition();
}
