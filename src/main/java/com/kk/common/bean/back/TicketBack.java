package com.kk.common.bean.back;

import android.support.annotation.Keep;

/**
 * A one-time login ticket for a web page; it replaces "${ticket}" in the page URL.
 */
@Keep
public class TicketBack {
    public String ticket;
}
