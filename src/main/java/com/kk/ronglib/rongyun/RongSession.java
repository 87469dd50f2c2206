package com.kk.ronglib.rongyun;

/**
 * The chat panel's session state: the private chat open from it, if any.
 */
public class RongSession {
    private PrivateChat privateChat;

    public PrivateChat getPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(PrivateChat privateChat) {
        this.privateChat = privateChat;
    }
}
