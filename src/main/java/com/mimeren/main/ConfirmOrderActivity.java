/*
 * Shows a course summary and its price before purchase, and creates an order when the user
 * submits. onCreate reads a CourseDetail from the intent; without it the layout is shown but
 * nothing is bound and no listeners are set. showNetworkState switches between the content and a
 * no-network panel, and the refresh view runs the check again. submitOrder disables the button,
 * shows a loading dialog and calls createOrder. On success it opens the payment screen or the
 * success screen, depending on needPay, and closes; on error it shows the message and re-enables
 * the button.
 */
package com.mimeren.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.back.OrderBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.pay.PayActivity;
import com.mimeren.main.pay.PaySuccessActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 提交订单
 */
@NBSInstrumented
public class ConfirmOrderActivity extends BaseTitleActivity {

    /**
     * Binds the course data into the card views under the root layout.
     */
    private CourseCardHolder presenter;

    private TextView platformPayText;
    private TextView totalPayText;
    /**
     * Course passed in the intent under "key_course_detail". submitOrder later reads its id.
     */
    private CourseDetail course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_confirm_order_activity);

        Intent data = getIntent();
        course = (CourseDetail) data.getSerializableExtra("key_course_detail");
        // Returns early, leaving the card, the prices and every listener unset. The create
        // measurement still ends, so the trace stays balanced.
        if (course == null) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        presenter = new CourseCardHolder(this, findViewById(R.id.root));
        presenter.bindCourse(course);
        presenter.showSchool();

        platformPayText = findViewById(R.id.tv_platform_pay);
        // The platform amount and the total both show itemPriceNow, so the total equals the
        // current price with nothing added.
        platformPayText.setText(ToastUtils.formatPrice((double) course.itemPriceNow));

        totalPayText = findViewById(R.id.tv_total_pay);
        totalPayText.setText(ToastUtils.formatPrice((double) course.itemPriceNow));

        noNetworkView = findViewById(R.id.no_network);
        contentView = findViewById(R.id.content);
        refreshView = findViewById(R.id.tv_click_refresh);
        refreshView.setOnClickListener(v -> onRefreshClick(v));

        View submitButton = findViewById(R.id.tv_commit);
        // The button is passed in so the request callback can enable it again.
        submitButton.setOnClickListener(v -> submitOrder(submitButton, v));

        // Checked once at creation. After that, only a tap on refresh runs the check again.
        showNetworkState();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Assigned in onCreate once a course is found. They stay null if onCreate returns early.
     */
    private View refreshView;
    private View noNetworkView;
    private View contentView;

    //region 布局相关

    private void onRefreshClick(View v) {
        showNetworkState();
    }

    /**
     * With no network the content is hidden and a toast asks the user to check the connection.
     * Nothing retries automatically.
     */
    private void showNetworkState() {
        boolean hasNet = ToastUtils.isNetworkAvailable();
        if (hasNet) {
            contentView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            ToastUtils.showToast(R.string.kk_net_error_check);
        }
    }
    //endregion

    /**
     * 创建订单
     */
    private void submitOrder(final View submitButton, final View view) {
        Analytics.trackEvent("course_submitorder");
        // Disabled before the request so repeated taps cannot create duplicate orders while one is
        // in flight.
        submitButton.setEnabled(false);
        showLoading(getString(R.string.kk_order_building));
        ApiClient.init().createOrder(course.id, new RequestCallback<OrderBack>() {

            @Override
            public void onSuccess( @NonNull OrderBack result) {
                // needPay picks the next screen. Both screens get payOrderId, under
                // "key_pay_order_id" for payment and under "key_order_id" for the success page.
                if (result.needPay) {
                    Intent intent = new Intent(ConfirmOrderActivity.this, PayActivity.class);
                    intent.putExtra("key_pay_order_id", result.payOrderId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ConfirmOrderActivity.this, PaySuccessActivity.class);
                    intent.putExtra("key_order_id", result.payOrderId);
                    startActivity(intent);
                }
                dismissLoading();
                submitButton.setEnabled(true);
                // Finishes after starting the next screen, so Back does not return to this order
                // form.
                finish();
            }

            @Override
            public void onError(String code, String message) {
                // On failure the loading dialog closes and the button is enabled again, so the
                // user can resubmit.
                dismissLoading();
                ToastUtils.showToast(message);
                submitButton.setEnabled(true);
            }
        });
    }


    /**
     * Reports the key code to instrumentation before normal key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode , this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Trace handle for the instrumentation agent. Nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Each lifecycle override below places instrumentation markers around its super call. onStart
     * and onStop report to the application state monitor first.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns( this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns( this.getClass().getName());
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
