/*
 * Shows a paged list of class reports with pull-to-refresh and load-more. It uses
 * ReportListAdapter for teachers and ReportAdapter for everyone else. Every list load goes through
 * requestReports: loadFirstPage, called from onCreate and onRefresh, asks for page 0 with 20 items
 * and replaces the data, while onLoadMore appends the pages the adapter asks for. openReport runs
 * a server check first; openReportPage then fetches a login ticket and opens the report URL in
 * H5Activity. The loading indicator shown in onCreate and openReport is dismissed in the matching
 * callbacks.
 */
package com.mimeren.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.common.ReportDetail;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.Report;
import com.kk.common.bean.back.ListBack;
import com.kk.common.bean.back.TicketBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import adapter.BaseListAdapter;

/**
 * 学习报告
 */
@NBSInstrumented
public class StudyReportActivity extends BaseTitleActivity {
    /**
     * Views are looked up once in onCreate and then shared with the request callbacks.
     */
    protected SwipeRefreshLayout swipeRefresh;
    protected RecyclerView recyclerView;
    protected BaseListAdapter adapter;
    /**
     * Empty-state view; only first-page loads change its visibility.
     */
    protected View noCourseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_study_report_activity);
        setTitle(R.string.kk_class_report);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // The role at creation time picks the adapter for the whole life of this activity.
        if(UserSession.getInstance().isTeacher()){
            adapter=new ReportListAdapter(this);
        }else {
            adapter = new ReportAdapter(this);
        }

        // The adapter supplies page and limit to onLoadMore, so it is the adapter that tracks the
        // paging position, not this activity.
        adapter.setOnLoadMoreListener(this::onLoadMore);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        noCourseView = findViewById(R.id.linear_no_course);
        TextView noDataTips = ((TextView) findViewById(R.id.tv_no_data));
        noDataTips.setText(getString(R.string.kk_no_report));
        // This indicator stays up until the first page's callback dismisses it, on success or on
        // error.
        showDefaultLoading();
        loadFirstPage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onLoadMore(int page, int limit) {
        requestReports(page, limit, true);
    }

    private void onRefresh() {
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Page 0 with limit 20 is the first request; isLoadMore false makes the result replace the
        // list rather than extend it.
        requestReports(0, 20, false);
    }

    public NBSTraceUnit _nbs_trace;

    protected void requestReports(int page, int limit, boolean isLoadMore) {
        ApiClient.init().getReports(page, limit, new RequestCallback<ListBack<Report>>() {

            @Override
            public void onSuccess(@NonNull ListBack<Report> listBack) {
                // When listBack is null nothing reaches the adapter, but for a first-page load the
                // empty view below is still shown.
                if (listBack != null) {
                    if (isLoadMore) {
                        // Both branches pass listBack.total together with the list, so the adapter
                        // receives the total from every successful load.
                        adapter.appendData(listBack.list, listBack.total);
                    } else {
                        adapter.setData(listBack.list, listBack.total);
                        // Only first-page loads stop the refresh spinner.
                        swipeRefresh.setRefreshing(false);
                    }
                }
                if (!isLoadMore) {
                    dismissLoading();
                    // For example, a first page whose list is null or has size 0 shows
                    // noCourseView, and any items hide it; load-more results never change it, so
                    // an empty extra page keeps the existing rows visible.
                    if (listBack == null || listBack.list == null || listBack.list.size() == 0) {
                        noCourseView.setVisibility(View.VISIBLE);
                    } else {
                        noCourseView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                // Both kinds of failed load show the server message; a failed load-more leaves the
                // list and the empty view as they were.
                ToastUtils.showToast(message);
                if (!isLoadMore) {
                    swipeRefresh.setRefreshing(false);
                    dismissLoading();
                }
            }
        });
    }
    /**
     * A null report returns before the loading indicator is shown, so no indicator is left open.
     */
    public void openReport(final Report report){
        if(report==null){
            return;
        }
        showDefaultLoading();
        // Teachers and other users pass different checks before the same openReportPage call;
        // every callback dismisses the loading indicator first.
        if(UserSession.getInstance().isTeacher()){
            ApiClient.init().getLessonStatus(report.lessonId, new RequestCallback<Integer>() {
                @Override
                public void onSuccess(@NonNull Integer data) {
                    dismissLoading();
                    // Only a status of exactly 2 opens the report; null or any other value shows
                    // kk_report_not_yet. The null check comes first so that unboxing a null
                    // Integer cannot throw.
                    if(data!=null&&data==2){
                        openReportPage(report.classreportUrl);
                    }
                    else {
                        ToastUtils.showToast(R.string.kk_report_not_yet);
                    }

                }

                @Override
                public void onError(String errorCode, String message) {
                    dismissLoading();
                    ToastUtils.showToast(message);
                }
            });
        }
        else {
            ApiClient.init().getReportDetail(report.lessonId, new RequestCallback<ReportDetail>() {
                @Override
                public void onSuccess(@NonNull ReportDetail data) {
                    dismissLoading();

                    // The ReportDetail result is not used; a successful call only decides that the
                    // URL may open.
                    openReportPage(report.classreportUrl);

                }

                @Override
                public void onError(String errorCode, String message) {
                    dismissLoading();
                    ToastUtils.showToast(message);
                }
            });
        }

    }

    public void openReportPage(String url){
        // A null or empty URL stops here with no message; the caller has already dismissed the
        // loading indicator.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A new ticket is requested for each open; the "9" argument is passed unchanged.
        ApiClient.init().createLoginTicket("9", new RequestCallback<TicketBack>() {
            @Override
            public void onSuccess(@NonNull TicketBack data) {
                if (data != null && !TextUtils.isEmpty(data.ticket)) {
                    // Every "${ticket}" in the URL is replaced, e.g. "...?t=${ticket}" with ticket
                    // "abc" becomes "...?t=abc"; a URL without the placeholder opens unchanged. A
                    // missing or empty ticket opens nothing and shows no message.
                    String tempUrl = url.replace("${ticket}", data.ticket);
                    H5Activity.startWithUrl(StudyReportActivity.this, tempUrl);
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                ToastUtils.showToast(message);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Adds nothing beyond super; requests already sent are not cancelled here.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are reported first, and the result of super is returned unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Begin and end instrumentation calls bracket super.onRestart; onResume follows the same
        // pattern.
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
        // onStart and onStop report to NBSApplicationStateMonitor before calling super.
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
