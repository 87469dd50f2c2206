// Stand-in for WeChat OpenSDK's WXAPIFactory (com.tencent.mm.opensdk:wechat-sdk-android-without-mta
// 6.6.4). The served SDK hands every request to the WeChat app, which is not on this machine, so
// payment and sign-in could never answer. This stand-in plays the WeChat app's part the way WeChat
// does it: a request is answered by starting the app's own wxapi entry activity with the response
// in the intent, and handleIntent there hands it to the IWXAPIEventHandler. It is billing and
// sign-in, so it answers "cancelled" (errCode -2): a pay request stays unpaid and a sign-in request
// is not signed in. Only a test's own call to setTestPayPaid(true) makes pay requests answer paid
// (errCode 0), and only its call to setTestAuthCode(code) makes sign-in requests answer signed in
// with that authorization code (errCode 0). The served model classes (PayReq, PayResp, SendAuth) are used as they are.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.utils.ILog;

public class WXAPIFactory {

    /** Bundle key the served BaseResp.toBundle writes the response type under. */
    private static final String KEY_COMMAND_TYPE = "_wxapi_command_type";

    private static volatile boolean testPayPaid;
    private static volatile String testAuthCode;

    /** For tests only: true makes pay requests answer paid; false (the default) cancelled. */
    public static void setTestPayPaid(boolean paid) {
        testPayPaid = paid;
    }

    /** For tests only: the code sign-in requests answer with; null (the default) means cancelled. */
    public static void setTestAuthCode(String code) {
        testAuthCode = code;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context, appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean detached;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            return registerApp(appId, 0);
        }

        @Override
        public boolean registerApp(String appId, long flags) {
            if (appId != null) {
                this.appId = appId;
            }
            return !detached;
        }

        @Override
        public void unregisterApp() {
        }

        /** Hands a response that sendReq put into an entry activity's intent to the handler. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (detached || intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt(KEY_COMMAND_TYPE, ConstantsAPI.COMMAND_UNKNOWN)) {
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp(extras);
                    break;
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp(extras);
                    break;
                default:
                    return false;
            }
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return !detached;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean openWXApp() {
            return false;
        }

        /**
         * Answers a PayReq (cancelled unless a test set paid) or a SendAuth.Req (cancelled unless a
         * test set a code) through
         * the app's wxapi.WXPayEntryActivity or wxapi.WXEntryActivity; other requests are refused.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            if (detached || req == null) {
                return false;
            }
            BaseResp resp;
            String entry;
            if (req instanceof PayReq) {
                PayReq payReq = (PayReq) req;
                PayResp payResp = new PayResp();
                payResp.prepayId = payReq.prepayId;
                payResp.extData = payReq.extData;
                payResp.errCode = testPayPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                resp = payResp;
                entry = ".wxapi.WXPayEntryActivity";
            } else if (req instanceof SendAuth.Req) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.state = ((SendAuth.Req) req).state;
                String code = testAuthCode;
                authResp.code = code;
                authResp.errCode = code != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                resp = authResp;
                entry = ".wxapi.WXEntryActivity";
            } else {
                return false;
            }
            resp.transaction = req.transaction;
            resp.openId = req.openId;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean sendResp(BaseResp resp) {
            return false;
        }

        @Override
        public void detach() {
            detached = true;
        }

        @Override
        public void setLogImpl(ILog log) {
        }
    }
}
