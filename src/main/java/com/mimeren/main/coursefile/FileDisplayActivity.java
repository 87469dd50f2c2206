/*
 * Previews a local file in SuperFileView2 using the X5 (QbSdk) engine, with a share button and the
 * file name as the title. onCreate builds the views at once when the X5 core is already
 * initialized. Otherwise it shows a loading message, starts X5 initialization and builds the views
 * from onViewInitFinished. initViews reads the path extra; a missing or nonexistent file swaps the
 * preview for a no-file view. Otherwise the file is displayed, and a display failure brings up a
 * dialog whose button finishes the activity. onDestroy releases the preview view only if initViews
 * created it.
 */
package com.mimeren.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.mimeren.R;
import com.mimeren.widget.SuperFileView2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tencent.smtt.sdk.QbSdk;

import app.prefs.ShareUtils;

import java.io.File;

/**
 * 文件预览界面
 */
@NBSInstrumented
public class FileDisplayActivity extends BaseTitleActivity {

	public NBSTraceUnit _nbs_trace;

	/**
	 * Extra keys written by start and read in initViews.
	 */
	private static final String KEY_FILE_PATH = "key_file_path";
	private static final String KEY_FILE_NAME = "key_file_name";

	private SuperFileView2 superFileView;
	private View noFileView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_display);

        // The X5 core must be ready before a file can be previewed
        if (QbSdk.isTbsCoreInited()) {
            initViews();
        } else {
            final String loading = ToastUtils.getString(R.string.kk_profile_init);
            showLoading(loading);
            QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    // Only logged; building the views waits for onViewInitFinished.
                    Log.i("xlg", "onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    // The views are built whatever the boolean reports; a display failure then
                    // comes through displayFile's callback.
                    Log.i("xlg", "onViewInitFinished => " + b);
                    dismissLoading();
                    initViews();
                }
            });
        }
		// In the async branch this runs right after initialization starts, before initViews.
		NBSAppInstrumentation.activityCreateEndIns();
	}

	public void initViews() {
		String filePath = getIntent().getStringExtra(KEY_FILE_PATH);
		// The share icon is shown even when the file is missing, but its click listener is set
		// only when the file exists.
		showRightImage(R.drawable.kk_share_icon);
		superFileView = (SuperFileView2) findViewById(R.id.superFileView);
		noFileView = findViewById(R.id.tv_no_file);
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				// displayFile reports success as a boolean; false leads to showInitFailedDialog.
				superFileView.displayFile(file, success -> showInitFailedDialog(success));
				setRightImageClickListener(view -> openFile(filePath, view));
				// The title is set only for an existing file; the no-file case keeps the default
				// title.
				setTitle(getIntent().getStringExtra(KEY_FILE_NAME));
			} else {
				showNoFile();
			}
		} else {
			showNoFile();
		}
	}

	private void showInitFailedDialog(boolean success) {
		// A successful display does nothing here; only failure shows the dialog.
		if (!success)
			ToastUtils.showConfirmDialog(
					this,
					ToastUtils.getString(R.string.kk_profile_init_failed),
					null,
					ToastUtils.getString(R.string.kk_i_know),
					view -> onInitFailedConfirm(view),
					null,
					null,
					false,
					false
			);
	}

	private void onInitFailedConfirm(View view) {
		// Closes the preview, since there is nothing to show after a failed display.
		finish();
	}

	private void openFile(String filePath, View view) {
		// Shares the file at filePath through ShareUtils.
		ShareUtils.shareFile(this, filePath);
	}

	private void showNoFile() {
		superFileView.setVisibility(View.GONE);
		noFileView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.verbose(tag, "FileDisplayActivity-->onDestroy");
		// superFileView is null if the activity is destroyed before initViews runs, for example
		// while X5 is still initializing.
		if (superFileView != null) {
			superFileView.release();
		}
	}

	/**
	 * fileStr becomes the title; unlike FileCantDisplayActivity.start, no argument is checked
	 * here.
	 */
	public static void start(Context context, String filePath, String fileStr) {
		Intent intent = new Intent(context, FileDisplayActivity.class);
		intent.putExtra(KEY_FILE_PATH, filePath);
		intent.putExtra(KEY_FILE_NAME, fileStr);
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
