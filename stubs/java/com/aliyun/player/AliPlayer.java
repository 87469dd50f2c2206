// Stand-in for the Aliyun player SDK (com.aliyun.player.AliPlayer, not on Maven Central). It plays
// no media: it keeps the player's state from the calls it gets and reports it the way the SDK
// does, on the main thread: prepare -> prepared (then autoplay start), start/pause/stop state
// changes, a position that runs with the clock at the set speed while started, seek completions,
// and completion at the end. The duration comes from the play auth's VideoMeta.Duration (seconds;
// a real play auth is Base64 JSON carrying it); an auth without it gives duration 0 (unknown, no end).
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.VidAuth;

import org.json.JSONObject;

/**
 * Keeps the player's state on the main looper without decoding anything, so the position comes
 * from the clock: for example, a base of 10000 ms plus 2000 ms elapsed at speed 1.5 gives 13000
 * ms, capped at the duration, and the 500 ms tick turns reaching the duration into completion. A
 * source missing its vid or play auth fails in prepare with ERROR_SERVER_POP_UNKNOWN, and no
 * request is made to any service. Unlike the SDK, which renders the video onto the surface given
 * to setDisplay, this stub only keeps the holder, and redraw and enableLog do nothing.
 */
public class AliPlayer implements IPlayer {
    private static final long TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private OnStateChangedListener stateListener;
    private OnSeekCompleteListener seekListener;

    private int state = idle;
    private boolean autoPlay;
    private float speed = 1f;
    private VidAuth source;
    private long duration;
    /** Position at the last start/seek, and the clock then (while started). */
    private long basePosition;
    private long baseClock;
    private SurfaceHolder display;
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != started) {
                return;
            }
            long position = getCurrentPosition();
            if (duration > 0 && position >= duration) {
                basePosition = duration;
                info(InfoCode.CurrentPosition, duration);
                setState(completion);
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
                return;
            }
            info(InfoCode.CurrentPosition, position);
            info(InfoCode.BufferedPosition, duration > 0 ? duration : position);
            handler.postDelayed(this, TICK_MS);
        }
    };

    AliPlayer() {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener l) {
        stateListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekListener = l;
    }

    @Override
    public void enableLog(boolean enable) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /** The SurfaceHolder last given (null once detached). */
    public SurfaceHolder getDisplay() {
        return display;
    }

    @Override
    public void redraw() {
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public void setSpeed(float speed) {
        if (state == started) {
            basePosition = getCurrentPosition();
            baseClock = SystemClock.elapsedRealtime();
        }
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void setDataSource(VidAuth vidAuth) {
        source = vidAuth;
        setState(initalized);
    }

    @Override
    public void prepare() {
        final VidAuth auth = source;
        handler.post(() -> {
            if (released || auth != source) {
                return;
            }
            if (auth == null || TextUtils.isEmpty(auth.getVid()) || TextUtils.isEmpty(auth.getPlayAuth())) {
                fail(ErrorCode.ERROR_SERVER_POP_UNKNOWN, "no vid or play auth");
                return;
            }
            duration = durationOf(auth.getPlayAuth());
            setState(prepared);
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            if (autoPlay && state == prepared) {
                start();
                info(InfoCode.AutoPlayStart, 0);
            }
        });
    }

    /** VideoMeta.Duration (seconds) of a Base64 JSON play auth, in ms; 0 when absent. */
    private static long durationOf(String playAuth) {
        try {
            String json = new String(Base64.decode(playAuth, Base64.DEFAULT), "UTF-8");
            JSONObject meta = new JSONObject(json).optJSONObject("VideoMeta");
            return meta == null ? 0 : (long) (meta.optDouble("Duration", 0) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void start() {
        if (state != prepared && state != paused && state != completion) {
            return;
        }
        if (state == completion) {
            basePosition = 0;
        }
        baseClock = SystemClock.elapsedRealtime();
        setState(started);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public void pause() {
        if (state != started) {
            return;
        }
        basePosition = getCurrentPosition();
        handler.removeCallbacks(tick);
        setState(paused);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        basePosition = 0;
        if (state != idle) {
            setState(stopped);
        }
    }

    @Override
    public void release() {
        stop();
        released = true;
        handler.removeCallbacksAndMessages(null);
        preparedListener = null;
        errorListener = null;
        completionListener = null;
        infoListener = null;
        stateListener = null;
        seekListener = null;
    }

    @Override
    public void seekTo(long position) {
        seekTo(position, SeekMode.Inaccurate);
    }

    @Override
    public void seekTo(long position, SeekMode mode) {
        long target = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        basePosition = target;
        baseClock = SystemClock.elapsedRealtime();
        handler.post(() -> {
            if (released) {
                return;
            }
            info(InfoCode.CurrentPosition, target);
            if (seekListener != null) {
                seekListener.onSeekComplete();
            }
        });
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /** The position the player is at now, in ms. */
    public long getCurrentPosition() {
        if (state != started) {
            return basePosition;
        }
        long position = basePosition + (long) ((SystemClock.elapsedRealtime() - baseClock) * speed);
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public int getState() {
        return state;
    }

    private void fail(ErrorCode code, String msg) {
        setState(error);
        if (errorListener != null) {
            errorListener.onError(new ErrorInfo(code, msg));
        }
    }

    private void info(InfoCode code, long value) {
        if (infoListener != null) {
            infoListener.onInfo(new InfoBean(code, value));
        }
    }

    private void setState(int newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(newState);
        }
    }
}
