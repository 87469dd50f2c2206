/*
 * A transport that connects and disconnects, sends text messages optionally tagged with session
 * and handle IDs, and takes received text back in.
 */
package com.galmeto.engine;

import java.math.BigInteger;

public interface IKkMessenger {
    KkMessengerType getMessengerType();
    void sendMessage(String message);
    void sendMessage(String message, BigInteger sessionId);
    void sendMessage(String message, BigInteger sessionId, BigInteger handleId);
    void receivedMessage(String message);
    void connect();
    void disconnect();
}
