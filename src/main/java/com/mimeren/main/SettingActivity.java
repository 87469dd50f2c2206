/*
 * Builds the settings screen: initViews wires each row to a handler that opens another screen,
 * asks to log out, clears the cache, or flips one of two switches whose state lives in UserSession
 * or AppSession. Logout goes from a confirm dialog to performLogout and then requestLogout. Cache
 * clearing moves from the UI thread to BackgroundExecutor and back through runOnUiThread, so the
 * size label is only changed on the UI thread. The lifecycle overrides wrap each super call with
 * NBS instrumentation calls.
 */
package com.mimeren.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import util.AppSession;
import app.prefs.BackgroundExecutor;

/**
 * 设置
 */
@NBSInstrumented
public class SettingActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that layout inflation and initViews both fall
        // inside the trace, which activityCreateEndIns closes as the last step.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_setting_activity);
        setTitle(R.string.kk_setting);
        hideBottomLine();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Not read or written by any code in this class.
     */
    public NBSTraceUnit _nbs_trace;

    private void initViews() {
        findViewById(R.id.tv_login_out).setOnClickListener(this::showLogoutConfirm);
        findViewById(R.id.linear_about).setOnClickListener(this::openAbout);
        findViewById(R.id.linear_safe).setOnClickListener(this::openAccountSafe);
       findViewById(R.id.linear_advice).setOnClickListener(this::openAdvice);
        View notifySetting= findViewById(R.id.notify_setting);
        notifySetting.setOnClickListener(this::openNotifySetting);
        // Teachers never see the notification settings row; GONE also removes the space it would
        // take in the layout.
        if(UserSession.getInstance().isTeacher()){
            notifySetting.setVisibility(View.GONE);
        }
        SwitchButton playIn4gSwitch = (SwitchButton) findViewById(R.id.im_switch);
        // The saved value is applied before the listener is attached, so restoring it does not
        // call onPlayIn4gChanged and write the same value back.
        playIn4gSwitch.setChecked(UserSession.getInstance().isPlayIn4gAllowed());
        playIn4gSwitch.setOnCheckedChangeListener(SettingActivity::onPlayIn4gChanged);
        TextView cacheSize = (TextView) findViewById(R.id.tv_size);
        cacheSize.setText(ToastUtils.getCacheSizeText());
        // The label is captured in the lambda so that the later UI-thread step refreshes this same
        // TextView.
        findViewById(R.id.linear_cache).setOnClickListener(v -> confirmClearCache(cacheSize, v));

        SwitchButton switchButton = (SwitchButton) findViewById(R.id.im_eye_mode);
        switchButton.setChecked(AppSession.getInstance().isEyeMode());
        switchButton.setOnCheckedChangeListener(SettingActivity::onEyeModeChanged);
        findViewById(R.id.linear_feedback).setOnClickListener(this::onFeedbackClick);
        findViewById(R.id.linear_privacy).setOnClickListener(this::onPrivacyClick);
    }

    private void showLogoutConfirm(View view) {
        // Only the positive button, labelled kk_sure, has a handler (performLogout); the cancel
        // button is given null.
        ToastUtils.showConfirmDialog(this, getString(R.string.kk_logout_confirm), null, ToastUtils.getStringRes(R.string.kk_sure)
                , this::performLogout, ToastUtils.getStringRes(R.string.kk_cancel), null, true, true);
        // The event is tracked when the dialog opens, so it also counts logouts the user then
        // cancels.
        Analytics.trackEvent("setting_logout");
    }

    //退出
    private void performLogout(View view) {
        requestLogout();
    }


    private void openAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
        Analytics.trackEvent("setting_about");
    }

    private void openAccountSafe(View view) {
        Analytics.trackEvent("setting_accontsecurity");
        ToastUtils.startActivity(this, AccountSafeActivity.class);
    }

    private void openAdvice(View view) {
        ToastUtils.startActivity(this, AdviceActivity.class);
    }
    private void openNotifySetting(View view) {
        ToastUtils.startActivity(this, NotifySettingActivity.class);
    }
    private static void onPlayIn4gChanged(CompoundButton buttonView, boolean isChecked) {
        boolean oldChecked = UserSession.getInstance().isPlayIn4gAllowed();
        // Only a real change reaches setCanPlayIn4g; a call with the value already stored returns
        // here.
        if (isChecked == oldChecked) {
            return;
        }
        UserSession.getInstance().setCanPlayIn4g(isChecked);
    }

    //清理缓存
    private void confirmClearCache(TextView cacheSize, View v) {
        // The tip appears at once, because the clearing itself runs later on another thread.
        ToastUtils.showToast(ToastUtils.getStringRes(R.string.kk_clear_cache_tip));
        // clearAppCache runs on BackgroundExecutor rather than on the UI thread.
        BackgroundExecutor.getInstance().execute(() -> clearCache(cacheSize));
    }

    private void clearCache(TextView cacheSize) {
        ToastUtils.clearAppCache();
        // Views may only be changed on the UI thread, so the result is posted back instead of
        // being applied on the executor thread.
        runOnUiThread(() -> onCacheCleared(cacheSize));
    }

    private static void onCacheCleared(TextView cacheSize) {
        ToastUtils.showToast(ToastUtils.getStringRes(R.string.kk_clear_success));
        // The size is read again after clearing, so the label shows what is left.
        cacheSize.setText(ToastUtils.getCacheSizeText());
    }

    private static void onEyeModeChanged(CompoundButton buttonView, boolean isChecked) {
        boolean oldChecked = AppSession.getInstance().isEyeMode();
        // Same guard as onPlayIn4gChanged: only a real change is written to AppSession.
        if (isChecked == oldChecked) {
            return;
        }
        AppSession.getInstance().setEyeMode(isChecked);
    }

    //意见反馈
    private void onFeedbackClick(View v) {
        // The number 3 is passed unchanged to H5Activity.startWithType; this class gives it no
        // other meaning.
        H5Activity.startWithType(this, 3);

    }

    //隐私声明
    private void onPrivacyClick(View v) {
        H5Activity.startWithUrlAndTitle(this,getString(R.string.kk_privacy_statement),"file:///android_asset/privacy.html");


    }

    /**
     * Logout always ends at the login screen. Success and error both call exitToLogin, so a failed
     * server logout never keeps the user signed in.
     */
    private void requestLogout() {

        ApiClient.init().logout(new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object data) {
                ToastUtils.exitToLogin(SettingActivity.this);
            }

            @Override
            public void onError(String errorCode, String message) {
                ToastUtils.exitToLogin(SettingActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are reported before default handling, and the result of super is returned
        // unchanged, so key behaviour stays that of BaseTitleActivity.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The begin and end calls bracket super.onRestart; onResume follows the same pattern.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // onStart and onStop report to NBSApplicationStateMonitor before calling super.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
