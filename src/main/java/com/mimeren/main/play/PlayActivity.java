/*
 * Plays a lesson's videos in one screen, with a section list, a custom control bar, and a switch
 * between a portrait layout and a landscape fullscreen layout. onCreate wires the bar, the list
 * adapter, the watch-time reporter, the speed selector and the mark-point controller, then
 * requests the lesson's video list and loads its first item once the response arrives. Picking a
 * list item goes through showVideo, which resets the player and loads the chosen video at its
 * saved progress. Player callbacks arrive through a listener and are moved to the UI thread before
 * they touch views. Whether a video starts on its own depends on canAutoPlay, and watch time is
 * timed per video id as the bar reports play, pause and completion, then flushed whenever the
 * player is reset or released.
 */
package com.mimeren.main.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.kk.common.AppConfig;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.MarkPoint;
import com.kk.common.bean.VideoInfo;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.mimeren.widget.PlayVideoBar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.CustomEvent;
import app.event.EventPoster;
import app.prefs.ImageLoader;
import util.UiUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class PlayActivity extends BaseActivity {

    private View rootView;
    public NBSTraceUnit _nbs_trace;

    /**
     * Set only by loadVideo, and only after the video passes its URL checks. Player callbacks, the
     * bar listener and the reporter calls all use it as "the video on screen".
     */
    private VideoInfo currentVideo;
    private VideoListAdapter videoListAdapter;
    private SurfaceView surfaceView;
    /**
     * Read from the intent as an int and widened. A missing extra gives 0, which is still sent to
     * the list request.
     */
    private long lessonId;
    private WatchTimeReporter watchRecorder;
    /**
     * Set once the user taps start on the mobile-data overlay. It keeps canAutoPlay true for the
     * rest of this activity's life.
     */
    private boolean mobileConfirmed;
    private View refreshButton;

    /**
     * Receives the speed chosen in its selector through setSpeed and is hidden whenever the
     * control bars auto-hide.
     */
    private SpeedSelector remoteControlHelper;
    /**
     * Shows mark-point details and asks this activity, through its callback, whether the layout is
     * in landscape.
     */
    private PointAnimController fullscreenHelper;
    private View progressLayout;
    private RecyclerView recyclerView;
    private PlayBarController playbackControls;
    private ImageView posterImage;
    private View backButton;
    private View replayButton;
    private TextView nextPlayButton;
    private TextView nextNameText;
    private View playEndLayout;
    private PlayVideoBar playBar;
    private AspectRatioFrameLayout aspectLayout;
    private View mobileLayout;
    private View payErrorLayout;
    private View noVideoTip;
    private View listLayout;
    private View surfaceContainer;
    /**
     * True between enterFullscreen and exitFullscreen. It changes what the back button, the system
     * back key and taps on the video area do.
     */
    private boolean isFullscreen;
    private TextView videoCountText;
    private TextView videoNameText;
    private TextView startMobileText;
    /**
     * Holds the fromUser flag of the bar's last pause and is cleared on play. onResume and
     * handlePrepared read it so that a user's pause is not undone.
     */
    private boolean pausedByUser;
    private View dividerView;
    private int courseType;

    /**
     * Created in initPlayer and set to null in releasePlayer, which is why callers check it for
     * null.
     */
    private VideoPlayerProxy videoPlayer;
    /**
     * Intent extra keys shared by the static start methods and by onCreate and initPlayer.
     */
    private static final String LESSON_ID_KEY = "key_lesson_id";
    private static final String IS_ALI_PLAYER_KEY = "is_ali_player";
    private static final String COURSE_TYPE_KEY = "courseType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing instrumentation. The matching end call is the last statement of onCreate.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Registered before any view work so onEvent can receive CustomEvent posts. It is
        // unregistered in onDestroy.
        EventPoster.register(this);
        setContentView(R.layout.kk_activity_play_back);
        rootView = findViewById(R.id.root);
        playbackControls = new PlayBarController(rootView);
        // When the control bars auto-hide, the speed selector is hidden with them.
        playbackControls.setHideCallback(() -> onRemoteRefresh());

        aspectLayout = findViewById(R.id.aspect_layout);
        surfaceView = findViewById(R.id.surface_view);
        // Keeps the display awake while the video surface is shown.
        surfaceView.setKeepScreenOn(true);
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The course type comes from the intent and defaults to 0 when absent.
        videoListAdapter = new VideoListAdapter(this, recyclerView, getIntent().getIntExtra(COURSE_TYPE_KEY, 0));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoListAdapter);
        // A tap on a list item goes to showVideo, which resets the current playback before loading
        // the chosen item.
        videoListAdapter.setSelectListener(this::showVideo);


        playBar = findViewById(R.id.play_bar);
        playBar.setPlayBarListen(new PlayVideoBar.PlayBarListener() {
            @Override
            public void onFullScreenClick() {
                enterFullscreen();
            }

            @Override
            public void onCatalogueClick() {
                // In fullscreen the catalogue button opens and closes the side list. isShown also
                // returns false while the list sits in a hidden parent.
                if (listLayout.isShown()) {
                    listLayout.setVisibility(View.GONE);
                } else {
                    listLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSpeedClick() {
                remoteControlHelper.toggleVisibility();
            }

            @Override
            public void onSeekTo(long time, boolean fromUser) {
                playbackControls.updateSeekTime(time, fromUser);
            }

            @Override
            public void onDurationReady(long duration) {
                // A known duration means the media is ready, so the poster, spinner and "no video"
                // tip are hidden. The reporter receives the total length for the current video.
                posterImage.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                noVideoTip.setVisibility(View.GONE);
                if (currentVideo != null) {
                    watchRecorder.updateResourceTotalTime(currentVideo.id, duration);
                }
            }

            @Override
            public void onPlay(boolean isPrepare) {
                // Watch time is counted only between play and pause callbacks. The bars' auto-hide
                // countdown restarts on each play.
                if (currentVideo != null) {
                    watchRecorder.resumeTimer(currentVideo.id);
                }
                playbackControls.resetHideTimer();
                pausedByUser = false;
            }

            @Override
            public void onPause(boolean fromUser) {
                // The bars stay shown while paused. pausedByUser records whether the pause came
                // from the user.
                if (currentVideo != null) {
                    watchRecorder.pauseTimer(currentVideo.id);
                }
                playbackControls.showBars();
                pausedByUser = fromUser;
            }

            @Override
            public void onNearEnd() {
                // Marks the video as watched the first time the bar reports it near the end. The
                // hasWatch guard keeps later callbacks from redrawing the whole list again.
                if (currentVideo != null && !currentVideo.hasWatch) {
                    AppLog.verbose(tag, "onPlayComplete90 " + currentVideo.hasWatch);
                    currentVideo.hasWatch = true;
                    videoListAdapter.notifyDataSetChanged();
                }
            }
        });
        // Posted to the bar's message queue, so the mark-point listener is attached after onCreate
        // has returned.
        playBar.post(this::bindMarkPointListener);

        videoCountText = findViewById(R.id.tv_video_count);
        // Shows a count of 0 until the list response replaces it.
        videoCountText.setText(ToastUtils.getFormattedString(R.string.kk_back_play_count, 0));
        dividerView = findViewById(R.id.im_hori_line);
        backButton = findViewById(R.id.left_btn);
        backButton.setOnClickListener(this::onBackClicked);
        videoNameText = findViewById(R.id.tv_video_name);
        surfaceContainer = findViewById(R.id.surface_contain);
        surfaceContainer.setOnClickListener(this::onSurfaceClicked);
        playBar.setVideoArea(surfaceContainer);
        listLayout = findViewById(R.id.list_layout);
        // A no-op listener makes the list area consume taps, so they don't reach the views beneath
        // it.
        listLayout.setOnClickListener(PlayActivity::onDummyClick);
        noVideoTip = findViewById(R.id.tv_no_video_tip);
        posterImage = findViewById(R.id.im_poster);
        progressLayout = findViewById(R.id.linear_progress);
        // On mobile data without the stored permission, an overlay with a start button is shown
        // and the bars are hidden until the user confirms.
        boolean enable = UserSession.getInstance().isPlayIn4gAllowed();
        if (ToastUtils.isMobileNetwork() && !enable) {
            // The null check matters because a ViewStub can be inflated only once. After inflating
            // it is replaced in the hierarchy.
            if (mobileLayout == null) {
                mobileLayout = ((ViewStub) findViewById(R.id.stub_mobile_layout)).inflate();
            }

            startMobileText = mobileLayout.findViewById(R.id.tv_start);
            startMobileText.setOnClickListener(this::onStartMobileClicked);
            playbackControls.hideBars();
        }

        playEndLayout = findViewById(R.id.real_play_end);
        nextNameText = findViewById(R.id.tv_next_name);
        nextPlayButton = findViewById(R.id.tv_next_play);
        replayButton = findViewById(R.id.tv_replay);

        nextPlayButton.setOnClickListener(this::onNextClicked);
        // Consumes clicks so they don't reach the views below
        playEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        replayButton.setOnClickListener(this::onReplayClick);

        // The reporter pulls data on demand: the current position as an int, and the adapter's
        // items. The position is 0 once the player has been released.
        watchRecorder = new WatchTimeReporter();
        watchRecorder.setSource(new WatchTimeReporter.ReportSource() {
            @Override
            public int getPosition() {
                return videoPlayer == null ? 0 : (int) videoPlayer.getCurrentPosition();
            }

            @Override
            public List<VideoInfo> getVideoList() {
                return videoListAdapter == null ? null : videoListAdapter.getItems();
            }

        });

        lessonId = getIntent().getIntExtra(LESSON_ID_KEY, 0);
        // The request is asynchronous, so the first video is loaded from its success callback, not
        // here.
        loadVideoList(lessonId);
        remoteControlHelper = new SpeedSelector(this, rootView);
        remoteControlHelper.setSpeedListener(this::setSpeed);
        fullscreenHelper = new PointAnimController(this, rootView);
        fullscreenHelper.setCallback(new PointAnimController.PointAnimCallback() {
            @Override
            public void onPointClicked() {
                // Tapping a mark point's detail pauses playback without marking the pause as the
                // user's.
                playBar.pause(false);
            }

            @Override
            public boolean isLandscape() {
                return isFullscreen;
            }
        });
        // loadVideo uses videoPlayer without a null check, so the player has to exist before the
        // list response is handled.
        initPlayer();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Hides only the speed selector. The control bars are hidden by the controller that calls
     * this.
     */
    private void onRemoteRefresh() {
        if (remoteControlHelper != null) {
            remoteControlHelper.hide();
        }
    }

    /**
     * pausePlayback stops the bar, resets the player and flushes watch time for the old video
     * before the new one is loaded. Saved progress is stored in seconds: resourceProgress 95 gives
     * a seek of 95000.
     */
    private void showVideo(VideoInfo video) {
        pausePlayback();
        if (payErrorLayout != null) {
            payErrorLayout.setVisibility(View.GONE);
        }
        loadVideo(canAutoPlay(), video, video.resourceProgress * 1000L);
    }

    private void bindMarkPointListener() {
        playBar.setPointListener(this::onMarkPointClicked);
    }

    /**
     * Only the mark point is used. The second argument is ignored.
     */
    private void onMarkPointClicked(MarkPoint point, Integer integer) {
        fullscreenHelper.showPoint(point);
    }

    /**
     * The back button leaves fullscreen first, and only closes the screen when already in
     * portrait.
     */
    private void onBackClicked(View v) {
        if (isFullscreen) {
            exitFullscreen();
        } else {
            finish();
        }
    }

    private void onSurfaceClicked(View view) {
        // In fullscreen, a tap on the video first closes an open list. Any other tap toggles the
        // bars.
        if (isFullscreen && listLayout.isShown()) {
            listLayout.setVisibility(View.GONE);
        } else {
            playbackControls.toggleBars();
        }
    }

    /**
     * Loads the adapter's current video from position 0 with playback forced on. The flag set
     * afterwards only affects later canAutoPlay checks.
     */
    private void onStartMobileClicked(View v) {
        mobileLayout.setVisibility(View.GONE);
        loadVideo(true, videoListAdapter.getCurrentVideo(), 0);
        mobileConfirmed = true;
    }

    private void onNextClicked(View v) {
        // Choosing the next item is left to the adapter.
        videoListAdapter.playNext();
    }

    private void onReplayClick(View v) {
        // Restarts the already prepared player from wherever it now is, hides the end overlay and
        // starts watch-time reporting again for the same video.
        if (currentVideo != null && videoPlayer != null) {
            videoPlayer.start();
            playEndLayout.setVisibility(View.GONE);
            if (currentVideo != null) {
                watchRecorder.startReporting(currentVideo.id, currentVideo.serialNumber);
            }
        }
    }

    /**
     * The bar always stores the new speed, but the player gets it only while it is playing.
     */
    private void setSpeed(float speed) {
        playBar.setSpeed(speed);
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.setSpeed(speed);
        }
    }

    private void initPlayer() {
        // The intent flag picks the player backend inside VideoPlayerProxy and defaults to false.
        boolean isAliPlayer = getIntent().getBooleanExtra(IS_ALI_PLAYER_KEY, false);
        videoPlayer = new VideoPlayerProxy(this, isAliPlayer, surfaceView, lessonId, new PlayerListener() {
            @Override
            public void onPrepared() {
                // Player callbacks may arrive off the UI thread, so every handler that touches
                // views runs through runOnUiThread.
                PlayActivity.this.runOnUiThread(this::handlePrepared);
            }

            private void handlePrepared() {
                playEndLayout.setVisibility(View.GONE);

                if (currentVideo.keyBlackboard != null) {
                    long duration = videoPlayer.getDuration();
                    for (MarkPoint point : currentVideo.keyBlackboard) {
                        // Turns each mark point into a fraction of the duration, capped at 1.
                        // Location 30000 with duration 120000 gives 0.25; location 130000 gives
                        // 1.083, which is clamped to 1.
                        point.progress = point.location / (float) duration;
                        if (point.progress > 1) {
                            point.progress = 1;
                        }
                    }
                    playBar.setMarkPoints(currentVideo.keyBlackboard);
                }

                // Starts only if autoplay is allowed and the last pause did not come from the
                // user.
                playBar.onPlayerState(canAutoPlay() && !pausedByUser, 2);
            }


            @Override
            public void onCompletion() {
                PlayActivity.this.runOnUiThread(this::handleCompletion);
            }

            private void handleCompletion() {
                // The next item is looked up first so the end overlay can hide its "next" button
                // and name when there is none.
                final VideoInfo video = videoListAdapter.getNextVideo();
                playEndLayout.setVisibility(View.VISIBLE);
                if (video == null) {
                    nextPlayButton.setVisibility(View.GONE);
                    nextNameText.setVisibility(View.GONE);
                } else {
                    nextPlayButton.setVisibility(View.VISIBLE);
                    nextNameText.setVisibility(View.VISIBLE);
                    nextNameText.setText(ToastUtils.getFormattedString(R.string.kk_next_section_with_name, video.name));
                }
                progressLayout.setVisibility(View.GONE);
                if (currentVideo != null) {
                    // Stops the watch timer and marks the video watched, in case the near-end
                    // callback never fired.
                    watchRecorder.stopTimer(currentVideo.id);
                }
                if (currentVideo != null && !currentVideo.hasWatch) {
                    currentVideo.hasWatch = true;
                    videoListAdapter.notifyDataSetChanged();
                }
                // Reports completion to the bar, then keeps the bars shown over the end overlay.
                playBar.onPlayerState(canAutoPlay(), 6);
                playbackControls.showBars();

            }

            @Override
            public void onError(int what, String extra) {
                // The error code and text are ignored. Every error shows the same overlay with a
                // refresh button.
                PlayActivity.this.runOnUiThread(this::handleError);
            }

            private void handleError() {
                showPayError();
                playBar.reset();
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onVideoSizeChanged(float ratio) {
                // The frame resizes the surface to the ratio the player reports.
                aspectLayout.setAspectRatio(ratio);
            }

            @Override
            public int getPosition() {
                // The answer depends only on the bar's paused state.
                return playBar.isPaused() ? 4 : 3;
            }
        });
        // From here on the bar drives the player directly for play, pause, seek and stop.
        playBar.setPlayer(videoPlayer);
    }


    // Autoplay on Wi-Fi, when mobile playback is allowed, or once the user confirmed it
    private boolean canAutoPlay() {
        return ToastUtils.isWifi() || UserSession.getInstance().isPlayIn4gAllowed() || mobileConfirmed;
    }

    /**
     * Launches without the player flag, so initPlayer reads false.
     */
    public static void start(Context context, int lessonId, int courseType) {
        Intent starter = new Intent(context, PlayActivity.class);
        starter.putExtra(LESSON_ID_KEY, lessonId);
        starter.putExtra(COURSE_TYPE_KEY, courseType);
        context.startActivity(starter);
    }

    public static void startWithAliPlayer(Context context, int lessonId, boolean isAliPlayer, int courseType) {
        Intent starter = new Intent(context, PlayActivity.class);
        starter.putExtra(LESSON_ID_KEY, lessonId);
        starter.putExtra(IS_ALI_PLAYER_KEY, isAliPlayer);
        starter.putExtra(COURSE_TYPE_KEY, courseType);
        context.startActivity(starter);
    }

    /**
     * The context is cast to Activity, so it must be one. The result comes back to that activity's
     * onActivityResult with requestCode.
     */
    public static void startForResult(Context context,
                                      int lessonId,
                                      boolean isAliPlayer,
                                      int courseType,
                                      int requestCode) {
        Intent starter = new Intent(context, PlayActivity.class);
        starter.putExtra(LESSON_ID_KEY, lessonId);
        starter.putExtra(IS_ALI_PLAYER_KEY, isAliPlayer);
        starter.putExtra(COURSE_TYPE_KEY, courseType);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }


    /**
     * The overlay is inflated and wired on the first error only. Later errors just show it again.
     */
    private void showPayError() {
        if (payErrorLayout == null) {
            payErrorLayout = ((ViewStub) findViewById(R.id.stub_pay_error)).inflate();
            refreshButton = payErrorLayout.findViewById(R.id.tv_refresh);
            refreshButton.setOnClickListener(this::onRefreshClick);
            // Consumes clicks so they don't reach the views below
            payErrorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        payErrorLayout.setVisibility(View.VISIBLE);
    }

    private void onRefreshClick(View v) {
        // Without a network the overlay stays up and only a toast is shown.
        if (!ToastUtils.isNetworkConnected()) {
            ToastUtils.showToast(ToastUtils.getString(R.string.kk_no_network));
            return;
        }
        // The position is read before pausePlayback resets the player. The same video is then
        // reloaded at that point with playback forced on.
        long currPosition = videoPlayer == null ? 0 : videoPlayer.getCurrentPosition();
        pausePlayback();
        loadVideo(true, currentVideo, currPosition);
        payErrorLayout.setVisibility(View.GONE);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void enterFullscreen() {
        // Landscape is requested first. Below Jelly Bean the window fullscreen flag is used,
        // otherwise UiUtils hides the system UI.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (UiUtils.getSdkLevel() >= Build.VERSION_CODES.JELLY_BEAN) {
            UiUtils.hideSystemUi(this);
        }
        // Set before the mark-point controller is refreshed below, so its isLandscape callback
        // already reports true.
        isFullscreen = true;
        videoNameText.setVisibility(View.VISIBLE);
        videoCountText.setBackgroundResource(R.color.transparent);
        videoCountText.setTextColor(ToastUtils.getColor(R.color.kk_white));
        dividerView.setBackgroundColor(getResources().getColor(R.color.kk_313334));
        recyclerView.setBackgroundResource(R.color.transparent);
        videoListAdapter.setHorizontal(isFullscreen);
        // The list turns into a 326dp side panel on the right, at full height, with a dim
        // background. It stays hidden until the catalogue button is tapped.
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)
                listLayout.getLayoutParams();
        listParams.topMargin = 0;
        listParams.width = ToastUtils.dpToPx(326);
        listParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        listParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        listLayout.setLayoutParams(listParams);
        listLayout.setVisibility(View.GONE);
        listLayout.setBackgroundResource(R.color.kk_black_80);
        // The video area fills the screen.
        ViewGroup.LayoutParams surfaceParams = surfaceContainer.getLayoutParams();
        surfaceParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceContainer.setLayoutParams(surfaceParams);

        playBar.showCatalogueLayout();
        fullscreenHelper.refreshLayout();
    }


    @SuppressLint("SourceLockedOrientationActivity")
    public void exitFullscreen() {
        // Back to portrait. On KitKat and later the translucent status and navigation flags are
        // also cleared before the system UI is shown again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (UiUtils.getSdkLevel() >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            UiUtils.showSystemUi(this);
        }
        isFullscreen = false;
        videoNameText.setVisibility(View.GONE);
        videoCountText.setBackgroundResource(R.color.white);
        videoCountText.setTextColor(ToastUtils.getColor(R.color.kk_76808E));
        dividerView.setBackgroundColor(getResources().getColor(R.color.kk_dedede));
        recyclerView.setBackgroundResource(R.color.white);
        videoListAdapter.setHorizontal(isFullscreen);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)
                listLayout.getLayoutParams();
        // The list goes back under the video: its 186dp top margin equals the video area's 186dp
        // height set below.
        listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        listParams.topMargin = ToastUtils.dpToPx(186);
        listParams.leftMargin = 0;
        listLayout.setLayoutParams(listParams);
        listLayout.setBackgroundResource(R.color.transparent);
        // Unlike fullscreen, the portrait list is always visible.
        listLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams surfaceParams = surfaceContainer.getLayoutParams();
        surfaceParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceParams.height = ToastUtils.dpToPx(186);
        surfaceContainer.setLayoutParams(surfaceParams);
        playBar.showFullScreenLayout();
        fullscreenHelper.refreshLayout();
    }


    private void loadVideo(boolean forcePlay, VideoInfo video, long seekPosition) {
        // Rejects a null video, a video with neither url nor videoId, or a non-empty url that
        // URLUtil rejects. An empty url with videoId "abc" passes, while an invalid url fails even
        // when a videoId is set. On rejection currentVideo keeps its old value.
        if (video == null || TextUtils.isEmpty(video.url) && TextUtils.isEmpty(video.videoId)
                || !TextUtils.isEmpty(video.url) && !URLUtil.isValidUrl(video.url)) {
            noVideoTip.setVisibility(View.VISIBLE);
            return;
        }

        currentVideo = video;
        noVideoTip.setVisibility(View.GONE);

        // The spinner appears only when playback is forced. onDurationReady or an error hides it.
        if (forcePlay) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        playEndLayout.setVisibility(View.GONE);
        // Seek position and the autoplay flag are set before prepare, which receives the url or,
        // when the url is empty, the videoId.
        videoPlayer.setSeekPosition(seekPosition);
        videoPlayer.setAutoPlay(forcePlay);
        videoPlayer.prepare(TextUtils.isEmpty(video.url) ? video.videoId : video.url);
        videoNameText.setText(video.name);
        // The mobile-data start button shows the file size when it is known, and the generic play
        // text otherwise.
        if (startMobileText != null) {
            if (video.size > 0) {
                String size = ToastUtils.formatFileSize(video.size);
                startMobileText.setText(size);
            } else {
                startMobileText.setText(ToastUtils.getString(R.string.kk_play));
            }
        }

        if (!TextUtils.isEmpty(video.poster)) {
            // The poster is sized to the screen's short side and the 186dp video height. Without a
            // poster, the old poster's visibility is left as it was.
            ImageLoader.loadPosterSized(this, video.poster,
                    AppConfig.screenShortSide,
                    ToastUtils.dpToPx(186), posterImage);
            posterImage.setVisibility(View.VISIBLE);
        }

        // Reporting starts for each loaded video.
        watchRecorder.startReporting(video.id, video.serialNumber);
    }

    private void loadVideoList(long lessonId) {
        // A loading dialog covers the request and is dismissed on both success and error.
        showDefaultLoading();
        ApiClient.init()
                .getVideoList(lessonId, new RequestCallback<List<VideoInfo>>() {
                    @Override
                    public void onSuccess(@NonNull List<VideoInfo> netData) {
                        // A non-empty list fills the adapter and the count, and loads the first
                        // video at its saved progress. An empty list only sets the count to 0.
                        if (netData != null && netData.size() > 0) {
                            videoListAdapter.setItems(netData);
                            videoCountText.setText(ToastUtils.getFormattedString(R.string.kk_back_play_count, netData.size()));
                            VideoInfo video = netData.get(0);
                            loadVideo(canAutoPlay(), video, video.resourceProgress * 1000L);
                        } else {
                            videoCountText.setText(ToastUtils.getFormattedString(R.string.kk_back_play_count, 0));
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onError(String code, String errorMessage) {
                        ToastUtils.showToast(errorMessage);
                        dismissLoading();
                    }

                });
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null) {
            return;
        }
        // Only type 11 is acted on: the bar resumes playback without a user flag.
        if (event.type == 11) {
            playBar.play(false);
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // A pause reported with fromUser true, or network rules that forbid autoplay, keep
        // playback from restarting here. onPause pauses with false, so a plain background and
        // return resumes the video when autoplay is allowed.
        if (videoPlayer != null && !pausedByUser && canAutoPlay()) {
            playBar.play(false);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses with fromUser false, so pausedByUser stays false and onResume can resume.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            playBar.pause(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key mirrors the back button: leave fullscreen first, otherwise finish
        // normally.
        if (isFullscreen) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: the reporter, then the player, then the bar controller's animations and
        // the mark-point controller, and last the event bus registration.
        watchRecorder.release();
        releasePlayer();
        playbackControls.cancelAnimations();
        fullscreenHelper.clearAndHide();
        EventPoster.unregister(this);
    }


    /**
     * Resets rather than releases, so the same player can prepare the next video. Watch time for
     * the current video is flushed.
     */
    public void pausePlayback() {
        playBar.stop();
        if (videoPlayer != null) {
            videoPlayer.reset();
        }

        if (currentVideo != null) {
            watchRecorder.reportNow(currentVideo.id);
        }
    }

    /**
     * Frees the player and clears the field, which makes later null checks skip it. Watch time is
     * flushed last.
     */
    private void releasePlayer() {
        playBar.stop();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        if (currentVideo != null) {
            watchRecorder.reportNow(currentVideo.id);
        }
    }

    /**
     * Used only to make the list area consume taps.
     */
    private static void onDummyClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Instrumentation hook before the default key handling. The result is unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Instrumentation calls wrap the lifecycle call on both sides.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // The start is recorded before super runs, and the end instrumentation call comes after
        // it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is recorded before the superclass's onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
