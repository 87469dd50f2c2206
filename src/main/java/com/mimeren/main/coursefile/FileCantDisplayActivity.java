/*
 * Shows a fallback page for a local course file that cannot be previewed. The page shows an icon
 * for the file type, the file name and the size on disk, with actions to share the file or open it
 * in another app. start refuses to launch without a path or a CourseFile. onCreate checks both
 * again and also requires the file to exist, returning before initViews otherwise. In that case
 * the layout stays unfilled and no share button appears. The file field is set only after these
 * checks and is used by both click handlers.
 */
package com.mimeren.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseFile;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.prefs.ShareUtils;

import ui.FileOpener;

import java.io.File;

/**
 * 文件打不开页面
 */
@NBSInstrumented
public class FileCantDisplayActivity extends BaseTitleActivity {

	public NBSTraceUnit _nbs_trace;

    /**
     * Log tag used for the missing-file warning.
     */
    private static final String TAG = "FileCantDisplayActivity";
    private static final String KEY_COURSE_FILE = "key_course_file";
    private static final String KEY_FILE_PATH = "key_file_path";

    /**
     * Read from the intent as a Serializable extra; its type and name drive the icon and title
     * text.
     */
    private CourseFile courseFile;
    /**
     * Stays null unless a non-empty path was passed.
     */
    private File file;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_file_cant_preview_activity);
        Intent intent = getIntent();
        String filePath = intent.getStringExtra(KEY_FILE_PATH);
        courseFile = (CourseFile) intent.getSerializableExtra(KEY_COURSE_FILE);
        // Every early return still calls activityCreateEndIns, so the trace started above is
        // closed on each exit path.
        if (courseFile == null) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // An empty or missing path leaves file null, which the next check treats the same as a
        // missing file.
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }
        // When the file is missing, the page keeps only its bare layout, with no share button and
        // no click listeners.
        if (file == null || !file.exists()) {
            AppLog.warn(TAG, "file not exist");
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        initViews();
		NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        // The share button exists only on this path, so onShareClick always has a non-null file.
        showRightImage(R.drawable.kk_share_icon);
        setRightImageClickListener(view -> onShareClick(view));

        ImageView imFileType = (ImageView) findViewById(R.id.im_file_type);
        //0为Excel 1为Word 2为PPT 3为TXT 4为PDF 5为图片 6为视频 7为语音 8为ZIP
        int fileType = R.drawable.kk_unknow;
        switch (courseFile.getType()) {
            case 0:
                fileType = R.drawable.kk_excel;
                break;
            case 1:
                fileType = R.drawable.kk_word;
                break;
            case 2:
                fileType = R.drawable.kk_ppt;
                break;
            case 3:
                fileType = R.drawable.kk_txt;
                break;
            case 4:
                fileType = R.drawable.kk_pdf;
                break;
            case 5:
                fileType = R.drawable.kk_jpg;
                break;
            case 6:
                fileType = R.drawable.kk_video;
                break;
            case 7:
                fileType = R.drawable.kk_voice;
                break;
            case 8:
                fileType = R.drawable.kk_zip;
                break;
        }
        imFileType.setImageResource(fileType);

        TextView tvFileName = (TextView) findViewById(R.id.tv_file_name);
        tvFileName.setText(courseFile.fileName);

        // The size comes from the file on disk, not from the CourseFile data, and is formatted by
        // ToastUtils.formatFileSize.
        long length = file.length();
        TextView tvSize = (TextView) findViewById(R.id.tv_size);
        tvSize.setText(ToastUtils.formatFileSize(length));

        // Hands the file to another installed app through FileOpener.
        findViewById(R.id.tv_other_open).setOnClickListener(v -> onOtherOpenClick(v));
    }

    private void onShareClick(View view) {
        // Shares the local copy by its path.
        ShareUtils.shareFile(this, file.getPath());
    }

    private void onOtherOpenClick(View view) {
        FileOpener.openWithOtherApp(this, file.getPath());
    }

    public static void start(Context context, CourseFile courseFile, String filePath) {
        // With no path or CourseFile, nothing is started and the caller gets no signal.
        if (TextUtils.isEmpty(filePath) || courseFile == null)
            return;
        Intent intent = new Intent(context, FileCantDisplayActivity.class);
        // The CourseFile travels as a Serializable extra and is read back with
        // getSerializableExtra in onCreate.
        intent.putExtra(KEY_COURSE_FILE, courseFile);
        intent.putExtra(KEY_FILE_PATH, filePath);
        context.startActivity(intent);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Reports the key code to the tracing agent before default key handling.
	    NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

	@Override 
	protected void onRestart() {	
		// Each lifecycle override calls the tracing agent around its super call; onStop only
		// reports the stop before calling super.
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
