/*
 * Receives WeChat's callback intents: onCreate or onNewIntent hands each intent to the OpenSDK,
 * which calls back onReq or onResp on this activity. Only a sign-in response goes on to the server
 * call in requestToken. Every path ends in finish(); on the server path this happens only once the
 * request callback has run.
 */
package com.mimeren.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.kk.common.ToastUtils;
import com.kk.common.bean.back.CheckTokenBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.event.EventPoster;

/**
 * Where WeChat answers a sign-in request. An accepted request brings a code, which the server
 * turns into an access token and openId (CheckTokenBack), posted as event 6 to the login and
 * account-safety screens; a cancel or refusal shows its message. The screen closes either way.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXApiFactory.create(this);
        // When the SDK does not take the intent, nothing else would close this screen, so it
        // closes here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matching the newest callback, since a running instance is
        // reused rather than recreated.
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
        // Only a sign-in answer carries a code; any other response type just closes the screen.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast relies on the type check above: a COMMAND_SENDAUTH response is handled as a
            // SendAuth.Resp, and its code feeds the token request.
            requestToken(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtils.show(R.string.kk_authorize_canceled);
            finish();
        } else {
            ToastUtils.show(R.string.kk_authorize_failed);
            finish();
        }
    }

    /**
     * finish() waits for the server's answer, so the activity stays open until onSuccess or
     * onError runs. An error shows the server's own message rather than the authorize-failed
     * string.
     */
    private void requestToken(String code) {
        ApiClient.init().getWechatAccessToken(WXApiFactory.APP_ID, code, new RequestCallback<CheckTokenBack>() {
            @Override
            public void onSuccess(@NonNull CheckTokenBack back) {
                EventPoster.postTypedPayload(6, back);
                finish();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                ToastUtils.showToast(errMsg);
                finish();
            }
        });
    }
}
