/*
 * Chooses one concrete player at construction, the Aliyun player when alivc is true and the
 * ExoPlayer one otherwise, and forwards each overridden BaseVideoPlayer call to it. Calls fall
 * back to 0, false or nothing when there is no delegate, and debug builds show a toast naming the
 * player picked.
 */
package com.mimeren.main.play;

import android.content.Context;
import android.view.SurfaceView;

import com.kk.common.ToastUtils;
import util.AppConfig;

public class VideoPlayerProxy extends BaseVideoPlayer {
    /**
     * The delegate owns playback and state; getState reads the state from here rather than from
     * the proxy's own base state.
     */
    private BaseVideoPlayer player;

    public VideoPlayerProxy(Context context, boolean alivc, SurfaceView view, long classId, PlayerListener listener) {
        if (alivc) {
            if (AppConfig.isDebug) {
                ToastUtils.showToast("ali player");
            }
            // Only the Aliyun player receives classId.
            player = new AliyunVideoPlayer(context,view,classId,listener);
        } else {
            if (AppConfig.isDebug) {
                ToastUtils.showToast("old player");
            }
            player = new ExoVideoPlayer(context,view, listener);
        }
    }

    @Override
    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    @Override
    public boolean pause() {
        return player != null ? player.pause() : false;
    }

    @Override
    public boolean start() {
        return player != null ? player.start() : false;
    }

    @Override
    public int getBufferProgress() {
        return player != null ? player.getBufferProgress() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void prepare(String url) {
        if (player != null)
            player.prepare(url);
    }

    @Override
    public void setSeekPosition(long value) {
        if (player != null)
            player.setSeekPosition(value);
    }

    @Override
    public void setAutoPlay(boolean ready) {
        if (player != null) {
            player.setAutoPlay(ready);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null)
            player.setSpeed(speed);
    }

    @Override
    public int getState() {
        // 0 when there is no delegate.
        return player == null ? 0 : player.getState();
    }

    @Override
    public boolean isAutoPlay() {
        return player == null ? false : player.isAutoPlay();
    }

    @Override
    public void reset() {
        if (player != null) {
            // The delegate object is kept; ExoVideoPlayer rebuilds its internal player, so the
            // proxy goes on forwarding to the same object.
            player.reset();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // The delegate reference is kept after release, so later calls still reach it and, for
            // ExoVideoPlayer, return defaults.
            player.release();
        }
    }

    @Override
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }
}
