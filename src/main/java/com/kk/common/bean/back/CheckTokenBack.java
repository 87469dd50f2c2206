package com.kk.common.bean.back;

import android.support.annotation.Keep;

/**
 * A third-party (WeChat or QQ) authorization: its access token and openId, and whether that
 * identity is already bound to an account.
 */
@Keep
public class CheckTokenBack {
    public String accessToken;
    public String openId;
    private boolean isBind;

    public boolean isBind() {
        return isBind;
    }
}
