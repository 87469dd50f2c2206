/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more, backed by
 * OrderListAdapter. Every load goes through loadOrders, which asks ApiClient for one page and
 * either replaces the adapter data (first page) or appends to it (later pages). Only first-page
 * loads stop the refresh spinner, dismiss the loading indicator and decide whether the empty view
 * shows. The activity is registered on EventPoster from onCreate to onDestroy, and a CustomEvent
 * of type 2 reloads the first page. Subclasses can swap in another adapter through initViews or
 * change fetching through loadOrders.
 */
package com.mimeren.main.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.event.CustomEvent;
import app.event.EventPoster;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.OrderDetail;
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

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MyOrderActivity extends BaseTitleActivity {
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Built by initViews, so a subclass that overrides it decides which adapter the list uses.
     */
    protected OrderListAdapter orderAdapter;
    protected View emptyView;
    public NBSTraceUnit traceUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy; without that pairing the bus would keep
        // delivering events to a destroyed activity.
        EventPoster.register(this);
        setContentView(R.layout.kk_my_orders_activity);

        setTitle(R.string.kk_my_order);
        showBottomLine();
        setRightTextRes(R.string.kk_refund_title);
        setRightTextClickListener(this::onRefundClick);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // Must run before the load-more listener is attached on the next line, since that listener
        // is set on the adapter this returns.
        orderAdapter = initViews();
        // The adapter supplies the page number and size; routing through loadMoreOrders passes
        // isLoadMore true, so results are appended rather than replacing the list.
        orderAdapter.setOnLoadMoreListener(this::loadMoreOrders);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(orderAdapter);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = findViewById(R.id.linear_no_course);
        ((TextView) findViewById(R.id.tv_no_data)).setText(getString(R.string.kk_no_orders));
        // The loading indicator is dismissed in both the success and error callbacks of the
        // first-page load started next.
        showDefaultLoading();
        loadFirstPage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onRefundClick(View view) {
        ToastUtils.startActivity(this, RefundActivity.class);
        Analytics.trackEvent("order_refund");
    }

    private void loadMoreOrders(int page, int pageSize) {
        loadOrders(page, pageSize, true);
    }

    private void onRefresh() {
        loadFirstPage();
    }

    protected OrderListAdapter initViews() {
        return new OrderListAdapter(this, true);
    }

    /**
     * Pages are numbered from 0 here, 20 items each; refresh and event-triggered reloads all
     * restart at page 0.
     */
    private void loadFirstPage() {
        loadOrders(0, 20, false);
    }

    /**
     * isLoadMore picks append versus replace, and only a non-load-more call touches the spinner,
     * loading indicator and empty view, so a failed load-more only shows a toast and leaves the
     * list as it was.
     */
    protected void loadOrders(int page, int pageSize, boolean isLoadMore) {
        ApiClient.init().getOrderList(page, pageSize, new RequestCallback<ListBack<OrderDetail>>() {
            @Override
            public void onSuccess(@NonNull ListBack<OrderDetail> back) {
                if (back != null) {
                    if (isLoadMore) {
                        orderAdapter.appendData(back.list, back.total);
                    } else {
                        orderAdapter.setData(back.list, back.total);
                        refreshLayout.setRefreshing(false);
                    }
                }
                if (!isLoadMore) {
                    dismissLoading();
                    // A first-page result with no body, a null list or 0 items shows the empty
                    // view; for example 3 items hide it.
                    if (back == null || back.list == null || back.list.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
                if (!isLoadMore) {
                    refreshLayout.setRefreshing(false);
                    dismissLoading();
                }
            }
        });
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null) {
            return;
        }
        // Type 2 is the value OrderDetailActivity and PayActivity pass to EventPoster.postType
        // after an order is cancelled, expires or is left unpaid, so the list refetches from page
        // 0.
        if (event.type == 2) {
            loadFirstPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below only wrap the super call with tracing hooks; the
        // begin hook must stay before super and the end hook after it.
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
