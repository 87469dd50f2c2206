/*
 * Lists course files handed over through an intent extra, with a search entry that opens
 * FileSearchActivity on the same list. start packs the list under EXTRA_FILES. onCreate reads it
 * back and shows either the list or an empty view with a no-file message. Lifecycle overrides add
 * NBS instrumentation hooks around the super calls.
 */
package com.mimeren.main.homework.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseResourceBean;
import com.mimeren.R;
import com.mimeren.main.coursefile.FileSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class MyCourseFileActivity extends BaseTitleActivity {
    /**
     * Key shared by start and onCreate, so both sides must use this constant.
     */
    public static final String EXTRA_FILES = "files";
    private RecyclerView recyclerView;
    protected CourseResourceAdapter adapter;
    protected View noCourseView;
    public NBSTraceUnit nbsTraceUnit;
    /**
     * The empty initial list is replaced in onCreate by whatever the intent carries, which may be
     * null. onSearchClick passes that value on unchanged.
     */
    private ArrayList<CourseResourceBean> courseFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_my_homework_file);
        setContentView(R.layout.kk_my_course_file_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noCourseView = findViewById(R.id.linear_no_course);
        adapter = new CourseResourceAdapter(this);
        // Here the last item is always shown, unlike on the detail screen, where it depends on
        // reference answers.
        adapter.setLastItemVisible(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        TextView noDataText = (TextView) findViewById(R.id.tv_no_data);
        // The shared empty-view layout gets a file-specific message.
        noDataText.setText(getString(R.string.kk_no_file));
        findViewById(R.id.search_layout).setOnClickListener(this::onSearchClick);

        courseFiles = getIntent().getParcelableArrayListExtra(EXTRA_FILES);
        // A missing extra and an empty list both show the empty view; only a non-empty list
        // reaches the adapter.
        if (courseFiles == null || courseFiles.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noCourseView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noCourseView.setVisibility(View.GONE);
            adapter.setData(courseFiles);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onSearchClick(View view) {
        FileSearchActivity.start(this, courseFiles);
    }

    /**
     * Puts the list into the intent as a parcelable extra, so CourseResourceBean must be
     * Parcelable, and opens this screen from the given context.
     */
    public static void start(Context context, ArrayList<CourseResourceBean> courseFiles) {
        Intent intent = new Intent(context, MyCourseFileActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_FILES, courseFiles);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to NBS, then keeps the default key handling.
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
