/*
 * Holds one notification setting: the message type it applies to, whether notifying is switched
 * on, its title, a sort number and a group title, each as a plain field with a getter and setter.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class NotifyConfig {

    private String messageType; //string  备课讨论 msgMaterial

    private boolean notifyStatus; //bool  true

    private String messageTitle; //string  备课讨论消息提醒

    private int orderNum; //int  1 消息顺序

    /**
     * Has no sample value; it is stored apart from messageTitle, and nothing here derives one from
     * the other.
     */
    private String messageGroupTitle;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public boolean isNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(boolean notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getMessageGroupTitle() {
        return messageGroupTitle;
    }

    public void setMessageGroupTitle(String messageGroupTitle) {
        this.messageGroupTitle = messageGroupTitle;
    }
}
