/*
 * Base for payment channels: subclasses implement startPay and release and share the owning
 * activity, a log tag taken from the runtime class name, and a retry counter. showPayFailDialog
 * posts its dialog to the UI thread, so subclasses can call it from network callback threads, and
 * its confirm button finishes the activity.
 */
package com.mimeren.main.pay;

import android.view.View;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.PayInfo;
import com.mimeren.R;

public abstract class PayPlatform {

    protected BaseActivity activity;
    protected String logTag = getClass().getSimpleName();
    protected int retryCount;

    public PayPlatform(BaseActivity activity) {
        this.activity = activity;
    }

    protected abstract void startPay(PayInfo payInfo);

    protected abstract void release();

    protected void showPayFailDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showDialog(activity, R.string.kk_request_pay_fail_tip, R.string.kk_i_know, view -> closeActivity(view), R.string.kk_cancel, null, false, false);
            }

            private void closeActivity(View view) {
                activity.finish();
            }
        });
    }


}
