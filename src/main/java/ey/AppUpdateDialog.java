/*
 * Shows an update prompt for an UpdateInfo, downloads the APK, and opens the system installer.
 * showUpdate fills the views, sets whether the dialog can be dismissed, and wires the buttons; an
 * update tap or autoDownload calls startDownload, which hands a task to FileDownloader. On success
 * the flow goes onDownloaded, then installIfAllowed (on the activity's UI thread), then
 * installApk. The userCancelled flag is shared between the cancel paths and the download callback,
 * so a dismissed dialog never leads to an install.
 */
package ey;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.common.AppConfig;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.back.UpdateInfo;
import com.kk.common.permission.PermissionCallback;
import com.kk.common.permission.PermissionHelper;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;

import java.io.File;
import java.util.List;

import app.web.FileDownloader;

public class AppUpdateDialog extends BaseDialog {

    public static final String TAG = "UpdateDialog";

    private TextView titleView;
    private TextView contentView;
    private TextView updateButton;
    private View closeView;
    private UpdateInfo updateInfo;
    private ProgressBar progressBar;
    private View progressLayout;
    /**
     * Set by every cancel path, including the cancel listener; once true, a later download success
     * is ignored.
     */
    private boolean userCancelled;
    /**
     * Fixed at construction; when true, showUpdate starts the download at once instead of waiting
     * for the update button.
     */
    private boolean autoDownload;


    public AppUpdateDialog(@NonNull Context context, boolean autoDownload) {
        super(context);
        this.autoDownload = autoDownload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        updateButton = findViewById(R.id.tv_update);
        closeView = findViewById(R.id.im_close);
        progressBar = findViewById(R.id.progress);
        progressLayout = findViewById(R.id.progress_layout);
        // showUpdate replaces this listener with onCancelClick. Both end in cancel(), so either
        // one triggers the cancel listener.
        closeView.setOnClickListener(this::onCloseClick);
        // Back and outside taps cancel too: a download still running then installs nothing.
        setOnCancelListener(dialog -> userCancelled = true);
    }

    private void onCloseClick(View view) {
        cancel();
    }

    /**
     * A null info is ignored. The dialog is then never shown, and updateInfo keeps its previous
     * value.
     */
    public void showUpdate(UpdateInfo info) {
        if (null == info) {
            return;
        }
        updateInfo = info;
        // Dialog.onCreate runs on the first show(), and the view fields are assigned there. So
        // show() must come before the setText calls below, or they hit null views.
        show();
        titleView.setText(info.title);
        contentView.setText(info.content);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A forced update removes every way to dismiss the dialog: no close button, no back key,
        // no outside tap. Only the download and install path remains.
        if (info.forceUpdate) {
            closeView.setVisibility(View.GONE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            closeView.setVisibility(View.VISIBLE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
        closeView.setOnClickListener(this::onCancelClick);
        updateButton.setOnClickListener(this::onUpdateClick);
        if (autoDownload) {
            startDownload();
        }
    }

    private void onCancelClick(View v) {
        userCancelled = true;
        cancel();
    }

    private void onUpdateClick(View v) {
        startDownload();
    }

    private void startDownload() {
        // With no network this returns before the update button is hidden, so the user can tap it
        // again later.
        if (!ToastUtils.isNetworkConnected()) {
            ToastUtils.showToast(R.string.kk_net_broken);
            return;
        }
        FileDownloader.DownloadTask task = new FileDownloader.DownloadTask();
        task.downloadUrl = updateInfo.downloadUrl;
        task.fileDir = AppConfig.updateDir;
        // The saved name is the version name plus ".apk"; for example, versionName "2.3.1" gives
        // "2.3.1.apk" in AppConfig.updateDir.
        task.fileName = updateInfo.versionName + ".apk";
        task.listener = new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                // If the user dismissed the dialog while the download ran, the finished file is
                // left unused.
                if (userCancelled) {
                    return;
                }
                onDownloaded(file);
            }

            @Override
            public void onProgress(int progress) {
                AppLog.debug(TAG, "onDownloading => " + progress);
                // The callback does not touch the ProgressBar directly; the update is posted
                // through the handler.
                handler.post(() -> updateProgress(progress));
            }

            private void updateProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onFailed() {
                ToastUtils.showToast(R.string.kk_upgrade_load_failed);
                // Cancelling here also sets userCancelled through the cancel listener.
                AppUpdateDialog.this.cancel();
            }
        };
        FileDownloader.getInstance().download(task);
        // The update button is hidden once the task is handed off, so it cannot start a second
        // download; the progress area replaces it.
        updateButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void onDownloaded(File file) {
        if (file != null && file.exists()) {
            // The context must be an Activity, or this cast throws. A finishing or destroyed
            // activity gets no install attempt.
            Activity activity = (Activity) context;
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            activity.runOnUiThread(() -> installIfAllowed(activity, file));
        } else {
            AppLog.warn(TAG, "apk file not exist");
        }
    }

    private void installIfAllowed(Activity activity, File file) {
        // A non-forced update closes the dialog before installing. A forced one stays on screen,
        // so the app cannot be used while the installer is pending or refused.
        if (isShowing() && !updateInfo.forceUpdate) {
            cancel();
        }
        //Android 8.0 起安装未知来源应用需要授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                installApk(activity, file);
            } else {
                PermissionHelper.with(activity).options(true, false)
                        .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        .request(new PermissionCallback() {
                            @Override
                            public void onGranted(List<String> grantedList, boolean isAll) {
                                // The install runs only when every requested permission was
                                // granted.
                                if (isAll) {
                                    installApk(activity, file);
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedList) {
                                // On denial nothing else happens; with a forced update the dialog
                                // stays up and cannot be dismissed.
                                AppLog.debug(TAG, "requestAndInstallApk noPermission denied = " + deniedList);
                            }
                        });
            }
        } else {
            installApk(activity, file);
        }
    }


    /**
     * This method is static and takes any Context, so it does not depend on the dialog still being
     * shown. It checks again that the file exists.
     */
    private static void installApk(Context context, File file) {
        if (file != null && file.exists()) {
            AppLog.debug(TAG, "install apk =======");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work from a context that is not an activity. The URI
            // grant flags let the installer open the file URI returned by getFileUri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(ToastUtils.getFileUri(context, file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(intent);
        } else {
            AppLog.warn(TAG, "apk file not exist");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_update_dialog;
    }
}
