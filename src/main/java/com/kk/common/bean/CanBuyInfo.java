package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * Whether the user may buy the course now. When an unpaid order for it already exists, canBuy is
 * false and existOrderId names that order.
 */
@Keep
public class CanBuyInfo {
    public boolean canBuy;
    public long existOrderId;
}
