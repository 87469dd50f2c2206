// Stand-in for RongCloud IMLib (io.rong.imlib.model.MessageContent, not on Maven Central): the
// body of a message; subclasses encode themselves to bytes (JSON) and are named by @MessageTag.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    protected MessageContent() {
    }

    protected MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
