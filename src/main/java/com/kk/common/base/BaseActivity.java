/*
 * Common base for the app's activities. On creation each one registers with the application's
 * activity list, logs lifecycle callbacks, and starts push services if the user has agreed to
 * permissions. On destroy it unregisters and closes what it owns. One loading dialog is created
 * lazily and reused by every show and dismiss call. A separate dialog field holds whichever
 * token-invalid or upgrade prompt is current, so showing one closes the other. The shared handler
 * carries delayed work for subclasses, and onDestroy drops anything still pending on it.
 */
package com.kk.common.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.kk.common.AppLog;
import com.kk.common.BaseApp;
import com.kk.common.R;
import com.kk.common.UserSession;
import com.kk.common.ToastUtils;
import com.kk.common.push.GeTuiIntentService;
import com.kk.common.push.GeTuiPushService;

import app.event.EventPoster;

public class BaseActivity extends AppCompatActivity {
    /**
     * Uses the runtime class's simple name, so each subclass logs under its own name.
     */
    protected final String tag = getClass().getSimpleName();
    protected com.kk.common.widget.LoadingDialog loadingDialog;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, which for an activity
     * is the main thread.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApp.getInstance().addActivity(this);
        AppLog.verbose(tag, ">>onCreate<<");
        // Without consent the push SDK is not touched here; initPush is static so it can be called
        // later with no activity instance.
        if (UserSession.getInstance().isPermissionAgreed()) {
            initPush();
        }
    }

    /**
     * Both calls use the application context, so the registration does not hold a reference to any
     * single activity.
     */
    public static void initPush() {
        PushManager.getInstance().initialize(BaseApp.getInstance(), GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(BaseApp.getInstance(), GeTuiIntentService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.verbose(tag, ">>onResume<<");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.verbose(tag, ">>onPause<<");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.verbose(tag, ">>onActivityResult:" + requestCode + "," + resultCode + " <<");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.verbose(tag, ">>onNewIntent<<");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.verbose(tag, ">>onDestroy<<");
        // Unregister first, then close both dialogs and clear the handler, so no dialog window or
        // posted callback outlives the activity.
        BaseApp.getInstance().removeActivity(this);
        dismissLoading();
        // dialog is the prompt field declared further down, shared by the token-invalid and
        // upgrade dialogs.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Forwards the current intent's data URI, if any, to the started activity. With no data it is
     * a plain start.
     */
    public void startActivityWithData(Class c) {
        Intent intent = new Intent(this, c);
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
    }

    // LoadingDialog
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new com.kk.common.widget.LoadingDialog(BaseActivity.this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
        // Cancel flags are applied on every call because the dialog instance is reused; this
        // resets anything a previous showLoadingCancelable left behind.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    public void showLoadingCancelable(String message, boolean cancelable, boolean cancelOnOutside) {
        if (loadingDialog == null) {
            loadingDialog = new com.kk.common.widget.LoadingDialog(BaseActivity.this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelOnOutside);
    }

    public void showDefaultLoading() {
        // Default loading can be cancelled with Back but not by touching outside the dialog.
        showLoadingCancelable(getString(R.string.kk_loading), true, false);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // cancel runs any cancel listener on the dialog before dismissing it. Calling this
            // when nothing is showing does nothing.
            loadingDialog.cancel();
        }
    }

    // Token 失效及升级提示弹框
    private Dialog dialog;

    public void showTokenInvalidDialog() {
        // Closing the current prompt first keeps prompts from stacking. The finishing or destroyed
        // check matters because adding a dialog window to a dead activity can throw a
        // BadTokenException.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AppLog.debug(tag, "showTokenInvalidDialog");
        // The confirm button logs out; the returned dialog is kept so later prompts and onDestroy
        // can close it.
        dialog = ToastUtils.showDialog(this,
                getString(R.string.kk_token_invalid), "",
                getString(R.string.kk_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTokenInvalidConfirm(v);
                    }
                }, null, null, false, false);
    }

    private void onTokenInvalidConfirm(View view) {
        ToastUtils.logout(this);
    }

    /**
     * Follows the same replace-then-check order as showTokenInvalidDialog. This prompt adds a
     * cancel button with no listener.
     */
    public void showApiUpgradeDialog(String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AppLog.debug(tag, "showApiUpgradeDialog");
        dialog = ToastUtils.showDialog(this,
                msg, "",
                getString(R.string.kk_upgrade), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpgradeConfirm(v);
                    }
                }, getString(R.string.kk_cancel), null, false, false);
    }

    /**
     * Posts event type 10 through EventPoster; what that triggers depends on its subscribers.
     */
    private static void onUpgradeConfirm(View view) {
        EventPoster.postType(10);
    }
}
