/*
 * A screen with one button that opens a local file through the QbSdk file reader. onCreate starts
 * QbSdk.initX5Environment with the activity as its init callback and reads the path passed to
 * start. The button hands that path to openWithX5Reader, which builds the reader options and calls
 * QbSdk.openFileReader with the activity as the result callback. The init and result callbacks
 * only log what they receive.
 */
package com.mimeren.main.coursefile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.kk.common.base.BaseActivity;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class TestFileActivity extends BaseActivity implements QbSdk.PreInitCallback, ValueCallback<String> {

    /**
     * Key used by start and onCreate for the file path.
     */
    private static final String EXTRA_FILE_PATH = "key_file_path";
    public NBSTraceUnit traceUnit;
    public String localPath = null;
    private ListView listView = null;
    private ArrayList<String> filePaths = new ArrayList<>();
    private CourseFileAdapter adapter = null;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_file);
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Initialisation reports back through onCoreInitFinished and onViewInitFinished; the
        // button handler does not wait for either.
        QbSdk.initX5Environment(this, this);
        // Null when start was given null; the value is handed to the reader unchanged.
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        findViewById(R.id.test_bt).setOnClickListener(this::onTestButtonClick);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    private void onTestButtonClick(View v) {
        openWithX5Reader(this, filePath);
    }

    @Override
    public void onCoreInitFinished() {
        Log.d("test", "onCoreInitFinished");
    }

    @Override
    public void onViewInitFinished(boolean isAvailable) {
        Log.d("test" , "onViewInitFinished,isX5Core =" + isAvailable);
    }

    /**
     * Receives the value openFileReader reports, since this activity is passed as its callback.
     */
    @Override
    public void onReceiveValue(String value) {
        Log.d("test" , "onReceiveValue,val =" + value);
    }

    private void checkFilesInDir(String fileDirPath) {
        File dir = new File(fileDirPath);
        File[] files = dir.listFiles();
        for(int i = 0; i < files.length; i++) {
            String filePath = files[i].getPath();
            checkFileSupported(filePath);
        }
    }

    private void checkFileSupported(String filePath) {
        ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean isSupport) {
                if(isSupport) {
                    filePaths.add(filePath);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.d("test", "unsupported file:" + filePath);
                }
            }
        };

        QbSdk.canOpenFile(this, filePath, callback);
    }

    /**
     * Reader options: "local" set to "true", and "menuData" holding a JSON object with the app's
     * package name, serialised through the NBS JSON wrapper.
     */
    public void openWithX5Reader(Context context, String filePath) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("local", "true");
        JSONObject object = new JSONObject();
        try {
            object.put("pkgName", context.getApplicationContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("menuData", NBSJSONObjectInstrumentation.toString(object));

        QbSdk.getMiniQBVersion(context);

        QbSdk.openFileReader(context, filePath, params, this);
    }

    /**
     * The path is stored as given, null included, and read back in onCreate.
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, TestFileActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        context.startActivity(intent);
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
