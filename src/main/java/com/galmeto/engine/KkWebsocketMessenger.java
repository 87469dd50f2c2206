/*
 * Carries gateway messages over one OkHttp websocket. connect opens it and routes its open, text,
 * close and failure events to the observer. Sends that carry session or handle ids add them as
 * JSON fields before the frame goes out, and sends made before connect or after disconnect are
 * dropped.
 */
package com.galmeto.engine;

import com.galmeto.engine.kkapi.IRtcEngineEventHandler;

import java.math.BigInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway over a websocket: each text frame is one JSON message; session and handle ids ride
 * in the message.
 */
public class KkWebsocketMessenger implements IKkMessenger {
    private static final String TAG = "KkWebsocketMessenger";
    private final String uri;
    private final IKkMessageObserver handler;
    private final IRtcEngineEventHandler sink;
    private WebSocket client;

    public KkWebsocketMessenger(String uri, IKkMessageObserver handler, IRtcEngineEventHandler sink) {
        this.uri = uri;
        this.handler = handler;
        this.sink = sink;
    }

    @Override
    public KkMessengerType getMessengerType() {
        return KkMessengerType.websocket;
    }

    @Override
    public void connect() {
        Request request = new Request.Builder().url(uri.replaceFirst("^ws", "http")).build();
        client = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Listener events run on OkHttp's threads, not the caller's.
                handler.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                receivedMessage(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                handler.onClose();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                KkLog.error(TAG, "websocket failure " + t);
                // Throwables that are not Exceptions are wrapped so the observer always gets an
                // Exception; the sink is told of the lost connection after that.
                handler.onError(t instanceof Exception ? (Exception) t : new Exception(t));
                if (sink != null) {
                    sink.onConnectionLost();
                }
            }
        });
    }

    @Override
    public void disconnect() {
        if (client != null) {
            // 1000 is the normal-closure code. Clearing client makes later sends no-ops.
            client.close(1000, "bye");
            client = null;
        }
    }

    @Override
    public void sendMessage(String message) {
        if (client != null) {
            client.send(message);
        }
    }

    @Override
    public void sendMessage(String message, BigInteger sessionId) {
        sendMessage(message, sessionId, null);
    }

    @Override
    public void sendMessage(String message, BigInteger sessionId, BigInteger handleId) {
        try {
            // {"Kk":"attach"} with session 7 gains a "session_id" field; null ids are left out. If
            // the text does not parse, onError runs and nothing is sent.
            JSONObject obj = new JSONObject(message);
            if (sessionId != null) {
                obj.put("session_id", sessionId);
            }
            if (handleId != null) {
                obj.put("handle_id", handleId);
            }
            sendMessage(obj.toString());
        } catch (JSONException e) {
            handler.onError(e);
        }
    }

    @Override
    public void receivedMessage(String message) {
        try {
            // Each frame must be one JSON object; anything else goes to onError.
            handler.receivedNewMessage(new JSONObject(message));
        } catch (JSONException e) {
            handler.onError(e);
        }
    }
}
