/*
 * Loads one order by the id in the "key_order_id" extra, binds it to a CourseCardHolder and fills
 * the status, price, number and time fields. isOrder() decides whether the record is shown as a
 * purchase order or as a refund, which changes the labels, the amount shown and the serial that
 * the copy button puts on the clipboard. For an unpaid order with time left, a one-second
 * CountDownTimer runs until gmtAutoClosed, measured against the server's systemDate when present.
 * Cancelling the order or letting the countdown expire posts event type 2 so the order list can
 * reload, and the timer is cancelled in onDestroy.
 */
package com.mimeren.main.pay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.event.EventPoster;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.OrderDetail;
import com.kk.common.bean.back.OrderDetailBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.CourseCardHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class OrderDetailActivity extends BaseTitleActivity {
    public static final String TAG = "OrderDetailActivity";

    public NBSTraceUnit traceUnit;
    /**
     * Wraps the layout root; it is only bound once a detail response arrives.
     */
    private CourseCardHolder orderDetailView;
    /**
     * Stays null until the first successful load with orderInfo, so copy and confirm-pay clicks
     * made earlier do nothing.
     */
    private OrderDetail orderDetail;
    private TextView orderTimeText;
    private TextView payStatusText;
    private TextView platformPayText;
    private TextView payText;
    private TextView timeText;
    private TextView truePayText;
    private TextView payTimeText;
    private TextView orderTimeLabel;
    private TextView orderNumLabel;
    private TextView orderNumText;
    private View rightButton;
    private View cancelOrderButton;
    private View confirmPayButton;
    private View timeLayout;
    private View payInfoLayout;
    private View payBarLayout;
    private TextView refundTipText;
    private TextView paymentText;
    /**
     * Only created for an unpaid order whose close time is still ahead; otherwise it stays null
     * and onDestroy skips it.
     */
    private CountDownTimer countDownTimer;

    private long orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        setTitle(R.string.kk_order_detail);
        setContentView(R.layout.kk_order_detail_activity);
        // Runs before any data arrives and hides the time, pay-info and pay-bar layouts, so none
        // of them appear until showOrderInfo chooses a state.
        initViews();
        orderDetailView = new CourseCardHolder(this, findViewById(R.id.root));
        // A missing extra yields 0, which loadOrderDetail refuses.
        orderId = getIntent().getLongExtra("key_order_id", 0);
        showDefaultLoading();
        loadOrderDetail();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void loadOrderDetail() {
        // Any id of 0 or below makes no request and only logs a warning.
        if (orderId > 0) {
            ApiClient.init().getOrderDetail(orderId, new RequestCallback<OrderDetailBack>() {
                @Override
                public void onSuccess(@NonNull OrderDetailBack back) {
                    if (back.orderInfo != null) {
                        orderDetail = back.orderInfo;
                        // Copying the server time onto the detail lets showOrderInfo measure the
                        // countdown against the server clock instead of the device clock.
                        orderDetail.systemDate = back.systemDate;
                        if (orderDetail != null) {
                            orderDetailView.bindOrder(orderDetail);
                            orderDetailView.showSchool();
                        }
                        showOrderInfo();
                    }
                    // Runs whether or not orderInfo was present, so the loading indicator is
                    // cleared even when there is nothing to show.
                    dismissLoading();
                }

                @Override
                public void onError(String code, String message) {
                    dismissLoading();
                }
            });
        } else {
            AppLog.warn(TAG, "mOrderId <=0  ->" + orderId);
        }
    }

    private void initViews() {
        payStatusText = findViewById(R.id.tv_pay_status);
        timeLayout = findViewById(R.id.linear_time);
        timeText = findViewById(R.id.tv_time);
        platformPayText = findViewById(R.id.tv_platform_pay);
        payText = findViewById(R.id.tv_pay_text);
        truePayText = findViewById(R.id.tv_true_pay);
        rightButton = findViewById(R.id.tv_copy);
        rightButton.setOnClickListener(this::copyOrderNumber);
        orderNumText = findViewById(R.id.tv_order_num);
        payInfoLayout = findViewById(R.id.rel_pay_info);
        paymentText = findViewById(R.id.tv_payment);
        payTimeText = findViewById(R.id.tv_pay_time);
        refundTipText = findViewById(R.id.refund_tip);
        payBarLayout = findViewById(R.id.rel_pay_bar);
        cancelOrderButton = findViewById(R.id.tv_cancel_order);
        confirmPayButton = findViewById(R.id.tv_confirm_pay);
        orderNumLabel = findViewById(R.id.tv_order_num_text);
        orderTimeLabel = findViewById(R.id.tv_order_time_text);
        orderTimeText = findViewById(R.id.tv_order_time);
        cancelOrderButton.setOnClickListener(this::onCancelOrderClick);
        confirmPayButton.setOnClickListener(this::onConfirmPayClick);
        timeLayout.setVisibility(View.GONE);
        payInfoLayout.setVisibility(View.GONE);
        payBarLayout.setVisibility(View.GONE);
    }

    private void copyOrderNumber(View view) {
        if (orderDetail != null) {
            // The same isOrder() split as showOrderInfo, so the copied number matches the one
            // displayed: the order serial for orders, the refund serial otherwise.
            String number = orderDetail.isOrder() ? orderDetail.itemOrderSerial : orderDetail.refundSerial;
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", number);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.showToast(R.string.kk_copy_success);

            Analytics.trackEvent("order_check_copy");
        }
    }

    private void onCancelOrderClick(View view) {

        Analytics.trackEvent("order_check_cancel");
        // cancelOrder runs only when the user confirms; the cancel button is given no action, so
        // it just closes the dialog.
        ToastUtils.showDialog(this, getString(R.string.kk_cancel_order_tip), getString(R.string.kk_sure), this::cancelOrder,
                getString(R.string.kk_cancel), null);
    }

    private void cancelOrder(View view) {
        ApiClient.init().cancelOrder(orderId, new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object back) {
                // Posts type 2 so the order list reloads, then closes this page; on error the page
                // stays open and only the message is toasted.
                EventPoster.postType(2);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    private void onConfirmPayClick(View view) {
        if (orderDetail != null) {
            Analytics.trackEvent("order_check_confirmpay");
            Intent intent = new Intent(this, PayActivity.class);
            // PayActivity reads this id under the same "key_pay_order_id" key; finishing here
            // means going back from payment does not return to this detail page.
            intent.putExtra("key_pay_order_id", orderDetail.payOrderId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Every call first resets both prices to priceTotal and hides the pay-info, time and
     * refund-tip views, so only the views of the chosen state end up visible. The refund branch
     * then overwrites the paid amount with refundAmount and relabels the number and time fields.
     */
    public void showOrderInfo() {
        if (orderDetail == null) {
            return;
        }
        platformPayText.setText(ToastUtils.formatPrice(orderDetail.priceTotal));
        truePayText.setText(ToastUtils.formatPrice(orderDetail.priceTotal));
        payInfoLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        refundTipText.setVisibility(View.GONE);
        if (orderDetail.isOrder()) {
            orderNumText.setText(orderDetail.itemOrderSerial);
            orderTimeText.setText(ToastUtils.formatTime(orderDetail.gmtOrderCreated));
            // Only statuses 0, 1 and -1 are handled; any other value leaves the status and pay
            // labels at their layout defaults.
            switch (orderDetail.itemOrderStatus) {
                case 0: //未支付
                    payStatusText.setText(ToastUtils.getResString(R.string.kk_wait_pay));
                    payText.setText(ToastUtils.getResString(R.string.kk_need_pay));
                    // Example: systemDate 1,000,000 and gmtAutoClosed 1,900,000 give timeLimit
                    // 900,000 ms, a 15-minute countdown ticking each second. A systemDate of 0
                    // falls back to the device clock, and a close time already passed gives
                    // timeLimit 0 or less, so no timer starts and the time and pay bar stay
                    // hidden.
                    long currentTime = orderDetail.systemDate > 0 ? orderDetail.systemDate : System.currentTimeMillis();
                    long timeLimit = orderDetail.gmtAutoClosed - currentTime;
                    if (timeLimit > 0) {
                        timeLayout.setVisibility(View.VISIBLE);
                        payBarLayout.setVisibility(View.VISIBLE);
                        countDownTimer = new CountDownTimer(timeLimit, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // millisUntilFinished is the remaining time in milliseconds;
                                // formatting it is left entirely to ToastUtils.formatCountdown.
                                timeText.setText(ToastUtils.formatCountdown(Long.valueOf(millisUntilFinished)));

                            }

                            @Override
                            public void onFinish() {
                                // When time runs out, the page shows the same texts as status -1
                                // and hides the pay bar, then posts type 2 so the order list picks
                                // up the closed state.
                                timeLayout.setVisibility(View.GONE);
                                payBarLayout.setVisibility(View.GONE);
                                payStatusText.setText(R.string.kk_deal_closed);
                                payText.setText(R.string.kk_ying_pay);
                                EventPoster.postType(2);
                            }
                        };
                        countDownTimer.start();
                    }
                    break;
                case 1: //成功
                    payStatusText.setText(ToastUtils.getResString(R.string.kk_deal_finish));
                    payText.setText(ToastUtils.getResString(R.string.kk_true_pay));
                    payInfoLayout.setVisibility(View.VISIBLE);
                    paymentText.setText(orderDetail.payWayDetailCn);
                    payTimeText.setText(ToastUtils.formatTime(orderDetail.payTime));
                    refundTipText.setVisibility(View.VISIBLE);
                    break;
                case -1: //关闭
                    payStatusText.setText(R.string.kk_deal_closed);
                    payText.setText(R.string.kk_ying_pay);
                    break;
            }
        } else {
            truePayText.setText(ToastUtils.formatPrice(orderDetail.refundAmount));
            payText.setText(R.string.kk_refund_colon);
            payStatusText.setText(orderDetail.refundStatusCn);
            orderNumLabel.setText(getString(R.string.kk_refund_text_colon));
            orderTimeLabel.setText(getString(R.string.kk_apply_time_colon));
            orderTimeText.setText(ToastUtils.formatTime(orderDetail.refundApplyTime));
            orderNumText.setText(orderDetail.refundSerial);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks and the onFinish callback, which would otherwise update views and
        // post an event after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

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
