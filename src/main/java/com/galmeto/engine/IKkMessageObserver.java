/*
 * Receives transport lifecycle events and each incoming message already parsed as JSON.
 */
package com.galmeto.engine;

import org.json.JSONObject;

/**
 * 用于处理所有收到的消息(主要分为RTP协议WebRTC相关操作的消息和其他消息)
 */
interface IKkMessageObserver {
    void onOpen();
    void receivedNewMessage(JSONObject json);
    void onClose();
    void onError(Exception ex);
}
