package com.mimeren.wxapi;

import android.app.Activity;

import com.kk.common.ToastUtils;
import com.mimeren.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * WeChat sign-in: asks the WeChat app for an authorization code. WeChat answers through
 * WXEntryActivity, which turns the code into a token and posts it as event 6.
 */
public class WxLoginHelper {

    private static final String SCOPE = "snsapi_userinfo";
    private static final String STATE = "kk_wx_login";

    /**
     * Sends the authorization request; when WeChat is missing or refuses the request, the
     * authorization-failed message shows and no event follows.
     */
    public static void launchLogin(Activity activity) {
        IWXAPI api = WXApiFactory.create(activity);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        req.state = STATE;
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtils.show(R.string.kk_authorize_failed);
        }
    }
}
