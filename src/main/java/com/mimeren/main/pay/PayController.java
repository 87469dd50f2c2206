/*
 * Loads the PayInfo for one order from the server and starts payment through the chosen channel.
 * Callers construct it with an order id, may set a PayInfoCallback, then call loadPayInfo;
 * payByChannel does nothing until a successful load has stored payInfo. Each platform object is
 * created on first use and reused, and release frees them and clears the activity and callback, so
 * a reply arriving afterwards neither calls back nor shows a dialog.
 */
package com.mimeren.main.pay;

import android.support.annotation.NonNull;
import android.view.View;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.PayInfo;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;

/**
 * 负责和服务器交互获取PayInfo，还有支付逻辑
 *
 */
public class PayController {
    protected BaseActivity activity;
    private long orderId;
    protected PayInfo payInfo;
    private PayInfoCallback callback;
    private PayPlatform wxPlatform;
    private PayPlatform aliPlatform;

    public PayController(BaseActivity activity, long orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    public void release() {
        if (wxPlatform != null) {
            wxPlatform.release();
        }
        if (aliPlatform != null) {
            aliPlatform.release();
        }
        activity = null;
        payInfo = null;
        callback = null;
    }

    public void setPayInfoCallback(PayInfoCallback callback) {
        this.callback = callback;
    }

    public void loadPayInfo() {
        ApiClient.init().getPayInfo(orderId, new RequestCallback<PayInfo>() {
            @Override
            public void onSuccess(@NonNull PayInfo info) {
                payInfo = info;
                if (callback != null) {
                    callback.onPayInfoLoaded(info);
                }
            }

            @Override
            public void onError(String s, String s1) {
                if (activity != null) {
                    showLoadFailDialog();
                }
            }
        });
    }

    /**
     * The confirm button finishes the activity and the cancel button has no listener; activity
     * must be non-null, which loadPayInfo checks before calling.
     */
    protected void showLoadFailDialog() {
        ToastUtils.showDialog(activity, R.string.kk_request_pay_fail_tip, R.string.kk_i_know, view -> closeActivity(view), R.string.kk_cancel, null, false, false);
    }

    private void closeActivity(View view) {
        activity.finish();
    }

    public void payByChannel(PayChannel channel) {
        if (payInfo == null) {
            return;
        }
        // Each channel's platform is built once with the activity current at that moment and
        // reused for later attempts through the same controller.
        switch (channel) {
            case wx:
                if (wxPlatform == null) {
                    wxPlatform = new PayPlatformWX(activity);
                }
                wxPlatform.startPay(payInfo);
                break;
            case zhifubao:
                if (aliPlatform == null) {
                    aliPlatform = new AlipayPresenter(activity);
                }
                aliPlatform.startPay(payInfo);
                break;
        }
    }

    public interface PayInfoCallback {
        void onPayInfoLoaded(PayInfo payInfo);
    }

    public enum PayChannel {
        zhifubao, wx
    }
}
