package com.kk.common.bean.back;

import android.support.annotation.Keep;

/**
 * Payment state of an item order: status 1 = paid, anything else = not paid yet. orderId is the
 * order the success screen shows.
 */
@Keep
public class OrderStatusBack {
    public int status;
    public long orderId;
}
