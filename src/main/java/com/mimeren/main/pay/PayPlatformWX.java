/*
 * Runs a WeChat payment in three stages. startPay first fetches signed payment parameters from the
 * pay server over OkHttp, then calls itself again and hands them to the WeChat SDK as a PayReq.
 * The SDK result arrives later as a CustomEvent on EventBus; a 0 code makes the class query the
 * order status after a one second delay, opening the success screen when the server reports status
 * 1 and otherwise showing a retry dialog and then a failure dialog. The object stays registered on
 * EventBus from construction until release.
 */
package com.mimeren.main.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.PayInfo;
import com.kk.common.bean.back.OrderStatusBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.http.HttpClientProvider;
import com.kk.common.http.ServerConfig;
import com.mimeren.R;
import com.mimeren.wxapi.WXApiFactory;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.event.CustomEvent;
import app.event.EventPoster;
import app.ui.ResUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 微信支付平台
 *
 */
@NBSInstrumented
public class PayPlatformWX extends PayPlatform {

    /**
     * Kept from startPay so queryOrderStatus can read itemOrderId after the asynchronous round
     * trip.
     */
    private PayInfo payInfo;

    /**
     * Delayed status queries are posted through this handler so release can remove all of them at
     * once.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();

    /**
     * Cached parameters: once set, later startPay calls skip the network fetch and go straight to
     * the SDK.
     */
    private WXParams params;
    private IWXAPI api;

    public PayPlatformWX(BaseActivity activity) {
        super(activity);
        api = WXApiFactory.create(activity);
        // Must be balanced by release, which unregisters; until then SDK result events are
        // delivered to onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void startPay(PayInfo payInfo) {
        this.payInfo = payInfo;
        // The install check comes before any request, so no parameters are fetched when WeChat is
        // not installed.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(R.string.kk_payment_wx_not_installed);
            return;
        }
        // The first call fetches parameters; on success fetchWxParams calls startPay again, and
        // that second pass takes the else branch.
        if (params == null) {
            fetchWxParams(payInfo);
        } else {
            callWxPay();
        }
    }

    private void callWxPay() {
        AppLog.debug(logTag, " => callWxPay");
        PayReq req = new PayReq();
        req.appId = params.appid;
        req.partnerId = params.partnerid;
        req.prepayId = params.prepayid;
        req.packageValue = params.packageX;
        // timestamp is parsed as a long but PayReq takes it as text.
        req.timeStamp = String.valueOf(params.timestamp);
        req.sign = params.sign;
        req.nonceStr = params.noncestr;
        req.extData = String.valueOf(UserSession.getInstance().getUserId());
        api.sendReq(req);
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null) {
            return;
        }
        // Only event type 12 is handled and its payload is cast to Integer; only code 0 leads to a
        // server check, every other code just shows a toast and leaves the screen open.
        if (event.type == 12) {
            int type = (Integer) event.payload;
            switch (type) {
                case 0:
                    checkPaySuccess();
                    break;
                case -4:
                    //拒绝
                    ToastUtils.showToast(R.string.kk_payment_wx_failed);
                    break;
                case -2:
                    //用户取消
                    ToastUtils.showToast(R.string.kk_payment_wx_cancel);
                    break;
                default:
                    ToastUtils.showToast(R.string.kk_payment_wx_failed);
                    break;
            }
        }
    }

    /**
     * Returns without showing the loading indicator once release has cleared payInfo; the one
     * second delay goes through handler so release can cancel it.
     */
    public void checkPaySuccess() {
        AppLog.debug(logTag, "checkPaySuccess");
        if (payInfo == null) {
            return;
        }
        activity.showLoading(activity.getString(R.string.kk_pay_success_and_refresh));
        handler.postDelayed(() -> queryOrderStatus(), 1000L);
    }

    /**
     * 查询微信支付的订单结果
     */
    private void queryOrderStatus() {
        ApiClient.init().getOrderStatus(payInfo.itemOrderId, new RequestCallback<OrderStatusBack>() {
            @Override
            public void onSuccess(@NonNull OrderStatusBack back) {
                activity.dismissLoading();
                // retryCount counts replies over the life of this platform object. Example: the
                // first unpaid reply makes it 1 and shows the refresh dialog, whose retry button
                // calls checkPaySuccess again; a second unpaid reply makes it 2 and shows the
                // failure dialog; a third or later unpaid reply shows no dialog.
                retryCount++;
                AppLog.debug(logTag, "checkPaySuccess orderStatus=>" + back.status + ", retryCount=>" + retryCount);
                // Status 1 is the paid case: event type 2 is posted, the success screen gets the
                // server's order id, and the paying activity finishes.
                if (back != null && back.status == 1) {
                    //成功支付
                    EventPoster.postType(2);
                    Intent intent = new Intent(activity, PaySuccessActivity.class);
                    intent.putExtra("key_order_id", back.orderId);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    if (retryCount == 1) {
                        // 支付中
                        ToastUtils.showDialog(activity, ResUtils.getString(R.string.kk_pay_refresh), null,
                                ResUtils.getString(R.string.kk_re_refresh), view -> onRetryConfirm(view),
                                ResUtils.getString(R.string.kk_close), null, false, false);
                    } else if (retryCount == 2) {
                        // 支付失败
                        Spanned spanned = Html.fromHtml(ToastUtils.getString(R.string.kk_refresh_fail_message));
                        // The message is built from an HTML-formatted string resource, and the
                        // dialog's only button finishes the activity.
                        ToastUtils.showDialog(activity, ToastUtils.getString(R.string.kk_refresh_fail), spanned,
                                ToastUtils.getString(R.string.kk_i_know), view -> onCloseConfirm(view),
                                null, null, false, false);
                    }
                }
            }

            private void onRetryConfirm(View view) {
                checkPaySuccess();
            }

            private void onCloseConfirm(View view) {
                activity.finish();
            }

            // An error reply leaves retryCount unchanged, so the next successful reply continues
            // the count from where it was.
            @Override
            public void onError(String s, String s1) {
                ToastUtils.showToast(s1);
                activity.dismissLoading();
            }
        });
    }

    @Override
    protected void release() {
        // Unregistering stops further SDK results reaching this object, and removing handler
        // callbacks drops any pending status query before payInfo is cleared.
        EventBus.getDefault().unregister(this);
        params = null;
        api = null;
        payInfo = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 请求微信支付参数
     */
    private void fetchWxParams(final PayInfo payInfo) {
        if (payInfo == null) {
            return;
        }
        // The order parameters travel as URL-encoded JSON appended to the endpoint URL, and the
        // builder's default method makes this a GET with no body.
        String url = ServerConfig.ApiUrl.PAY_WECHAT.getUrl() + encodeOrderParams(payInfo);
        AppLog.debug(logTag, "url => "+ url);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        HttpClientProvider.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showPayFailDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error status or an empty body ends here without any dialog.
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    AppLog.debug(logTag, "s => "+ s);
                    if (!TextUtils.isEmpty(s)) {
                        Gson gson = new Gson();
                        params = (WXParams) (!(gson instanceof Gson) ? gson.fromJson(s, WXParams.class)
                                : NBSGsonInstrumentation.fromJson((Gson) gson, s, WXParams.class));
                        // Only this tag code counts as success; any other clears params so the
                        // next attempt fetches again. api is null after release, so a reply
                        // arriving later does not start payment.
                        if ("00000000".equals(params.TagCode)) {
                            if (api != null) {
                                startPay(payInfo);
                            }
                        } else {
                            params = null;
                            showPayFailDialog();
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * 对下单参数编码
     */
    private String encodeOrderParams(PayInfo payInfo) {
        // Null input yields an empty string, leaving the URL as the bare endpoint.
        if (payInfo == null) {
            return "";
        }
        // Fixed fields are sent alongside the amount, ids and open id from PayInfo; cpOrderId is
        // converted to text, and a failed put is only printed, so the request still goes out with
        // the fields set before it.
        JSONObject json = new JSONObject();
        try {
            json.put("FuncTag", "10005901");
            json.put("payMoney", payInfo.amout);
            json.put("platform", 2);
            json.put("a", 20003);
            json.put("c", 1);
            json.put("openAppId", TextUtils.isEmpty(payInfo.weixinOpenId) ? "YOUR_WX_APP_ID" : payInfo.weixinOpenId);
            json.put("cpOrderId", payInfo.payTaskId + "");
            json.put("userId", payInfo.userId);
            json.put("paymentMode", 22);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JSON text is URL-encoded as UTF-8 so it can be appended to the URL.
        String s = !(json instanceof JSONObject) ? json.toString()
                : NBSJSONObjectInstrumentation.toString(json);
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Keep
    class WXParams {
        public String TagCode;
        public String appid;
        public String callback;
        public String noncestr;
        public String orderId;
        @SerializedName("package")
        public String packageX;
        public String partnerid;
        public String prepayid;
        public String sign;
        public long timestamp;

    }
}
