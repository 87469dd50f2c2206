/*
 * Adapts an ExoPlayer instance to the BaseVideoPlayer contract used by the play screen. ExoPlayer
 * events drive the shared state: READY becomes prepared, ENDED becomes completion and errors
 * become error, and each is passed on to the PlayerListener along with aspect-ratio changes.
 * prepare builds a media source whose kind is inferred from the URL, then reapplies the stored
 * seek position and speed. pause and start never call ExoPlayer's own controls; they move the
 * state and toggle playWhenReady through setAutoPlay. release discards the player, and reset
 * releases it and builds a new one on the same surface and listener.
 */
package com.mimeren.main.play;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.aliyun.player.IPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.kk.common.AppLog;
import util.UiUtils;

public class ExoVideoPlayer extends BaseVideoPlayer {
    private SimpleExoPlayer player;
    private Context context;
    /**
     * Last speed set, kept so prepare can apply it again to a newly prepared source.
     */
    private PlaybackParameters playbackParameters;
    /**
     * One meter shared by every data source factory built with useBandwidthMeter true, so those
     * transfers feed a single bandwidth estimate.
     */
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private PlayerListener listener;
    private SurfaceView surfaceView;

    public ExoVideoPlayer(Context context, SurfaceView view, PlayerListener playerListener) {
        listener = playerListener;
        this.context = context;
        surfaceView = view;
        initPlayer();
    }

    private void initPlayer() {
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(new Player.EventListener() {

            @Override
            public void onPlaybackStateChanged(int state) {
                // IDLE and BUFFERING fall through the switch, so buffering never changes the
                // reported state.
                switch (state) {
                    case Player.STATE_READY:
                        // a paused player (4) keeps its state unless playback was asked for
                        if (getState() == IPlayer.paused && !isAutoPlay())
                            break;
                        AppLog.debug(tag,"=> onPrepared");
                        // prepared
                        setState(IPlayer.prepared);

                        if (listener != null) {
                            listener.onPrepared();
                        }
                        break;
                    case Player.STATE_ENDED:
                        AppLog.debug(tag,"=> onCompletion");
                        // completed
                        setState(IPlayer.completion);

                        if (listener != null)
                            listener.onCompletion();
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException ex) {
                AppLog.debug(tag,"=> onError");
                // error
                setState(IPlayer.error);

                // With no listener the error is only recorded; a null exception reports code -1
                // and no message, otherwise the ExoPlaybackException type is passed as the code.
                if (listener != null)
                if (ex == null) {
                    listener.onError(-1, null);
                } else {
                    listener.onError(ex.type, "ExoPlaybackException");
                }
            }
        });
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Display aspect is width times pixel aspect over height, e.g. 1280x720 with ratio
                // 1.0 gives about 1.78; a zero dimension yields 1 instead of dividing by zero.
                float aspectRatio = height == 0 || width == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
                AppLog.debug(tag,"=> onVideoSizeChanged");
                if (listener != null)
                    listener.onVideoSizeChanged(aspectRatio);
            }
        });
        // Binding happens on every initPlayer, so a player rebuilt by reset draws to the same
        // surface.
        player.setVideoSurfaceView(surfaceView);
    }

    /**
     * A non-empty overrideExtension replaces URL-based detection, e.g. "m3u8" is checked as
     * ".m3u8" and gives HLS; prepare passes null, so the URL's own path decides.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // Segment, HLS and progressive loads use this metered factory, while SmoothStreaming and
        // DASH manifests are fetched through an unmetered one.
        DataSource.Factory mediaDataSourceFactory = createDataSourceFactory(true);
        int type = TextUtils.isEmpty(overrideExtension)
                ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        createDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        createDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            // Unknown types are logged and then played as progressive media, the same as
            // TYPE_OTHER.
            default:
                AppLog.warn(tag, "Unsupported type: " + type);
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
        }
    }

    /**
     * true passes the shared meter, false passes null so those transfers are not measured.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return createDefaultDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private DataSource.Factory createDefaultDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands http(s)
        // requests to the HTTP factory built here with the same meter.
        return new DefaultDataSourceFactory(context, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }


    private HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The UiUtils suffix is passed as the application-name part of ExoPlayer's standard user
        // agent string.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, UiUtils.getUserAgentSuffix()),
                bandwidthMeter);
    }

    /**
     * State goes to stopped before the player is freed; nulling the field makes the getters return
     * 0 or false and makes prepare and setSpeed return early afterwards.
     */
    @Override
    public void release() {
        // released
        setState(IPlayer.stopped);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public long getDuration() {
        // While the duration is unknown ExoPlayer returns C.TIME_UNSET, which is passed through
        // unchanged.
        return player == null ? 0 : player.getDuration();
    }

    /**
     * Halts playback by clearing playWhenReady rather than stopping the player, so position and
     * buffer are kept; a second call while already paused returns false.
     */
    @Override
    public boolean pause() {
        boolean success = false;
        // only while playing (3) or prepared (2)
        if (getState() == IPlayer.started || getState() == IPlayer.prepared) {
            setState(IPlayer.paused);
            setAutoPlay(false);
            success = true;
        }
        return success;
    }

    /**
     * From paused or prepared it sets started and playWhenReady. After completion it only rewinds
     * and reports prepared, leaving playWhenReady as it was, so a further start() call, now taking
     * the first branch, is what plays. Any other state returns false.
     */
    @Override
    public boolean start() {
        boolean result = true;
        // paused (4) or prepared (2)
        if (getState() == IPlayer.paused || getState() == IPlayer.prepared) {
            setState(IPlayer.started);
            setAutoPlay(true);
        } else if (getState() == IPlayer.completion) {
            // replay from the beginning after completion
            setSeekPosition(0);

            setState(IPlayer.prepared);

            if (listener != null)
                listener.onPrepared();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int getBufferProgress() {
        // ExoPlayer's buffered position as a 0 to 100 percentage of the duration.
        return player == null ? 0 : player.getBufferedPercentage();
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * Does nothing after release until reset builds a new player.
     */
    @Override
    public void prepare(String url) {
        AppLog.debug(tag,"=> prepare");
        if (player == null)
            return;

        MediaSource mediaSource = buildMediaSource(Uri.parse(url), null);
        // Media is handed to the player whatever playWhenReady is, so with autoplay off the video
        // still reaches READY and a later start() plays it.
        boolean autoPlay = isAutoPlay();
        // The seek follows prepare so it applies to the new source; a stored 0 skips it and
        // playback begins at the start.
        player.prepare(mediaSource);
        if (seekPosition > 0)
            player.seekTo(seekPosition);

        // Reapplies the last speed given to setSpeed, if there was one.
        if (playbackParameters != null) {
            player.setPlaybackParameters(playbackParameters);
        }
    }

    @Override
    public void setSpeed(float speed) {
        AppLog.debug(tag, "setSpeed => " + speed);
        if (player == null)
            return;

        // With no player the speed is dropped, not stored for a later prepare.
        this.playbackParameters = new PlaybackParameters(speed);
        player.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void setSeekPosition(long value) {
        // The base class keeps the value for prepare; a live player also seeks at once.
        super.setSeekPosition(value);

        if (player != null)
            player.seekTo(value);
    }

    @Override
    public void setAutoPlay(boolean ready) {
        // Writes straight to playWhenReady, so it needs a live player; with true, a prepared
        // source starts playing as soon as it reaches READY.
        player.setPlayWhenReady(ready);
    }

    @Override
    public boolean isAutoPlay() {
        // Reads playWhenReady back from ExoPlayer, so it tracks pause and start without a separate
        // flag; false after release.
        return player == null ? false : player.getPlayWhenReady();
    }

    @Override
    public void reset() {
        // release leaves the state at stopped; the new player's first READY then moves it to
        // prepared, since only paused blocks that step.
        release();
        // Runs while the player is null, so it only clears the stored position.
        setSeekPosition(0);

        initPlayer();
    }
}
