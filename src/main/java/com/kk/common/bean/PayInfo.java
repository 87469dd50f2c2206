/*
 * A plain holder of payment fields: order serial, status and id, amount, pay task, user and open
 * ids, subject and gateway URL. It has no logic.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class PayInfo {
    public String alipayOpenId;
    public long amout;
    public String itemOrderAutoClosed;
    public String itemOrderSerial;
    public int itemOrderStatus;
    public long itemOrderId;
    public boolean needPay;
    public boolean openWeixin;
    public String paySubject;
    public long payTaskId;
    public long userId;
    public String weixinOpenId;
    public String payGatewayUrl;
}
