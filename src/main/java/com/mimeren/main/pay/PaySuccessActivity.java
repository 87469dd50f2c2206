/*
 * Shows the payment success screen for an order id passed under key_order_id. With a positive id a
 * button opens that order's details; with no id or a non-positive one the button is hidden and
 * event type 2 is posted from here. A second button only finishes the screen, and the lifecycle
 * overrides wrap the superclass calls with NBS monitoring hooks.
 */
package com.mimeren.main.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.mimeren.R;
import app.event.EventPoster;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 支付成功后的界面
 *
 */
@NBSInstrumented
public class PaySuccessActivity extends BaseTitleActivity {

    public NBSTraceUnit traceUnit;
    private long orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with activityCreateEndIns at the end of this method, so the tracing spans the
        // whole create phase.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_pay_success_activity);
        Intent intent = getIntent();
        // A missing extra defaults to 0, which the check below treats as no order.
        orderId = intent.getLongExtra("key_order_id", 0L);
        setTitleBackgroundColor(ToastUtils.getColor(R.color.kk_2FABFF));
        setLeftImageResource(R.drawable.kk_arrow_left_white);
        View checkOrderView = findViewById(R.id.tv_check_order);
        checkOrderView.setOnClickListener(this::onCheckOrderClick);

        // Event type 2 is posted here only when no valid id came in; PayPlatformWX posts the same
        // type itself before it launches this screen with an id.
        if (orderId <= 0) {
            checkOrderView.setVisibility(View.GONE);
            EventPoster.postType(2);
        }
        View finishView = findViewById(R.id.tv_finish);
        finishView.setOnClickListener(this::onFinishClick);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Opens details with the same key and id that arrived; reachable only for a positive id, since
     * the view is gone otherwise.
     */
    private void onCheckOrderClick(View v) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("key_order_id", orderId);
        startActivity(intent);
    }

    private void onFinishClick(View v) {
        finish();
    }

    /**
     * Each override below calls its monitoring hook and then the superclass, returning the
     * superclass result unchanged; in onStart and onStop the state monitor is told before super
     * runs.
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
