/*
 * Shows a paginated, pull-to-refresh list of course files, either for one course or for all
 * courses when no course id is given. onCreate reads the extras, connects the adapter's load-more
 * callback and the refresh listener, then loads page 0 behind a loading indicator. The first page
 * and every later page go through fetchPage. It picks the API call by courseId and sends the
 * result to onLoadSuccess or onLoadFailed with a loadMore flag. That flag decides whether data
 * replaces or appends the list, and whether the spinner, the loading indicator and the empty view
 * are updated. The lifecycle overrides wrap their super calls with tracing-agent calls.
 */
package com.mimeren.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.back.ListBack;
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

@NBSInstrumented
public class CourseFileListActivity extends BaseTitleActivity {

	public NBSTraceUnit _nbs_trace;

    /**
     * Extra keys written by start and read back in onCreate.
     */
    private static final String KEY_COURSE_ID = "key_course_id";
    private static final String KEY_SHOW_SEARCH = "key_show_search";

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected CourseFileAdapter adapter;
    private int courseId;
    private boolean showSearch;
    protected View noCourseView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_course_file_activity);
        setTitle(R.string.kk_course_file);
        // When the extra is missing, 0 selects the all-courses request in fetchPage.
        courseId = getIntent().getIntExtra(KEY_COURSE_ID, 0);
        // The search bar is shown unless the caller passed false.
        showSearch = getIntent().getBooleanExtra(KEY_SHOW_SEARCH, true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        adapter = new CourseFileAdapter(this, showSearch);
        // Pages requested by the adapter always use loadMore true, so their results are appended
        // rather than replacing the list.
        adapter.setOnLoadMoreListener((page, pageSize) -> loadPage(page, pageSize));
        // Pull-to-refresh reloads page 0 and replaces the adapter's data.
        refreshLayout.setOnRefreshListener(() -> onRefresh());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        noCourseView = findViewById(R.id.linear_no_course);
        TextView tvNoData = (TextView) findViewById(R.id.tv_no_data);
        tvNoData.setText(getString(R.string.kk_no_file));

        // This indicator is cleared only on the first-page paths of onLoadSuccess and
        // onLoadFailed, which this initial load always takes.
        showDefaultLoading();
        loadFirstPage();

        View searchLayout = findViewById(R.id.search_layout);
        // The click listener is always set, but the bar is hidden when showSearch is false.
        searchLayout.setOnClickListener(v -> onSearchClick(v));
        if (!showSearch)
            searchLayout.setVisibility(View.GONE);
		NBSAppInstrumentation.activityCreateEndIns();
    }

    private void loadPage(int page, int pageSize) {
        fetchPage(page, pageSize, true);
    }

    private void onRefresh() {
        loadFirstPage();
    }

    private void onSearchClick(View v) {
        Analytics.trackEvent("file_search");
        startActivity(new Intent(this, FileSearchActivity.class));
    }

    /**
     * Opens the list with the search bar shown.
     */
    public static void start(Context context, int courseId) {
        start(context, courseId, true);
    }

    public static void start(Context context, int courseId, boolean showSearch) {
        Intent intent = new Intent(context, CourseFileListActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        intent.putExtra(KEY_SHOW_SEARCH, showSearch);
        context.startActivity(intent);
    }

    private void loadFirstPage() {
        // Pages count from 0, and the first request asks for 20 items; later page sizes come from
        // the adapter.
        int page = 0;
        int pageSize = 20;
        boolean loadMore = false;
        fetchPage(page, pageSize, loadMore);
    }

    // Without a course id, the files of all courses are loaded
    protected void fetchPage(int page, int pageSize, boolean loadMore) {
        if (courseId == 0) {
            ApiClient.init().getCourseFiles(page, pageSize, new RequestCallback<ListBack<CourseFile>>() {
                @Override
                public void onSuccess(@NonNull ListBack<CourseFile> back) {
                    // loadMore is captured by the callback, so the response is handled the same
                    // way the request was made.
                    onLoadSuccess(back, loadMore);
                }

                @Override
                public void onError(String code, String message) {
                    onLoadFailed(message, loadMore);
                }
            });
        } else {
            ApiClient.init().getLessonFiles(courseId, page, pageSize, new RequestCallback<ListBack<CourseFile>>() {
                @Override
                public void onSuccess(@NonNull ListBack<CourseFile> back) {
                    onLoadSuccess(back, loadMore);
                }

                @Override
                public void onError(String code, String message) {
                    onLoadFailed(message, loadMore);
                }
            });
        }
    }

    private void onLoadFailed(String message, boolean loadMore) {
        // The toast appears for any failed page, but only a first-page failure stops the spinner
        // and loading indicator; rows already shown are kept.
        ToastUtils.showToast(message);
        if (!loadMore) {
            refreshLayout.setRefreshing(false);
            dismissLoading();
        }
    }

    private void onLoadSuccess(@NonNull ListBack<CourseFile> back, boolean loadMore) {
        // back is null-checked despite its annotation; a null result leaves the adapter's data
        // unchanged.
        if (back != null) {
            if (loadMore) {
                // The new list is passed with the server's total count.
                adapter.appendData(back.list, back.total);
            } else {
                adapter.setData(back.list, back.total);
                // Stops the pull-to-refresh spinner once replacement data is set.
                refreshLayout.setRefreshing(false);
            }
        }
        // The empty view is decided only on first-page results. A refresh returning 0 items shows
        // it, while an empty later page leaves it as it was.
        if (!loadMore) {
            dismissLoading();
            if (back == null || back.list == null || back.list.size() == 0) {
                noCourseView.setVisibility(View.VISIBLE);
            } else {
                noCourseView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the base class behaviour.
        super.onDestroy();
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
