/*
 * Drives a playback control bar around a BaseVideoPlayer set through setPlayer. It wires the
 * inflated buttons to a PlayBarListener, turns slider fractions from PlayProgressView into
 * millisecond seeks, and toggles play and pause. A Timer refreshes progress, buffer and time
 * labels every 300 ms on the UI thread. onPlayerState starts the Timer, and cancelTimer, reset,
 * stop, or the position passing the duration stops it. The play icon's selected state stands for
 * playing, and isPaused reads it back. setPlayer must be called before methods that read the
 * player without a null check, such as scheduleRefresh.
 */
package com.mimeren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.player.IPlayer;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.MarkPoint;
import com.mimeren.R;
import com.mimeren.main.play.BaseVideoPlayer;

import util.UiUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoBar extends FrameLayout {

    private static final String TAG = "PlayVideoBar";
    private Timer timer;
    private BaseVideoPlayer player;
    private LayoutInflater inflater;
    private View playIcon;
    private TextView playTimeView;
    private TextView totalTimeView;
    private PlayProgressView progressView;
    private View fullScreenView;
    private View catalogueView;
    private TextView speedView;

    public void setPlayBarListen(PlayBarListener playBarListener) {
        listener = playBarListener;
    }

    private PlayBarListener listener;


    public PlayVideoBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Attached directly, so the layout's views become children of this bar and the lookups
        // below reach them, including the nested progress view.
        inflater.inflate(R.layout.kk_video_play_bar, this, true);
        playIcon = findViewById(R.id.im_play_icon);
        playTimeView = findViewById(R.id.tv_play_time);
        totalTimeView = findViewById(R.id.tv_total_time);
        progressView = findViewById(R.id.progress_view);
        fullScreenView = findViewById(R.id.im_full_screent);
        catalogueView = findViewById(R.id.tv_catalogue);
        speedView = findViewById(R.id.tv_speed);

        // These handlers call the listener without a null check, so setPlayBarListen must come
        // before the first click.
        fullScreenView.setOnClickListener(v -> this.onFullScreenClick(v));
        catalogueView.setOnClickListener(v -> this.onCatalogueClick(v));
        speedView.setOnClickListener(v -> this.onSpeedClick(v));

        // The boolean from togglePlay is dropped. A click does nothing when there is no player, or
        // when the player is in the error, completion or stopped state.
        playIcon.setOnClickListener(v -> this.onPlayClick(v));

        progressView.setSliderListener((progress, triggerSeek) -> {
            this.onSliderSeek(progress, triggerSeek);
        });
    }

    private void onFullScreenClick(View v) {
        listener.onFullScreenClick();
    }

    private void onCatalogueClick(View v) {
        listener.onCatalogueClick();
    }

    private void onSpeedClick(View v) {
        listener.onSpeedClick();
    }

    private void onPlayClick(View v) {
        togglePlay(true);
    }

    private void onSliderSeek(Float progress, Boolean triggerSeek) {
        if (player != null) {
            // Example: progress 0.5 on a 120000 ms duration gives 60000 ms. The player seeks only
            // when the gesture has ended. Mid-drag positions still go to the listener, with
            // triggerSeek false.
            int millisecond = (int) ((float) progress * player.getDuration());

            if (triggerSeek) {
                AppLog.verbose(TAG, "seek millisecond => " + millisecond);
                player.setSeekPosition((long) millisecond);//设置seek时间
            }
            if (listener != null) {
                listener.onSeekTo(millisecond, triggerSeek);
            }
        }
    }


    public boolean isPaused() {
        // The icon is selected only after a successful start, so an unselected icon reads as
        // paused. Returns false before the icon is inflated.
        return this.playIcon != null && !playIcon.isSelected();
    }

    public void setPointListener(callback.Callback2<MarkPoint, Integer> pointListener) {
        if (progressView != null) {
            progressView.setPointListener(pointListener);
        }
    }

    public void setMarkPoints(List<MarkPoint> markPoints) {
        if (progressView != null) {
            progressView.setMarkPoints(markPoints);
        }
    }


    public void setSpeed(float speed) {
        // Normal speed shows a text resource; other speeds show the number, for example 1.5 as
        // "1.5X".
        if (speed == 1f) {
            speedView.setText(UiUtils.getString(R.string.kk_double_speed));
        } else {
            speedView.setText(speed + "X");
        }
    }

    /**
     * Returns false when there is no player or its state is error, completion or stopped.
     * Otherwise it pauses if playing, starts if not, and returns true.
     */
    private boolean togglePlay(boolean fromUser) {
        boolean result = true;
        if (player != null) {
            if (player.getState() == IPlayer.error
                    || player.getState() == IPlayer.completion
                    || player.getState() == IPlayer.stopped) {
                return false;
            } else if (player.isPlaying()) {
                pause(fromUser);
            } else {
                play(fromUser);
            }
        } else {
            result = false;
        }
        return result;
    }

    public void play(boolean fromUser) {
        if (player != null) {
            // The icon and listener change only when start() reports success; pause follows the
            // same rule.
            if (player.start()) {
                playIcon.setSelected(true);
                if (listener != null) {
                    listener.onPlay(fromUser);
                }
            }
        }
    }

    public void pause(boolean fromUser) {
        if (player != null) {
            if (player.pause()) {
                playIcon.setSelected(false);
                if (listener != null) {
                    listener.onPause(fromUser);
                }
            }
        }
    }

    public boolean canPlay() {
        // True only for a player that reports auto play and is neither paused nor initalized.
        return player != null
                && player.getState() != IPlayer.paused
                && player.getState() != IPlayer.initalized
                && player.isAutoPlay();
    }

    public void setVideoArea(View videoView) {
        progressView.setVideoArea(videoView);
    }

    public void setPlayer(BaseVideoPlayer player) {
        this.player = player;
    }

    public void showCatalogueLayout() {
        this.catalogueView.setVisibility(VISIBLE);
        this.speedView.setVisibility(VISIBLE);
        this.fullScreenView.setVisibility(GONE);

        this.progressView.invalidate();
        scheduleRefresh();
    }

    public void showFullScreenLayout() {
        this.catalogueView.setVisibility(GONE);
        this.speedView.setVisibility(GONE);
        this.fullScreenView.setVisibility(VISIBLE);

        this.progressView.invalidate();
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Progress widths are computed from getWidth, so a paused player's bars are redrawn once
        // after 100 ms to match the switched layout.
        if (player.getState() == IPlayer.paused) {
            this.postDelayed(() -> this.refreshProgress(), 100);
        }
    }

    private void refreshProgress() {
        progressView.setMidProgress(player.getBufferProgress());
        float currentPosition = player.getCurrentPosition();
        float total = player.getDuration();
        // A zero duration would make the percentage divide by zero, so only the buffered layer is
        // updated.
        if (total == 0) {
            return;
        }

        float percent = (currentPosition / total) * 100;
        progressView.setProgress(percent, currentPosition);
    }

    public void setTotalTime(long total) {
        totalTimeView.setText(ToastUtils.formatTime((float) total));
    }

    public void onPlayerState(boolean fromUser, int state) {
        AppLog.debug(TAG, "state => " + state);

        // State 2 starts the timer and reports the duration; starting is a no-op if a timer is
        // already running. State 6 stops the timer and sets the bar to 100 percent with position
        // 0.
        if (state == 2) {
            this.startTimer();
            if (fromUser) {
                playIcon.setSelected(true);
            }

            if (listener != null) {
                listener.onDurationReady(player.getDuration());
            }

        } else if (state == 6) {
            cancelTimer();
            playIcon.setSelected(false);//显示开始播放的Icon
            progressView.setProgress(100, 0);
        }
    }

    private void startTimer() {
        // Only one Timer runs at a time, and cancelTimer nulls the field so a later call can start
        // a new one.
        if (timer == null) {
            AppLog.debug(TAG, "checkStartTimer");
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the timer's own thread, so the view work is posted
                    // to the UI thread.
                    PlayVideoBar.this.post(() -> this.updateProgress());
                }

                private void updateProgress() {
                    if (player == null) {
                        return;
                    }
                    float currentPosition = player.getCurrentPosition();
                    float total = player.getDuration();
                    if (total == 0) {
                        return;
                    }
                    // A position past the duration stops the timer and shows the full time with
                    // the icon unselected, ending updates without waiting for a player state.
                    if (currentPosition > total) {
                        AppLog.warn(TAG, "currentPosition > total,no end msg!!!");
                        cancelTimer();
                        PlayVideoBar.this.post(() -> this.onTotalReached(total));
                        return;
                    }

                    float percent = (currentPosition / total) * 100;
                    int progress = player.getBufferProgress();
                    AppLog.debug(TAG, "currentPosition=" + currentPosition + ", total=" + total
                            + ", percent = " + percent + ", buffer=" + progress);

                    progressView.setMidProgress(progress);
                    progressView.setProgress(percent, currentPosition);
                    playTimeView.setText(ToastUtils.formatTime(currentPosition));
                    totalTimeView.setText(ToastUtils.formatTime(total));
                    // From 90 percent on, onNearEnd fires on every tick, not just once.
                    if (percent >= 90 && listener != null) {
                        listener.onNearEnd();
                    }
                }

                private void onTotalReached(float total) {
                    AppLog.warn(TAG, "total => " + total);
                    playTimeView.setText(ToastUtils.formatTime(total));
                    playIcon.setSelected(false);
                }

            }, 300, 300);
        }
    }

    public void reset() {
        this.cancelTimer();
        // Unlike stop, reset also clears the play icon.
        playIcon.setSelected(false);
    }

    private void cancelTimer() {
        AppLog.debug(TAG, "cancelTimer");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void stop() {
        this.cancelTimer();
    }

    public interface PlayBarListener {

        void onFullScreenClick();

        void onDurationReady(long duration);

        void onSeekTo(long position, boolean fromUser);

        void onPlay(boolean fromUser);

        void onCatalogueClick();

        void onPause(boolean fromUser);

        void onSpeedClick();

        void onNearEnd();
    }
}
