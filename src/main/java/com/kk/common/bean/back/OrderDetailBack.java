package com.kk.common.bean.back;

import android.support.annotation.Keep;

import com.kk.common.bean.OrderDetail;

/**
 * One order with the server's clock (epoch ms), which the auto-close countdown runs on.
 */
@Keep
public class OrderDetailBack {
    public OrderDetail orderInfo;
    public long systemDate;
}
