package com.kk.common.bean.back;

import android.support.annotation.Keep;

/**
 * The order made by buying a course. needPay is false for a free course; otherwise payOrderId is
 * what the pay screen pays.
 */
@Keep
public class OrderBack {
    public boolean needPay;
    public long payOrderId;
}
