/*
 * Shows the signed-in user's profile from UserSession and lets them replace their avatar. Tapping
 * the avatar opens an ImagePicker, and its first result's cut path goes into uploadAvatar.
 * uploadAvatar asks ApiClient for an upload token, uploadToOss sends the file with OssUploader,
 * and the returned URL (plus a resize query) is saved through updateAvatar. photoPicker and
 * progressDialog are shared across these callbacks: the picker needs activity results forwarded to
 * it, and the single dialog is shown at the start and cancelled on every end path. The lifecycle
 * overrides wrap the superclass calls with NBS tracing calls, begin before super and end after.
 */
package com.mimeren.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.opencommon.bean.OssBack;
import com.luck.picture.lib.entity.LocalMedia;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.EventPoster;
import app.prefs.ImageLoader;
import app.ui.ImagePicker;
import upload.OssUploader;

import java.io.File;
import java.util.List;

@NBSInstrumented
public class ProfileActivity extends BaseTitleActivity {
    public static final String TAG = "ProfileActivity";
    public NBSTraceUnit traceUnit;

    /**
     * Created anew on each avatar tap, so it stays null until the first tap; kept as a field so
     * onActivityResult can route results to it and its cache can be cleared after upload.
     */
    private ImagePicker photoPicker;
    /**
     * Built once on the first upload and reused by later uploads; its 0-100 range matches the
     * percent computed in onProgress.
     */
    private ProgressDialog progressDialog;
    private ImageView headerImage;
    private TextView nameView, accountView, schoolView, gradeView, roleView;
    private View gradeLayout, roleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_profile_activity);
        setTitle(R.string.kk_profile);
        nameView = (TextView) findViewById(R.id.tv_name);
        accountView = (TextView) findViewById(R.id.tv_account);
        schoolView = (TextView) findViewById(R.id.tv_school);
        gradeView = (TextView) findViewById(R.id.tv_grade);
        nameView.setText(UserSession.getInstance().getPersonName());
        accountView.setText(UserSession.getInstance().getLoginName());
        schoolView.setText(UserSession.getInstance().getSchoolName());
        // Section and class names are joined with no separator into one line.
        gradeView.setText(UserSession.getInstance().getSectionName() + UserSession.getInstance().getClassName());
        headerImage = (ImageView) findViewById(R.id.im_header);
        ImageLoader.loadImage(ProfileActivity.this, UserSession.getInstance().getPortrait(), 1, ToastUtils.dpToPx(100), headerImage);
        headerImage.setOnClickListener(v -> onAvatarClick(headerImage));
        roleView = (TextView) findViewById(R.id.tv_role);
        roleLayout = findViewById(R.id.linear_role);
        gradeLayout = findViewById(R.id.linear_grade);
        // Three display cases: isBsaas hides both grade and role rows; teachers hide grade and
        // show role only when teach info exists; everyone else keeps grade and hides role.
        if (UserSession.getInstance().isBsaas()) {
            gradeLayout.setVisibility(View.GONE);
            roleLayout.setVisibility(View.GONE);
        } else if (UserSession.getInstance().isTeacher()) {
            gradeLayout.setVisibility(View.GONE);
            String teachInfo = UserSession.getInstance().getTeachInfo();
            if (TextUtils.isEmpty(teachInfo)) {
                roleLayout.setVisibility(View.GONE);
            } else {
                roleLayout.setVisibility(View.VISIBLE);
                // The pipe is escaped because replaceAll takes a regex, so "A|B" becomes two
                // lines, "A" and "B".
                teachInfo = teachInfo.replaceAll("\\|", "\n");
                roleView.setText(teachInfo);
            }
        } else {
            roleLayout.setVisibility(View.GONE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onAvatarClick(View view) {
        Analytics.trackEvent("user_updateavtar");
        // Because each tap builds a new picker, only the latest one receives forwarded activity
        // results.
        photoPicker = new ImagePicker(this);
        photoPicker.setPickCallback(new ImagePicker.PickCallback() {
            @Override
            public void onStatus(int status) {

            }

            @Override
            public void onResult(List<LocalMedia> result) {
                // Only the first picked item is used; a null or empty list does nothing.
                if (result != null && result.size() > 0) {
                    LocalMedia photo = result.get(0);
                    // The cut (cropped) path is passed on; if it is empty, uploadAvatar returns
                    // without uploading.
                    uploadAvatar(photo.getCutPath()); //截图
                }
            }

            @Override
            public void onNoResult() {
            }
        });
        photoPicker.openPicker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker works through activity results, so without this forwarding onResult would
        // never fire.
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadAvatar(final String cameraPath) {
        // Empty paths and missing files end here quietly, before the dialog is shown, so nothing
        // is left on screen.
        if (TextUtils.isEmpty(cameraPath)) {
            return;
        }
        final File avatarFile = new File(cameraPath);
        if (!avatarFile.exists()) {
            AppLog.debug("qqq", "file not exist");
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            // Not cancelable by touch or back, so the dialog stays up until one of the success or
            // error paths calls dismissLoading.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.kk_uploading));
            progressDialog.setMax(100);
        }
        progressDialog.show();

        String fileName = avatarFile.getName();
        // The file name is sent to get the upload credentials; the upload itself starts only after
        // they arrive.
        ApiClient.init().getUploadToken(fileName, new RequestCallback<OssBack>() {
            @Override
            public void onSuccess(@NonNull OssBack ossBack) {
                uploadToOss(ossBack, avatarFile);
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
                dismissLoading();
            }
        });
    }

    @Override
    public void dismissLoading() {
        if (progressDialog != null) {
            // Null-checked because this also runs from onDestroy when no upload ever built the
            // dialog.
            progressDialog.cancel();
        }
    }

    private void uploadToOss(OssBack ossBack, File avatarFile) {
        OssUploader.upload(ossBack, avatarFile, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Progress may arrive off the UI thread, so the dialog update is posted to it.
                runOnUiThread(() -> {
                    if (progressDialog != null) {
                        // Float division keeps fractions: 512 of 2048 bytes gives 0.25 * 100 = 25,
                        // while integer division would give 0 until the upload finished.
                        int p = (int) ((currentSize / (float) totalSize) * 100);
                        progressDialog.setProgress(p);
                    }
                });
            }

            @Override
            public void onSuccess(String url) {
                AppLog.debug(TAG, "upload success => " + url);
                // An empty URL counts as an end of the flow: the dialog is dismissed and the
                // profile is left unchanged.
                if (TextUtils.isEmpty(url)) {
                    runOnUiThread(() -> dismissLoading());
                    return;
                }
                if (photoPicker != null) {
                    photoPicker.clearCache();
                }

                // The URL stored for the profile carries the storage service's image-processing
                // query, which asks for a fixed 100x100 resize. That matches the 100dp size used
                // when loading it.
                final String resizedUrl = url + "?" + "x-oss-process=image/resize,m_fixed,h_100,w_100";
                ApiClient.init().updateAvatar(resizedUrl, new RequestCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object success) {
                        AppLog.debug(TAG, "modifyPortrait success => " + resizedUrl);

                        // The session is updated first so that any screen reading the portrait
                        // after the posted event sees the new URL.
                        UserSession.getInstance().setPortrait(resizedUrl);
                        ImageLoader.loadImage(ProfileActivity.this, resizedUrl, 1, ToastUtils.dpToPx(100), headerImage);
                        dismissLoading();
                        EventPoster.postType(1);
                    }

                    @Override
                    public void onError(String code, String message) {
                        AppLog.warn(TAG, "modifyPortrait onError:" + message);
                        dismissLoading();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // Failure shows a toast and cancels the dialog on the UI thread; the old avatar
                // stays.
                runOnUiThread(() -> {
                    ToastUtils.showToast(R.string.kk_upload_fail);
                    dismissLoading();
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so a dialog still showing when the activity goes away is
        // cancelled rather than left attached to a destroyed window.
        dismissLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for tracing, then keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The begin and end tracing calls bracket super so the recorded span covers the superclass
        // restart work; onResume and onStart follow the same pattern.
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
        // The stop is reported before super, mirroring onStart, which reports before
        // super.onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
