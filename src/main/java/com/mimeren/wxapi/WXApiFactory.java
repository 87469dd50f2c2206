package com.mimeren.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Creates the WeChat OpenSDK entry for this app, registered under the app's WeChat app id. Login
 * (WxLoginHelper, WXEntryActivity) and pay (PayPlatformWX) share it.
 */
public class WXApiFactory {

    /**
     * The app's WeChat app id, the same value the login screens send to the server with a WeChat
     * token.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static IWXAPI create(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }
}
