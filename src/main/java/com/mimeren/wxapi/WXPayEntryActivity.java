/*
 * Receives WeChat's pay callbacks the same way the sign-in entry does: each intent goes to the
 * OpenSDK, which calls onReq or onResp, and the screen closes on every path.
 */
package com.mimeren.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.event.EventPoster;

/**
 * Where WeChat answers a pay request. The result code (0 paid, -2 cancelled, other failed) is
 * posted as event 12 for PayPlatformWX, and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXApiFactory.create(this);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() matching the newest callback when the running instance is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are posted, and the raw errCode goes out unchanged, so listeners read
        // it as it is.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventPoster.postTypedPayload(12, resp.errCode);
        }
        finish();
    }
}
