/*
 * Plain holder for a third-party sign-in's openid, accessToken and appId.
 */
package com.mimeren.bean;

import android.support.annotation.Keep;

/**
 * QQ授权登录
 */
@Keep
public class QQBack {

    public String openid;
    public String accessToken;
    public String appId;
}
