/*
 * Abstract player contract holding the state that implementations share: a log tag from the
 * runtime class name, the position to resume at, and the last player state as an IPlayer state
 * int. Subclasses push state in through setState, which also logs each change.
 */
package com.mimeren.main.play;

import com.aliyun.player.IPlayer;
import com.kk.common.AppLog;

public abstract class BaseVideoPlayer {
    protected String tag = getClass().getSimpleName();
    protected long seekPosition;
    private int state;

    public boolean isPlaying() {
        // Prepared counts as playing as well as started, so a loaded but not yet started player
        // reports true.
        return state == IPlayer.started || state == IPlayer.prepared;
    }

    public void setSeekPosition(long seekPosition) {
        this.seekPosition = seekPosition;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        AppLog.verbose(tag,"onStateChanged ==> "+state);
    }

    public abstract boolean isAutoPlay();

    public abstract void setAutoPlay(boolean autoPlay);

    public abstract void setSpeed(float speed);

    public abstract boolean start();

    public abstract boolean pause();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferProgress();

    public abstract void prepare(String filePath);

    public abstract void reset();

    public abstract void release();
}
