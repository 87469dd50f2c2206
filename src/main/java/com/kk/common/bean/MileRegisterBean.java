package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * Answer to registering by phone: the new account's login ticket.
 */
@Keep
public class MileRegisterBean {
    private String loginTicket;

    public String getLoginTicket() {
        return loginTicket;
    }
}
