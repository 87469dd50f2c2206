/*
 * Plays a lesson video through the AliPlayer SDK behind the BaseVideoPlayer contract, drawing onto
 * a caller's SurfaceView. prepare first asks ApiClient for a play-auth string for the lesson and
 * video id, then gives the player a VidAuth source and reapplies any stored seek position. Player
 * callbacks update the inherited state and the cached buffered and current positions, and forward
 * prepared, error and completion events to the PlayerListener. start, pause and seeking are gated
 * on that state. release nulls the player, which the null-checking methods and the surface
 * callbacks then skip.
 */
package com.mimeren.main.play;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.VidAuth;
import com.kk.common.AppLog;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;

public class AliyunVideoPlayer extends BaseVideoPlayer {
    /**
     * Written into each VidAuth built by prepareWithAuth; as a public static non-final field,
     * changing it affects later prepares of every instance.
     */
    public static String REGION = "cn-shanghai";
    private AliPlayer player;
    private PlayerListener listener;
    private long bufferedPosition;
    private long currentPosition = 0;
    private boolean authExpired = false;
    /**
     * Threshold of 300000 ms, which is five minutes: videos at or below it seek in Accurate mode,
     * longer ones in Inaccurate mode.
     */
    private static final int SEEK_ACCURATE_LIMIT_MS = 1000 * 60 * 5;
    private Context context;
    private long lessonId;

    public AliyunVideoPlayer(Context context, SurfaceView surfaceView, long lessonId, PlayerListener listener) {
        this.listener = listener;
        this.context = context;
        this.lessonId = lessonId;
        // The callback is registered before the player is created, so each method checks player
        // for null; the same check makes them no-ops after release.
        SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                AppLog.verbose(tag, " surfaceCreated = surfaceHolder = " + surfaceHolder);
                if (player != null) {
                    player.setDisplay(surfaceHolder);//设置播放视频图像的surfaceHolder
                    player.redraw();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder
                    , int i, int i1, int i2) {
                AppLog.verbose(tag, " surfaceChanged surfaceHolder = " + surfaceHolder + " ,  " +
                        "width = " + i1 + " , height = " + i2 );
                if (player != null) {
                    player.redraw();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                AppLog.verbose(tag, " surfaceDestroyed = surfaceHolder = " + surfaceHolder);
                if (player != null) {
                    // Detaching the display keeps the player from drawing into a destroyed
                    // surface; surfaceCreated reattaches it and redraws.
                    player.setDisplay(null);
                }
            }
        };
        surfaceView.getHolder().addCallback(callback);
        player = AliPlayerFactory.createAliPlayer(context);
        player.enableLog(false);
        // The listeners are set right after creation, before any prepare call can start loading.
        player.setOnPreparedListener(() -> onPrepared(listener));
        player.setOnErrorListener(errorInfo -> onError(listener, errorInfo));
        player.setOnCompletionListener(() -> onCompletion(listener));
        player.setOnInfoListener(aliBean -> onInfo(listener, aliBean));
        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int i) {
                // The SDK's state int is stored unchanged, so getState compares directly against
                // IPlayer constants such as IPlayer.started.
                setState(i);
            }
        });
        player.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                AppLog.verbose(tag, "onSeekComplete , getPlaybackState:" + getState());
                // When the listener's getPosition() reports 4, playback is paused as soon as a
                // seek completes, undoing the start issued by setSeekPosition.
                if (listener != null && listener.getPosition() == 4) {
                    pause();
                }
            }
        });
    }

    private void onPrepared(PlayerListener listener) {
        setState(IPlayer.prepared);
        if (listener != null) {
            listener.onPrepared();
        }
    }

    private void onError(PlayerListener listener, ErrorInfo errorInfo) {
        // Codes are compared by numeric value; on ERROR_SERVER_POP_UNKNOWN the authExpired flag is
        // raised before the code value and message go to the listener.
        if (errorInfo.getCode().getValue() == ErrorCode.ERROR_SERVER_POP_UNKNOWN.getValue()) {
            authExpired = true;
        }
        if (listener != null) {
            listener.onError(errorInfo.getCode().getValue(), errorInfo.getMsg());
        }
    }

    private void onCompletion(PlayerListener listener) {
        setState(IPlayer.completion);
        if (listener != null) {
            listener.onCompletion();
        }
    }

    private void onInfo(PlayerListener listener, InfoBean aliBean) {
        AppLog.verbose(tag, "OnInfoListener : " + aliBean.getCode());
        // AutoPlayStart is handled like a prepare, setting the prepared state and firing
        // onPrepared. Positions arrive as extra values in these events, and getCurrentPosition and
        // getBufferProgress read only these cached copies.
        if (aliBean.getCode() == InfoCode.AutoPlayStart) {
            setState(IPlayer.prepared);
            if (listener != null) {
                listener.onPrepared();
            }
        } else if (aliBean.getCode() == InfoCode.BufferedPosition) {
            bufferedPosition = aliBean.getExtraValue();
        } else if (aliBean.getCode() == InfoCode.CurrentPosition) {
            currentPosition = aliBean.getExtraValue();
        }
    }

    @Override
    public void release() {
        // Stops before releasing, then clears the field, so a second release does nothing.
        if (player != null){
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public boolean pause() {
        // Only started or prepared states can pause; any other state returns false and leaves the
        // player untouched.
        if (getState() == IPlayer.started || getState() == IPlayer.prepared) {
            AppLog.verbose(tag, ">> pause");
            player.pause();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean start() {
        if (getState() == IPlayer.paused || getState() == IPlayer.prepared) {
            AppLog.verbose(tag, ">> start");
            player.start();
            return true;
        } else if (getState() == IPlayer.completion) {
            AppLog.verbose(tag, ">> restart");
            setSeekPosition(0);
            setState(IPlayer.prepared);
            if (listener != null) {
                listener.onPrepared();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getBufferProgress() {
        long duration = getDuration();
        if (duration <= 0) {
            return 0;
        }
        // Integer percent of the duration that is buffered. For example, 30000 buffered of 120000
        // ms gives 25. A zero duration returns 0, so there is no division by zero.
        return (int) (bufferedPosition * 100 / duration);
    }

    @Override
    public long getCurrentPosition() {
        // Last value from a CurrentPosition event, or 0 before the first one; neither prepare nor
        // reset clears it.
        return currentPosition;
    }

    @Override
    public void prepare(String filePath) {
        AppLog.debug(tag,"=> prepare:"+filePath);
        if (player == null) {
            return;
        }
        // The auth string is fetched asynchronously. On failure the state becomes error and the
        // listener gets code -1 with the server message.
        ApiClient.init().getVideoUrl(lessonId, filePath, new RequestCallback<String>() {
            @Override
            public void onSuccess(@NonNull String res) {
                prepareWithAuth(res, filePath);
            }

            @Override
            public void onError(String code, String msg) {
                setState(IPlayer.error);
                if (listener != null) {
                    listener.onError(-1, msg);
                }
            }
        });
    }

    private void prepareWithAuth(String playAuth, String filePath) {
        if (player != null) {
            VidAuth vidAuth = new VidAuth();
            vidAuth.setPlayAuth(playAuth);
            vidAuth.setRegion(REGION);
            vidAuth.setVid(filePath);
            // Stopping first lets the same player switch to a new source. The stored seekPosition,
            // set by setSeekPosition and cleared by reset, is reapplied after prepare so a reload
            // resumes there.
            player.stop();
            player.setDataSource(vidAuth);
            player.prepare();
            if (seekPosition > 0) {
                player.seekTo(seekPosition);
            }
        }
    }

    @Override
    public void setSpeed(float rate) {
        AppLog.debug(tag,"setSpeed => " + rate);
        if (player == null) {
            return;
        }
        player.setSpeed(rate);
    }

    @Override
    public void setSeekPosition(long seekPosition) {
        // The base field is set first, so a later prepareWithAuth resumes here even when no player
        // exists now.
        super.setSeekPosition(seekPosition);
        if (player != null) {
            long duration = getDuration();
            // A 240000 ms video seeks Accurate and a 600000 ms one Inaccurate. A duration of 0, as
            // before prepare, also counts as Accurate.
            if (duration <= SEEK_ACCURATE_LIMIT_MS) {
                player.seekTo(seekPosition, IPlayer.SeekMode.Accurate);
            } else {
                player.seekTo(seekPosition, IPlayer.SeekMode.Inaccurate);
            }
            // Each seek also starts playback, so seeking while paused resumes unless
            // onSeekComplete pauses again.
            player.start();
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        if (player != null) {
            player.setAutoPlay(autoPlay);
        }
    }

    @Override
    public boolean isAutoPlay() {
        if (player == null) {
            return false;
        }
        return player.isAutoPlay();
    }

    @Override
    public void reset() {
        // Clears only the stored resume position; unlike setSeekPosition, it neither seeks nor
        // starts the player.
        super.setSeekPosition(0);
    }
}
