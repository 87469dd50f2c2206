/*
 * Login response holding the User and Organ records, two flags and a token string.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

import com.kk.common.bean.Organ;
import com.kk.common.bean.User;

@Keep
public class LoginBack {
    public User userVo;
    public Organ orgVo;

    public boolean todayFirstLogin;// 是否今天第一次登录
    public boolean isMobileBinded;//是否绑定了手机号
    public String loginToken;
}
