/*
 * Drives an Alipay payment and the follow-up check that the order was paid. The first startPay
 * call finds no signData, so it requests signed order data from the gateway in payInfo; the
 * response stores signData and calls startPay again, which runs the SDK pay task on a new thread.
 * That thread posts the SDK result to the handler, which on status 9000 calls checkPaySuccess to
 * query the order status after a delay. payInfo and signData are shared across these steps, and
 * release clears them and drops any pending handler work.
 */
package com.mimeren.main.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.PayInfo;
import com.kk.common.bean.back.OrderStatusBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.HttpClientProvider;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.event.EventPoster;
import app.ui.ResUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

@NBSInstrumented
public class AlipayPresenter extends PayPlatform {
    /**
     * Message code for the SDK result that runPayTask posts and the handler's switch reads.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;

    public AlipayPresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Removing all callbacks also cancels a delayed queryOrderStatus posted by checkPaySuccess, so
     * no query runs after release.
     */
    @Override
    protected void release() {
        payInfo = null;
        signData = null;
        //移除所有Handler消息
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Set by startPay; checkPaySuccess does nothing while it is null, and queryOrderStatus reads
     * its itemOrderId.
     */
    private PayInfo payInfo;

    /**
     * Called twice in a normal flow: first to fetch signData, then again from the gateway response
     * once signData is set.
     */
    @Override
    protected void startPay(PayInfo payInfo) {
        this.payInfo = payInfo;
        if (TextUtils.isEmpty(signData)) {
            fetchSignData(payInfo);
        } else {
            // payV2 blocks until the Alipay flow returns, so it runs off the calling thread.
            Runnable payRun = () -> runPayTask();
            Thread payThread = new Thread(payRun);
            payThread.start();
        }
    }

    private void runPayTask() {
        PayTask payTask = new PayTask(activity);
        Map<String, String> result = payTask.payV2(signData, true);
        AppLog.debug(logTag, result.toString());

        // Routes the result to the handler's thread, so the result handling runs there and not on
        // this worker thread.
        Message msg = new Message();
        msg.what = AlipayPresenter.MSG_PAY_RESULT;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Signed order string returned by the gateway; while empty, startPay fetches it instead of
     * paying.
     */
    private String signData;

    private void fetchSignData(PayInfo payInfo) {
        if (payInfo == null) return;
        // With a null payInfo or an empty gateway URL nothing is requested and no dialog is shown.
        if (!TextUtils.isEmpty(payInfo.payGatewayUrl)) {
            // The whole parameter JSON is URL-encoded into the single params query value.
            String url = payInfo.payGatewayUrl + "?params=" + buildPayParams(payInfo);
            AppLog.debug(logTag, "url => " + url);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();
            HttpClientProvider.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showPayFailDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx reply only closes the response; no failure dialog is shown.
                    if (response.isSuccessful()) {
                        String s = response.body().string();
                        AppLog.debug(logTag, "s => " + s);
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject json = NBSJSONObjectInstrumentation.init(s);
                                // TagCode 0 means the sign data can be used; a missing or
                                // non-numeric TagCode throws inside the try, which only prints the
                                // trace.
                                long retCode = Long.parseLong(json.optString("TagCode"));
                                if (retCode == 0) {
                                    json.optString("orderId");
                                    // Storing signData before calling startPay makes that call
                                    // take the pay-thread branch instead of fetching again.
                                    signData = json.optString("signData");
                                    startPay(payInfo);
                                } else {
                                    showPayFailDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }

    //构建支付平台必要参数
    private String buildPayParams(PayInfo payInfo) {
        // With no payInfo the params value is empty.
        if (payInfo == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("FuncTag", "10005901");
            json.put("payMoney", payInfo.amout);
            json.put("platform", 2);
            json.put("a", 20003);
            json.put("openAppId", payInfo.alipayOpenId);
            json.put("cpOrderId", "" + payInfo.payTaskId);
            json.put("c", 1);
            // The subject is encoded here and the JSON is encoded again below, so a space becomes
            // "+" here and "%2B" in the URL.
            json.put("subject", URLEncoder.encode(payInfo.paySubject, "UTF-8"));
            json.put("userId", payInfo.userId);
            json.put("paymentMode", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put above threw, the JSON holds only the fields added before the failure.
        String jsonStr = NBSJSONObjectInstrumentation.toString(json);
        try {
            return URLEncoder.encode(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding fails; the raw JSON is then returned unencoded.
        return jsonStr;
    }

    //校验支付是否成功
    public void checkPaySuccess() {
        AppLog.debug(logTag, "checkPaySuccess");
        // Also reached from the retry dialog, so each retry shows the loading text and waits
        // another second before querying.
        if (payInfo == null) return;
        activity.showLoading(activity.getString(R.string.kk_pay_success_and_refresh));
        // 延迟一秒查询
        handler.postDelayed(() -> queryOrderStatus(), 1000);
    }

    private void queryOrderStatus() {
        // Each successful reply closes the loading view and adds one to retryCount before the
        // status is checked.
        ApiClient.init().getOrderStatus(payInfo.itemOrderId, new RequestCallback<OrderStatusBack>() {
            @Override
            public void onSuccess(@NonNull OrderStatusBack orderStatusBack) {
                activity.dismissLoading();
                retryCount++;
                AppLog.debug(logTag, "checkPaySuccess orderStatus=>" + orderStatusBack.status + ", retryCount=>" + retryCount);
                //订单支付成功
                if (orderStatusBack != null && orderStatusBack.status == 1) {
                    EventPoster.postType(2);
                    Intent intent = new Intent(activity, PaySuccessActivity.class);
                    intent.putExtra("key_order_id", orderStatusBack.orderId);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // The first unpaid reply offers a re-query, and the second shows the final
                    // message whose button closes the page. Later unpaid replies show nothing.
                    if (retryCount == 1) {//弹出刷新失败弹框
                        ToastUtils.showConfirmDialog(activity,
                                ResUtils.getString(R.string.kk_pay_refresh), null,
                                ResUtils.getString(R.string.kk_re_refresh), v -> onRetryClick(v),
                                ResUtils.getString(R.string.kk_close), null,
                                false, false);
                    } else if (retryCount == 2) {//弹出提示弹框
                        Spanned message = Html.fromHtml(ToastUtils.getString(R.string.kk_refresh_fail_message));
                        ToastUtils.showConfirmDialog(activity, ToastUtils.getString(R.string.kk_refresh_fail),
                                message, ToastUtils.getString(R.string.kk_i_know), v -> onCloseClick(v),
                                null, null, false, false);
                    }
                }
            }

            //重新进行支付校验查询
            private void onRetryClick(View v) {
                checkPaySuccess();
            }

            //关闭当前页面
            private void onCloseClick(View v) {
                activity.finish();
            }

            // A failed query shows the server message and clears the loading view, without
            // counting as a retry.
            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
                activity.dismissLoading();
            }
        });
    }

    //处理支付结果
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_PAY_RESULT is handled; any other message code is ignored.
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parseResult();
                    String resultStatus = payResult.getResultStatus();
                    // 9000 leads to the server-side order check, and 6001 shows the cancel toast.
                    // Any other status is dropped without feedback.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AppLog.debug(logTag, "pay success");
                        checkPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtils.showToast(R.string.kk_cancel_deal);
                    }
                    break;
                }
            }
        }
    };
}
