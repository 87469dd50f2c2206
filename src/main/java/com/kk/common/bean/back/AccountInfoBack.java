/*
 * Groups three Union records under wechat, qq and phone, each with a unionid, nickname, portrait
 * URL and related user and person names.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

@Keep
public class AccountInfoBack {

    public Union wechat;
    public Union qq;
    public Union phone;//手机号相关的

    @Keep
    public class Union {
        public String unionid;
        public String nickName;
        public String portraitUrl;
        public String relativeUserName;
        public String relativePersonName;
    }
}
