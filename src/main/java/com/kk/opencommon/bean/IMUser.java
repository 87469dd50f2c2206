package com.kk.opencommon.bean;

import android.support.annotation.Keep;

/**
 * The user's entry to the room's chat: the IM user id, the IM connect token and the chat room to
 * join.
 */
@Keep
public class IMUser {
    public String imUid;
    public String token;
    public String chatRoomId;
}
