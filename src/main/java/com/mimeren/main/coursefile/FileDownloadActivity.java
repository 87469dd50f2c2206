/*
 * Shows one course file's icon, name, size and a tip when it can't be previewed, then downloads it
 * with okdownload when the user taps download and hands the finished file to a display screen.
 * onCreate reads the CourseFile from the intent and builds a DownloadTask that writes to
 * AppConfig.courseDir under a digest-based .tmp name. onDownloadClick enqueues that task with
 * downloadListener; tapping the progress view, losing the network mid-download, or destroying the
 * activity cancels it. The listener's taskStart and taskEnd maintain the downloading flag that
 * onEvent reads, and on completion taskEnd renames the file, opens FileDisplayActivity or
 * FileCantDisplayActivity, and finishes.
 */
package com.mimeren.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.AppConfig;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseFile;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.mimeren.R;
import com.mimeren.widget.FileProgressView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.CustomEvent;
import app.event.EventPoster;

import app.prefs.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Instrumented by the NBS agent; the lifecycle overrides at the bottom only wrap their super calls
 * with its timing hooks.
 */
@NBSInstrumented
public class FileDownloadActivity extends BaseTitleActivity {

    public static final String TAG = "FilePreviewActivity";
    /**
     * Intent extra key under which start puts the CourseFile and onCreate reads it back with
     * getSerializableExtra.
     */
    public static final String KEY_COURSE_FILE = "key_course_file";

    public NBSTraceUnit traceUnit;
    private FileProgressView progressView;
    private View downloadButton;
    /**
     * Set once in onCreate; without it onCreate returns before any view, listener or task is set
     * up, so later handlers can use it without a null check.
     */
    private CourseFile courseFile;
    /**
     * Null when the course file has no URL; every use of it checks for null first.
     */
    private DownloadTask downloadTask;
    /**
     * True between the listener's taskStart and taskEnd; onEvent reacts to network loss only while
     * it is set.
     */
    private boolean downloading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_file_preview_activity);

        Intent intent = getIntent();
        courseFile = (CourseFile) intent.getSerializableExtra(KEY_COURSE_FILE);
        // Without a CourseFile the screen stays blank: event registration and view setup are
        // skipped, but the NBS create trace is still closed.
        if(courseFile == null) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        EventPoster.register(this);
        initViews();

        if(!TextUtils.isEmpty(courseFile.fileUrl)) {
            // Naming by the URL's digest means opening the same file again targets the same temp
            // path; taskEnd later renames it with the real extension.
            String fileName = Md5Util.md5Lower16(courseFile.fileUrl) + ".tmp";
            // Progress callbacks come at most every 10 ms, and setPassIfAlreadyCompleted(true)
            // lets okdownload skip the transfer when that path already holds a completed download.
            downloadTask = new DownloadTask.Builder(courseFile.fileUrl, AppConfig.courseDir, fileName)
                    .setMinIntervalMillisCallbackProcess(10)
                    .setPassIfAlreadyCompleted(true)
                    .build();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Fills the header from courseFile and wires the two click handlers; onCreate calls it only
     * once courseFile is known to be non-null.
     */
    private void initViews() {
        ImageView fileTypeView = findViewById(R.id.im_file_type);
        int fileTypeId = R.drawable.kk_unknow;
        // Type codes 0 through 8 each pick their own icon; any other value keeps the unknown-file
        // icon set just above.
        switch (courseFile.getType()) {
            case 0:
                fileTypeId = R.drawable.kk_excel;
                break;
            case 1:
                fileTypeId = R.drawable.kk_word;
                break;
            case 2:
                fileTypeId = R.drawable.kk_ppt;
                break;
            case 3:
                fileTypeId = R.drawable.kk_txt;
                break;
            case 4:
                fileTypeId = R.drawable.kk_pdf;
                break;
            case 5:
                fileTypeId = R.drawable.kk_jpg;
                break;
            case 6:
                fileTypeId = R.drawable.kk_video;
                break;
            case 7:
                fileTypeId = R.drawable.kk_voice;
                break;
            case 8:
                fileTypeId = R.drawable.kk_zip;
                break;
        }
        fileTypeView.setImageResource(fileTypeId);
        ((TextView)findViewById(R.id.tv_file_name)).setText(courseFile.fileName);
        ((TextView)findViewById(R.id.tv_size)).setText(ToastUtils.formatFileSize(courseFile.fileSize));
        TextView previewTipView = findViewById(R.id.tv_file_preview_tip);
        // The tip appears only for files supportPreview() rejects; those files end in
        // FileCantDisplayActivity after download.
        if(courseFile.supportPreview()) {
            previewTipView.setVisibility(View.GONE);
        } else {
            previewTipView.setVisibility(View.VISIBLE);
        }
        downloadButton = findViewById(R.id.tv_download);
        downloadButton.setOnClickListener(this::onDownloadClick);
        progressView = findViewById(R.id.progress);
        progressView.setOnClickListener(this::onProgressClick);
    }

    /**
     * The views are switched before enqueue, which returns at once; the download then runs in the
     * background and reports through downloadListener.
     */
    private void onDownloadClick(View v) {
        downloadButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        if(downloadTask != null) {
            downloadTask.enqueue(downloadListener);
        }
    }

    private void onProgressClick(View v) {
        cancelDownloadTask();
    }

    /**
     * Shared by the progress-view tap and network loss in onEvent. A cancelled task ends with a
     * cause other than COMPLETED, so taskEnd only logs and clears downloading; restoring the
     * download button is done here.
     */
    private void cancelDownloadTask() {
        AppLog.debug(TAG, "cancelDownloadTask");
        if(downloadTask != null) {
            downloadTask.cancel();
        }
        progressView.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Asks okdownload's StatusUtil for the task's current status and logs whether it is COMPLETED.
     */
    private void checkDownloadStatus(DownloadTask task) {
        StatusUtil.Status status = StatusUtil.getStatus(task);
        if(status == StatusUtil.Status.COMPLETED) {
            AppLog.debug(TAG, "download completed");
            if(courseFile.supportPreview()) {

            }
        } else {
            AppLog.debug(TAG, "download not yet");
        }
    }

    @Subscribe
    public void onEvent(CustomEvent e) {
        if(e != null) {
            if(e.type == 4 && downloading) {
                if(!ToastUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.kk_network_weak);
                    cancelDownloadTask();
                }
            }
        }
    }

    /**
     * Only taskStart, infoReady, progress and taskEnd do work; the per-connection and per-block
     * callbacks are left empty.
     */
    private DownloadListener downloadListener = new DownloadListener4WithSpeed() {
        // Total byte count from infoReady, held as a double so the division in progress is
        // floating point; it stays 0 until infoReady runs, which makes progress skip updates.
        private double totalLength;

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            downloading = true;
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

        }

        @Override
        public void infoReady(@NonNull DownloadTask task
                , @NonNull BreakpointInfo info
                , boolean fromBreakpoint
                , @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            totalLength = info.getTotalLength();
            AppLog.debug(TAG, "infoReady totalLenth=" + totalLength
                    + ", totalOffset=" + info.getTotalOffset());
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
            if(totalLength != 0) {
                // A long divided by a double yields a fraction, e.g. 512 of 2048 bytes gives 0.25;
                // the view receives that 0 to 1 value, not a 0 to 100 number.
                float percent = (float) (currentOffset / totalLength);
                progressView.setProgress(percent);
                AppLog.debug(TAG, "progress currentOffset="
                        + currentOffset + ", totalLenth="+ totalLength + ", percent=" + percent);
            }
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
            AppLog.debug("dev", "taskEnd" );
            // Any other cause, such as a cancel from cancelDownloadTask or onDestroy, or an error,
            // only logs.
            if(cause.equals(EndCause.COMPLETED)) {
                AppLog.debug(TAG, "download completed");
                File file = task.getFile();
                // The .tmp file is renamed within its directory to the name from
                // getFileNameFromUrl; an existing file with that name is deleted first so the
                // rename does not collide with it.
                if(file.exists()) {
                    String fileName = getFileNameFromUrl(task.getUrl());
                    File newFile = new File(file.getParentFile(), fileName);
                    if(newFile.exists()) {
                        newFile.delete();
                    }
                    file.renameTo(newFile);
                    if(courseFile.supportPreview()) {
                        FileDisplayActivity.start(FileDownloadActivity.this
                                , newFile.getPath(), courseFile.fileName);
                    } else {
                        FileCantDisplayActivity.start(FileDownloadActivity.this
                                , courseFile, newFile.getPath());
                    }
                    // A disabled view dispatches no clicks, so a late tap cannot run
                    // cancelDownloadTask while the activity finishes.
                    progressView.setEnabled(false);
                    finish();
                }
            } else {
                AppLog.debug(TAG, "download cancel");
            }
            // Reset whatever the cause, so onEvent stops watching the network after any end.
            downloading = false;
        }
    };

    /**
     * Sends an ACTION_SEND chooser for one fixed image path at the root of external storage,
     * passed as a file Uri under EXTRA_STREAM.
     */
    public void shareImage() {
        String savePath = Environment.getExternalStorageDirectory() +
                File.separator + "test.jpg";
        Uri uri = Uri.fromFile(new File(savePath));
        AppLog.verbose("share", "uri:" + uri);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, ToastUtils.getString(R.string.kk_share_to)));

    }

    /**
     * Works like shareImage but uses ACTION_SEND_MULTIPLE with three fixed paths passed as a
     * Parcelable Uri list.
     */
    public void shareMultipleImages() {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        String savePath = Environment.getExternalStorageDirectory() + File.separator;
        imageUris.add(Uri.fromFile(new File(savePath + "australia_1.jpg")));
        imageUris.add(Uri.fromFile(new File(savePath + "australia_2.jpg")));
        imageUris.add(Uri.fromFile(new File(savePath + "australia_3.jpg")));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");//设置分享内容的类型
        startActivity(Intent.createChooser(shareIntent, ToastUtils.getString(R.string.kk_share_to)));
    }

    /**
     * Final name for a downloaded file: the same Md5Util.md5Lower16 digest used for the .tmp name
     * in onCreate, a dot, and the extension ToastUtils.getFileExtension takes from the URL, so a
     * given URL always maps to one name.
     */
    public static String getFileNameFromUrl(String fileUrl) {
        String md5Name = Md5Util.md5Lower16(fileUrl);
        String fileExtension = ToastUtils.getFileExtension(fileUrl);
        return md5Name + "." + fileExtension;
    }

    /**
     * Does nothing for a null CourseFile; otherwise the extra goes under KEY_COURSE_FILE, where
     * onCreate reads it.
     */
    public static void start(Context context, CourseFile courseFile) {
        if(courseFile != null) {
            Intent intent = new Intent(context, FileDownloadActivity.class);
            intent.putExtra(FileDownloadActivity.KEY_COURSE_FILE, courseFile);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(downloadTask != null) {
            downloadTask.cancel();
        }
        EventPoster.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }
    //activity生命周期方法
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    //activity生命周期方法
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
