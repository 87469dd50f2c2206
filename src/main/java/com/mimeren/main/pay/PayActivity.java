/*
 * Lets the user choose between two payment channels for the order whose id arrives in the
 * "key_pay_order_id" extra, then hands the payment to PayController. The controller loads the
 * payment info only after the phone-state and storage permissions are granted; its callback fills
 * in the amount and hides the wx item when payInfo.openWeixin is false. Tapping a channel row
 * selects its checkbox and clears the other, and confirm pays through whichever is selected. Both
 * back paths ask before leaving; confirming posts event type 2 and finishes, and onDestroy
 * releases the controller.
 */
package com.mimeren.main.pay;

import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.EventPoster;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.PayInfo;
import com.kk.common.permission.PermissionCallback;
import com.kk.common.permission.PermissionHelper;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

/**
 * 选择充值方式页面
 */
@NBSInstrumented
public class PayActivity extends BaseTitleActivity implements View.OnClickListener {
    public static final String TAG = "PayActivity";
    public NBSTraceUnit traceUnit;
    /**
     * Stays null when the order id is invalid, which is why onDestroy checks it.
     */
    private PayController presenter;
    private TextView moneyText;
    private ImageView zfbCheckbox;
    private ImageView wxCheckbox;
    private long orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_pay_activity);
        moneyText = findViewById(R.id.tv_money);
        zfbCheckbox = findViewById(R.id.checkbox_zfb);
        wxCheckbox = findViewById(R.id.checkbox_wx);
        findViewById(R.id.payitem_zfb).setOnClickListener(this);
        findViewById(R.id.payitem_wx).setOnClickListener(this);

        orderId = getIntent().getLongExtra("key_pay_order_id", 0);
        // With a missing or non-positive id the method returns here, so no controller is created
        // and neither the confirm button nor the title's left-click listener is wired.
        if (orderId <= 0) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        presenter = new PayController(this, orderId);
        presenter.setPayInfoCallback(new PayController.PayInfoCallback() {
            @Override
            public void onPayInfoLoaded(PayInfo payInfo) {
                moneyText.setText(ToastUtils.formatPrice(payInfo.amout));
                // The wx row is hidden when payInfo.openWeixin is false, so only the zfb row can
                // then be selected.
                findViewById(R.id.payitem_wx).setVisibility(payInfo.openWeixin ? View.VISIBLE : View.GONE);
            }
        });
        // loadPayInfo runs only from onGranted; onDenied does nothing, so if the permissions are
        // refused the amount is never filled in.
        PermissionHelper.with(this).options(true, true).permission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}).request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> request, boolean granted) {
                presenter.loadPayInfo();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
            }
        });
        findViewById(R.id.tv_confirm_pay).setOnClickListener(view -> confirmPay(view));
        setLeftClickListener(v -> onBackClick(v));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void confirmPay(View view) {
        if (ToastUtils.isNetworkAvailable()) {
            // Until a row has been tapped, neither checkbox is selected and confirm returns
            // silently.
            if (!wxCheckbox.isSelected() && !zfbCheckbox.isSelected()) {
                return;
            }
            // onClick keeps at most one checkbox selected, so if zfb is not selected the wx
            // channel is the one chosen.
            presenter.payByChannel(zfbCheckbox.isSelected() ? PayController.PayChannel.zhifubao : PayController.PayChannel.wx);
        } else {
            ToastUtils.showToast(R.string.kk_net_broken);
        }
    }

    private void onBackClick(View v) {
        showLeaveDialog();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each branch selects one checkbox and clears the other, keeping the choice exclusive.
        switch (v.getId()) {
            case R.id.payitem_wx:
                wxCheckbox.setSelected(true);
                zfbCheckbox.setSelected(false);
                break;
            case R.id.payitem_zfb:
                wxCheckbox.setSelected(false);
                zfbCheckbox.setSelected(true);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key alone never closes the page; only confirming the
        // leave dialog does.
        showLeaveDialog();
    }

    private void showLeaveDialog() {
        ToastUtils.showDialog(this, R.string.kk_leave_charge_tip, R.string.kk_leave, this::onLeaveConfirm, R.string.kk_cancel, null);
    }

    private void onLeaveConfirm(View view) {
        // Type 2 makes MyOrderActivity reload its first page, so the list reflects the order that
        // was left unpaid.
        EventPoster.postType(2);
        finish();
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
