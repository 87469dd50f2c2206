/*
 * Carries gateway messages over plain HTTP. Every send is one POST on its own thread, and the
 * reply body is parsed and passed to the observer as one or more messages. There is no lasting
 * connection: connect and disconnect only set the flag and notify the observer.
 */
package com.galmeto.engine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway over HTTP: each message is POSTed to the gateway URL (with /sessionId[/handleId]);
 * the reply body is one message or an array of them.
 */
public class KkRestMessenger implements IKkMessenger {
    private static final String TAG = "KkRestMessenger";
    private final String uri;
    private final IKkMessageObserver handler;
    private boolean connected;

    public KkRestMessenger(String uri, IKkMessageObserver handler) {
        this.uri = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
        this.handler = handler;
    }

    @Override
    public KkMessengerType getMessengerType() {
        return KkMessengerType.restful;
    }

    @Override
    public void connect() {
        connected = true;
        // onOpen runs synchronously, inside the caller's connect.
        handler.onOpen();
    }

    @Override
    public void disconnect() {
        connected = false;
        handler.onClose();
    }

    @Override
    public void sendMessage(String message) {
        post(uri, message);
    }

    @Override
    public void sendMessage(String message, BigInteger sessionId) {
        // Without a session the message goes to the base URI.
        post(sessionId == null ? uri : uri + "/" + sessionId, message);
    }

    @Override
    public void sendMessage(String message, BigInteger sessionId, BigInteger handleId) {
        post(uri + "/" + sessionId + "/" + handleId, message);
    }

    private void post(final String url, final String message) {
        // A new thread per message, so replies can come back out of order and the observer is
        // called on these threads.
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(message.getBytes("UTF-8"));
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // For an error status getInputStream throws, which lands in the catch and reaches
                // onError like a network failure.
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    // read returns -1 at the end of the body, which ends the loop.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
                receivedMessage(body.toString("UTF-8"));
            } catch (Exception e) {
                KkLog.error(TAG, "post " + url + " " + e);
                handler.onError(e);
            }
        }).start();
    }

    @Override
    public void receivedMessage(String message) {
        try {
            String text = message.trim();
            // A body "[{…},{…}]" gives two receivedNewMessage calls in array order, and a blank
            // body gives none. On a bad element, the elements before it have already been
            // delivered.
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    handler.receivedNewMessage(array.getJSONObject(i));
                }
            } else if (!text.isEmpty()) {
                handler.receivedNewMessage(new JSONObject(text));
            }
        } catch (JSONException e) {
            handler.onError(e);
        }
    }
}
