/*
 * Full-screen pad live-room screen that reads a RoomInfo from its launch intent and builds a
 * PadRoomPresenter on the root view. It forwards lifecycle calls, activity results and finish to
 * that presenter. It keeps immersive system UI by re-applying flags whenever visibility changes.
 * It also opens a keyboard-tracking popup whose open and close events shift the presenter's
 * OnlineWindowFragment and record the keyboard height in AppSession. When the intent carries no
 * RoomInfo the activity finishes at once without a presenter, which is why most callbacks check
 * presenter for null. Performance-tracing hooks wrap the lifecycle methods.
 */
package com.kk.room.openlive.room.pad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.kk.opencommon.base.BaseActivity;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.widget.KeyboardPopLayout;
import com.kk.opencommon.widget.KeyboardPopupWindow;
import com.kk.room.openlive.room.PadRoomPresenter;
import com.kk.room.openlive.room.RoomView;
import com.kk.room.openlive.room.ui.OnlineWindowFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import res.R;
import util.AppSession;
import util.Logger;

/**
 * pad直播间
 */
@NBSInstrumented
public class LiveRoomPadActivity extends BaseActivity implements RoomView {


    private int roomId;
    private PadRoomPresenter presenter;
    private String roomName;
    private KeyboardPopupWindow keyboardPopLayout;
    /**
     * True from a keyboard-open event until the next close event; reported through
     * isKeyboardShowing.
     */
    private boolean keyboardShowing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Logger.d("LiveRoomPadActivity", "onCreate");
        setContentView(R.layout.kk_live_room_pad_activity);
        this.setupSystemUi();

        // start() stores the room under this same key.
        RoomInfo roomInfo = (RoomInfo) getIntent().getSerializableExtra("key_room_info");
        if (roomInfo == null) {
            finish();
            // The tracing end hook still runs before the early return, so the create trace is
            // closed on this path too.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        roomId = roomInfo.roomId;
        presenter = new PadRoomPresenter(this, findViewById(R.id.root), roomInfo);
        setupKeyboardListener();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    protected void setupSystemUi() {
        // API 12 to 18 get fullscreen, hidden navigation and low profile; API 19 and up use sticky
        // immersive mode; API 11 and below set no flags here.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        // Re-applies the flags on every visibility change so the bars go back to hidden after the
        // system shows them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = Build.VERSION.SDK_INT >= 19
                        ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

    @Override
    public void showMessage(String message) {

    }

    public static void start(Context context, RoomInfo roomInfo) {
        Intent intent = new Intent(context, LiveRoomPadActivity.class);
        intent.putExtra("key_room_info", roomInfo);
        context.startActivity(intent);
    }

    private void setupKeyboardListener() {
        final View rootView = findViewById(R.id.root);
        // The popup and its listener are created only once; a repeat call only posts another show.
        if (keyboardPopLayout == null) {
            keyboardPopLayout = new KeyboardPopupWindow(this);
            keyboardPopLayout.getLayout().setListener(new KeyboardPopLayout.OnKeyboardChangeListener() {
                @Override
                public void onKeyboardChanged(boolean isOpen, int keyboardHeight) {
                    if (isOpen) {
                        keyboardShowing = true;
                        Logger.d("dev", "显示键盘 height => " + keyboardHeight);
                        ((OnlineWindowFragment) presenter.getUi()).adjustForKeyboard(true, keyboardHeight);  //上移
                        AppSession.getInstance().setKeyboardHeight(keyboardHeight);
                    } else {
                        // A close event with no open before it is ignored, so the fragment is
                        // reset once per open.
                        if (!keyboardShowing) return;
                        keyboardShowing = false;
                        ((OnlineWindowFragment) presenter.getUi()).adjustForKeyboard(false, 0);  //复位
                        Logger.d("dev", "隐藏键盘");

                    }
                }
            });
        }
        //延迟显示
        rootView.postDelayed(() -> showKeyboardAt(rootView), 200);
    }

    /**
     * Runs 200 ms after setupKeyboardListener; the popup is shown only if the activity is not
     * finishing or destroyed by then.
     */
    private void showKeyboardAt(View root) {
        if (!isFinishing() && !isDestroyed()) {
            keyboardPopLayout.show(root);
        }
    }

    @Override
    public boolean isKeyboardShowing() {
        Logger.d("dev", "isKeyboardShow = " + keyboardShowing);
        return keyboardShowing;
    }

    @Override
    public void onBackPressed() {
        // An open overlay is closed first and consumes the press.
        if (super.dismissTopOverlay()) {
            return;
        }
        //pad屏蔽直接按返回
        if (presenter != null && presenter.isInClass()) {
            // While the presenter reports being in class, back does nothing.
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: //上
                presenter.setAudioMuted(true);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: //下
                presenter.setAudioMuted(false);
                break;
        }
        // The key is still passed on, so default handling runs after the presenter call.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("LiveRoomPadActivity", "onNewIntent");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The presenter is logged out whenever the activity finishes, including through back.
        if (presenter != null) {
            presenter.logout();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("LiveRoomPadActivity", "onDestroy");
        // The presenter is torn down and the popup dismissed before the base class destroys the
        // activity.
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (keyboardPopLayout != null) {
            keyboardPopLayout.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Public field used by the tracing instrumentation.
     */
    public NBSTraceUnit traceUnit;
}
