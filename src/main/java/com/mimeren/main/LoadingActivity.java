/*
 * Splash screen that decides whether the app may start and where it goes next. onCreate first
 * drops a duplicate launch, then checkPermissions shows a privacy dialog or goes straight to
 * requestPermissions. Once permissions are granted, the SDK is initialised and navigateAfterDelay
 * posts a delayed jump to the login or main screen on splashHandler. If permissions are refused, a
 * dialog offers to open the app settings. onDestroy clears the handler so a posted jump cannot
 * fire after the activity is gone.
 */
package com.mimeren.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.kk.common.AppLog;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.permission.Permission;
import com.kk.common.permission.PermissionCallback;
import com.kk.common.permission.PermissionHelper;
import com.kk.common.permission.PermissionSettings;
import com.mimeren.App;
import com.mimeren.MainActivity;
import com.mimeren.R;
import com.mimeren.account.LoginActivity;
import com.mimeren.account.LoginHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import ey.PermissionDeniedDialog;
import ey.PrivacyDialog;

@NBSInstrumented
public class LoadingActivity extends BaseActivity {

    public final static String TAG = "LoadingActivity";
    /**
     * Delay in milliseconds before either navigation target is started; passed to postDelayed, so
     * 1000 means about one second of splash after permissions succeed.
     */
    public static final int SPLASH_DELAY = 1000;
    public NBSTraceUnit traceUnit;

    /**
     * Created while the activity is constructed on the main thread, so posted navigation runs
     * there; it is the only holder of pending navigation, which lets onDestroy cancel it.
     */
    private Handler splashHandler = new Handler();
    /**
     * Set once in onCreate from the launching intent; when true the brought-to-front check is
     * skipped and navigation always goes to login.
     */
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing calls wrap each lifecycle method: a begin call before super and an end call
        // after it, on every return path.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // A launch that carries login parameters is always handled here, even if the task was only
        // brought to front.
        fromLogin = LoginHelper.hasLoginParams(getIntent());
        if(!fromLogin) {
            AppLog.warn(TAG, "getFlags:" + getIntent().getFlags());
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was resumed rather than
            // started fresh, so this second splash closes at once instead of repeating the
            // permission flow.
            if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                AppLog.warn(TAG, "started again and close");
                finish();
                // The early return would skip the end-of-create tracing call further down, so it
                // is repeated here.
                NBSAppInstrumentation.activityCreateEndIns();
                return;
            }
        }
        setContentView(R.layout.kk_activity_loading);
        // onCreate already runs on the UI thread, so runOnUiThread executes the check immediately
        // rather than queuing it.
        runOnUiThread(this::checkPermissions);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void checkPermissions() {
        // Both checks must pass; the result is combined with the privacy flag below to choose
        // between the dialog and a direct request.
        boolean hasLocationPermissions = PermissionHelper.hasPermission(this, Permission.PermissionGroup.PHONE)
                && PermissionHelper.hasPermission(this, new String[]{});
        // The privacy dialog is shown when agreement is still pending or the permission check
        // fails; agreeing leads to the same requestPermissions call as the else branch.
        if (UserSession.getInstance().needsPrivacyAgreement() || !hasLocationPermissions) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.show();
            privacyDialog.setAgreeListener(this::onPrivacyAgree);
        } else {
            requestPermissions();
        }
    }

    private void onPrivacyAgree(View v) {
        requestPermissions();
    }

    private void requestPermissions() {
        // The callback is the only place the flow continues after the request, either towards
        // navigation or towards a settings dialog.
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted(List<String> result, boolean hasPermission) {
                AppLog.verbose(TAG, "hasPermission:" + hasPermission + "," + result);
                // Only a full grant records agreement and initialises the SDK; initSdk therefore
                // never runs before permissions are confirmed.
                if (hasPermission) {
                    UserSession.getInstance().setPermissionAgreed(true);
                    App.initSdk();
                    navigateAfterDelay();
                } else {
                    // Posted to the UI thread because the callback thread is not guaranteed by
                    // this code; the dialog's confirm opens app settings instead of retrying the
                    // request.
                    runOnUiThread(this::showRequiredDialog);
                }
            }

            private void showRequiredDialog() {
                PermissionDeniedDialog permissionDeniedDialog = new PermissionDeniedDialog(LoadingActivity.this);
                permissionDeniedDialog.setAgreeListener(this::onRequiredDialogConfirm);
                permissionDeniedDialog.show();
            }

            private void onRequiredDialogConfirm(View v) {
                PermissionSettings.openSettings(LoadingActivity.this, false);
            }

            @Override
            public void onDenied(List<String> result) {
                AppLog.verbose(TAG, "noPermission:" + result);
                // A null or empty list produces no dialog, leaving the splash on screen with
                // nothing further scheduled.
                if(result == null || result.size() == 0) {
                    //没有未授权的权限
                    return;
                }
                runOnUiThread(this::showDeniedDialog);
            }

            private void showDeniedDialog() {
                PermissionDeniedDialog permissionDeniedDialog = new PermissionDeniedDialog(LoadingActivity.this);
                permissionDeniedDialog.setAgreeListener(this::onDeniedDialogConfirm);
                permissionDeniedDialog.show();
            }

            private void onDeniedDialogConfirm(View v) {
                PermissionSettings.openSettings(LoadingActivity.this, false);
            }
        };
        // Requests the PHONE group plus READ_PHONE_STATE explicitly; the outcome arrives in
        // callback as onGranted or onDenied.
        PermissionHelper.with(this)
                .options(false, true)
                .permission(Permission.PermissionGroup.PHONE)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .request(callback);
    }

    private void navigateAfterDelay() {
        // Login wins if any condition holds: for example a stored token with userId 0, or an empty
        // token with userId 42, both go to login; only a non-empty token with a positive id
        // reaches main.
        if (fromLogin
                || TextUtils.isEmpty(UserSession.getInstance().getLoginToken())
                || UserSession.getInstance().getUserId() <= 0) {
            splashHandler.postDelayed(this::goToLogin, SPLASH_DELAY);
        } else {
            splashHandler.postDelayed(this::goToMain, SPLASH_DELAY);
        }
    }

    private void goToMain() {
        startMainActivity();
    }

    private void goToLogin() {
        startLoginActivity();
    }

    private void startLoginActivity() {
        startActivityWithData(LoginActivity.class);
        // finish removes the splash from the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    private void startMainActivity() {
        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, which cancels a navigation still waiting
        // out SPLASH_DELAY.
        splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The remaining overrides only report the event to tracing and then defer to the
        // superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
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
