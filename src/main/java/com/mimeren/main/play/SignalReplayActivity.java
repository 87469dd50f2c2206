/*
 * Replays a lesson or opens a given URL inside a WebView driven by WebPlayerBridge. In lesson mode
 * it fetches the lesson's video list, rewrites the first video's URL for the current server mode,
 * loads it, and lets the bridge drive the title bar animation. In URL mode it loads the URL as
 * given. Back and turn buttons switch between portrait and full-screen landscape and tell the
 * bridge the new direction; key events and destroy go to the bridge as well.
 */
package com.mimeren.main.play;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.VideoInfo;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import app.prefs.AnimatorUtils;
import util.UiUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class SignalReplayActivity extends BaseActivity {
    private static final String KEY_LESSON_ID = "key_lesson_id";
    private static final String KEY_LESSON_NAME = "key_lesson_name";
    private static final String KEY_URL = "key_url";
    private static final String KEY_TYPE = "key_type";

    /**
     * Mode values sent in KEY_TYPE; a missing extra falls back to TYPE_LESSON.
     */
    private static final int TYPE_LESSON = 0;
    private static final int TYPE_URL = 1;
    public NBSTraceUnit traceUnit;
    private int type = TYPE_LESSON;
    private View titleBar;
    private View backButton;
    private TextView titleText;
    private View turnButton;

    private WebPlayerBridge webViewHelper;
    private boolean landscape;
    /**
     * Whether the title bar sits at its resting offset; it starts true because the bar begins in
     * place.
     */
    private boolean titleVisible = true;
    private final int ANIMATION_DURATION = 400;
    private final int titleBarHeight = UiUtils.dp2px(58.0F);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_signal_replay_activity);
        titleBar = findViewById(R.id.title_bar);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.title);
        turnButton = findViewById(R.id.turn);
        backButton.setOnClickListener(this::onBackClick);
        turnButton.setOnClickListener(this::onTurnClick);

        WebView mWebView = findViewById(R.id.webview);
        webViewHelper = new WebPlayerBridge(this, mWebView);

        Intent intent = getIntent();
        type = intent.getIntExtra(KEY_TYPE, TYPE_LESSON);
        if (type == TYPE_LESSON) {
            String name = intent.getStringExtra(KEY_LESSON_NAME);
            titleText.setText(name);
            // A missing lesson id arrives as 0 and is still requested. Only lesson mode registers
            // the title bar listener, so in URL mode the bar never moves.
            loadLesson(intent.getIntExtra(KEY_LESSON_ID, 0));
            webViewHelper.setListener(this::animateTitleBar);
        } else {
            String url = intent.getStringExtra(KEY_URL);
            webViewHelper.loadUrl(url);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onBackClick(View v) {
        // In landscape, back returns to portrait instead of closing the screen.
        if (landscape) {
            exitLandscape();
        } else {
            finish();
        }
    }

    private void onTurnClick(View v) {
        if (landscape) {
            exitLandscape();
        } else {
            enterLandscape();
        }
    }

    /**
     * Acts only on a change. With true and the bar marked away, the bar slides from
     * -titleBarHeight back to 0. With false and the bar marked in place, it slides up by
     * titleBarHeight. Repeated calls with the same value start nothing.
     */
    private void animateTitleBar(boolean isLandscape) {
        Animator animator = null;
        if (isLandscape) {
            if (!titleVisible) {
                animator = hideTitleBarAnimator();
                titleVisible = true;
            }
        } else {
            if (titleVisible) {
                titleVisible = false;
                animator = showTitleBarAnimator();
            }
        }
        if (animator != null) {
            animator.start();
        }
    }

    public static void startLesson(Context context, int classId, String name) {
        Intent intent = new Intent(context, SignalReplayActivity.class);
        intent.putExtra(KEY_LESSON_ID, classId);
        intent.putExtra(KEY_LESSON_NAME, name);
        intent.putExtra(KEY_TYPE, TYPE_LESSON);
        context.startActivity(intent);
    }

    public static void startUrl(Context context, String url) {
        Intent intent = new Intent(context, SignalReplayActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TYPE, TYPE_URL);
        context.startActivity(intent);
    }

    private void loadLesson(int lessonId) {
        showDefaultLoading();
        // The loading indicator is dismissed on both success and error; an empty list loads
        // nothing.
        ApiClient.init().getVideoList(lessonId, new RequestCallback<List<VideoInfo>>() {
            @Override
            public void onSuccess(@NonNull List<VideoInfo> result) {
                if (result != null && result.size() > 0) {
                    // Only the first video in the list is played.
                    VideoInfo info = result.get(0);
                    if (info != null) {
                        webViewHelper.loadUrl(rewriteUrl(info.url));
                    }
                }
                dismissLoading();
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils.showToast(msg);
                dismissLoading();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        // The bridge sees the key first, and a true result consumes it.
        if (webViewHelper.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewHelper != null) {
            webViewHelper.onDestroy();
        }
    }

    private String rewriteUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Only the literal "mode=production" is replaced. Server modes 1 and 3 map to qa, 2
            // maps to development, and any other mode leaves it unchanged. For example, mode 2
            // turns "a?mode=production" into "a?mode=development". URLs without that text, and
            // null or empty ones, pass through unchanged.
            int serverMode = UserSession.getInstance().getServerMode();
            return url.replace("mode=production",
                    (serverMode == 1 ? "mode=qa" :
                            (serverMode == 3 ? "mode=qa" :
                                    (serverMode == 2 ? "mode=development" : "mode=production"))));
        }
        return url;
    }

    private Animator showTitleBarAnimator() {
        // Moves the bar from 0 to -titleBarHeight over ANIMATION_DURATION, lifting it by its own
        // height; used when the bridge passes false.
        return AnimatorUtils.animateTranslationY(titleBar, ANIMATION_DURATION, 0f, -titleBarHeight);
    }

    private Animator hideTitleBarAnimator() {
        // Moves the bar from -titleBarHeight back to 0, restoring its place; used when the bridge
        // passes true.
        return AnimatorUtils.animateTranslationY(titleBar, ANIMATION_DURATION, -titleBarHeight, 0);
    }

    public void enterLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Uses the same full-screen rule as PointPicDisplayActivity: the window flag before
        // JELLY_BEAN, otherwise UiUtils.enterFullScreen only when getMiuiVersion() returns 16 or
        // more. The bridge is told false here and true in exitLandscape.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            int version = UiUtils.getMiuiVersion();
            if (version >= 16) {
                UiUtils.enterFullScreen(this);
            }
        }
        landscape = true;
        webViewHelper.setPlayBackDirection(false);
    }

    public void exitLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The fullscreen flag is cleared on each exit. The translucent flags and exitFullScreen
        // are handled only when the version is 16 or more, and clearing those flags also needs
        // KITKAT.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int miuiVersion = UiUtils.getMiuiVersion();
        if (miuiVersion >= 16) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            UiUtils.exitFullScreen(this);
        }
        landscape = false;
        webViewHelper.setPlayBackDirection(true);
    }

    @Override
    protected void onRestart() {
        // As in the other instrumented overrides, the NBS begin call precedes the base call and
        // the end call follows it.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
