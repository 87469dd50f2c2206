/*
 * Reuses the MyOrderActivity order list screen for refund orders: it changes the title, sets the
 * right-hand text to empty, supplies an adapter in refund mode, and overrides loadOrders to fetch
 * pages from the refund endpoint. The load-more flag decides whether a reply appends to the list
 * or replaces it and updates the loading, refresh and empty views. The remaining overrides only
 * add monitoring hooks around the superclass lifecycle and key handling.
 */
package com.mimeren.main.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.kk.common.ToastUtils;
import com.kk.common.bean.OrderDetail;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 退款订单列表
 *
 */
@NBSInstrumented
public class RefundActivity extends MyOrderActivity {

    public NBSTraceUnit traceUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_refund_title);
        setRightText("");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected OrderListAdapter initViews() {
        // false selects refund rows in OrderListAdapter: refund amount, refund serial and refund
        // status text.
        return new OrderListAdapter(RefundActivity.this, false);
    }

    @Override
    protected void loadOrders(int startIndex, int pageSize, final boolean loadMore) {
        // startIndex and pageSize are passed straight through to the refund request.
        ApiClient.init().getRefundOrders(startIndex, pageSize, new RequestCallback<ListBack<OrderDetail>>() {
            @Override
            public void onSuccess(@NonNull ListBack<OrderDetail> back) {
                if (back != null) {
                    // Load-more appends the page along with the server total; a first or refreshed
                    // load replaces the data and stops the pull-to-refresh spinner.
                    if (loadMore) {
                        orderAdapter.appendData(back.list, back.total);
                    } else {
                        orderAdapter.setData(back.list, back.total);
                        refreshLayout.setRefreshing(false);
                    }
                }
                // The loading indicator and empty view are only updated on a first load: a null
                // reply, null list or empty page shows the empty view, while a load-more reply
                // never changes it.
                if (!loadMore) {
                    dismissLoading();
                    if (back == null || back.list == null || back.list.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String s, String s1) {
                // Errors show the server message; on a first load the loading and refresh
                // indicators are cleared, while the current list and empty view stay as they were.
                ToastUtils.showToast(s1);
                if (!loadMore) {
                    dismissLoading();
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * This and the following overrides call their monitoring hook and then the superclass,
     * returning its result unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
