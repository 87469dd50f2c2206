/*
 * Drives one gateway session over a messenger from the factory. connect builds the URL and opens
 * it, onOpen sends the "create" request, and onSessionCreationSuccess stores the session id and
 * sends "join". Later room messages go out through sendMessage, stamped with the room, user and
 * app ids. Every outgoing request gets the next numeric transaction id, but only requests made
 * with callbacks are kept in the transactions map, and an answer carrying "Kk" removes and reports
 * to its entry. The connected flag follows the messenger's open, close and error events, and
 * destroy clears the session, the pending transactions and the flag.
 */
package com.galmeto.engine;

import android.content.Context;
import android.opengl.EGLContext;

import com.galmeto.engine.kkapi.IRtcEngineEventHandler;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway client: connects to the address the probe found, creates a session (transaction
 * "create"), then joins the room; every room message ("type") it receives goes to the gateway
 * callbacks, transaction answers to the transaction waiting for them.
 */
public class KKRtcServer implements IKkMessageObserver, IKkSessionCreationCallbacks {
    private static final String TAG = "KKRtcServer";
    private final IKkGatewayCallbacks gatewayCallbacks;
    private final IRtcEngineEventHandler sink;
    /**
     * Pending requests keyed by transaction id. It is concurrent because answers can arrive on a
     * messenger's worker thread: a REST post thread or the websocket listener.
     */
    private final ConcurrentHashMap<String, ITransactionCallbacks> transactions = new ConcurrentHashMap<>();
    private IKkMessenger messenger;
    private BigInteger sessionId;
    /**
     * Next transaction id, starting at 1; it is read and advanced only inside the synchronized
     * newTransaction.
     */
    private long nextTransaction = 1;
    private Context context;
    private boolean connected;

    public KKRtcServer(IKkGatewayCallbacks gatewayCallbacks, IRtcEngineEventHandler sink) {
        this.gatewayCallbacks = gatewayCallbacks;
        this.sink = sink;
    }

    public void initializeMediaContext(Context context, boolean audio, boolean video, boolean hardwareAcceleration,
                                       EGLContext eglContext) {
        this.context = context;
    }

    /**
     * serverAddr is "host:port" (websocket) or a full ws:// or http:// address; null leaves the
     * engine unconnected.
     */
    public void connect(String serverAddr) {
        if (serverAddr == null) {
            KkLog.error(TAG, "no gateway address");
            return;
        }
        String url = serverAddr.contains("://") ? serverAddr : "ws://" + serverAddr + "/";
        // messenger is assigned before connect() because onOpen sends through this field, and a
        // messenger may call onOpen from inside connect (the REST messenger does so
        // synchronously).
        messenger = KkMessagerFactory.createMessager(url, this, sink);
        messenger.connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public BigInteger getSessionId() {
        return sessionId;
    }

    /**
     * Ids come out as "1", "2", "3"… in call order, and synchronized stops two threads from
     * getting the same one. A null callbacks still uses up an id but registers nothing, so an
     * answer to that id is dropped in receivedNewMessage.
     */
    private synchronized String newTransaction(ITransactionCallbacks callbacks) {
        String id = String.valueOf(nextTransaction++);
        if (callbacks != null) {
            transactions.put(id, callbacks);
        }
        return id;
    }

    @Override
    public void onOpen() {
        connected = true;
        try {
            JSONObject create = new JSONObject();
            create.put("Kk", "create");
            // The create request carries no session id because none exists yet; this server is
            // given to the factory as the target of the create transaction.
            create.put("transaction", newTransaction(
                    KkTransactionCallbackFactory.createNewTransactionCallback(this, TransactionType.create)));
            messenger.sendMessage(create.toString());
        } catch (JSONException e) {
            onCallbackError(e.getMessage());
        }
    }

    /**
     * The session exists: join the room as this user.
     */
    @Override
    public void onSessionCreationSuccess(JSONObject obj) {
        try {
            // data.id is read as text, so "12345" becomes 12345. A missing data or id throws
            // JSONException, which is reported instead of joining.
            sessionId = new BigInteger(obj.getJSONObject("data").getString("id"));
            // The gateway callbacks hear of success before the join message is sent.
            gatewayCallbacks.onSuccess();
            JSONObject join = new JSONObject();
            join.put("type", "join");
            sendMessage(join);
        } catch (JSONException e) {
            onCallbackError(e.getMessage());
        }
    }

    /**
     * Asks the gateway for a plugin handle for these callbacks.
     */
    public void attach(IKkPluginCallbacks callbacks) {
        try {
            JSONObject attach = new JSONObject();
            attach.put("Kk", "attach");
            attach.put("plugin", callbacks.getPlugin().toString());
            attach.put("transaction", newTransaction(KkTransactionCallbackFactory.createNewTransactionCallback(
                    this, TransactionType.attach, callbacks.getPlugin(), callbacks)));
            // This needs a session id from onSessionCreationSuccess. Without one, the REST
            // messenger posts to the base URL and the websocket messenger leaves out session_id.
            messenger.sendMessage(attach.toString(), sessionId);
        } catch (JSONException e) {
            onCallbackError(e.getMessage());
        }
    }

    /**
     * Called by the attach transaction; every handle made here is listener-typed and sends through
     * this server.
     */
    void onPluginAttached(IKkPluginCallbacks callbacks, long handleId) {
        callbacks.success(new KkPluginHandle(this, callbacks.getPlugin(), handleId, callbacks,
                KkPluginHandle.PluginCallbacksType.listener, sink));
    }

    /**
     * A room message ("type"): sent with the room, user and app of the engine.
     */
    public void sendMessage(JSONObject message) {
        sendMessage(message, null);
    }

    public void sendMessage(JSONObject message, Long handleId) {
        // Before connect, or after destroy, room messages are logged and dropped.
        if (messenger == null) {
            KkLog.error(TAG, "not connected: " + message);
            return;
        }
        try {
            // The caller's JSONObject is changed in place. Any "transaction" it already holds is
            // replaced by a fresh id that has no callbacks behind it.
            message.put("roomId", gatewayCallbacks.getRoomID());
            message.put("userId", gatewayCallbacks.getUserID());
            message.put("appId", gatewayCallbacks.getAppID());
            message.put("transaction", newTransaction(null));
        } catch (JSONException e) {
            onCallbackError(e.getMessage());
            return;
        }
        // With a handle id the message goes to that plugin handle; without one it goes to the
        // session only.
        if (handleId != null) {
            messenger.sendMessage(message.toString(), sessionId, BigInteger.valueOf(handleId));
        } else {
            messenger.sendMessage(message.toString(), sessionId);
        }
    }

    /**
     * Answers to a transaction go to it; room messages go to the gateway callbacks.
     */
    @Override
    public void receivedNewMessage(JSONObject json) {
        // The null fallback makes a message without "transaction" skip the answer branch.
        String transaction = json.optString("transaction", null);
        // A message with both "Kk" and "transaction" is treated as an answer and never reaches
        // onMessage, even if it also has "type". remove reports each transaction at most once.
        if (json.has("Kk") && transaction != null) {
            ITransactionCallbacks callbacks = transactions.remove(transaction);
            if (callbacks != null) {
                callbacks.reportSuccess(json);
            }
            return;
        }
        // Messages with neither an answer shape nor "type" are ignored.
        if (json.has("type")) {
            gatewayCallbacks.onMessage(json);
        }
    }

    @Override
    public void onClose() {
        connected = false;
    }

    @Override
    public void onError(Exception ex) {
        // Any messenger error also clears the connected flag before the message is forwarded.
        connected = false;
        onCallbackError(ex.getMessage());
    }

    @Override
    public void onCallbackError(String error) {
        gatewayCallbacks.onCallbackError(error);
    }

    /**
     * Ends the session and closes the connection; waiting transactions are dropped.
     */
    public void destroy() {
        if (messenger != null) {
            try {
                // "destroy" is sent before disconnect so it still goes out over the open
                // messenger, and only once a session exists.
                if (sessionId != null) {
                    JSONObject destroy = new JSONObject();
                    destroy.put("Kk", "destroy");
                    destroy.put("transaction", newTransaction(null));
                    messenger.sendMessage(destroy.toString(), sessionId);
                }
            } catch (JSONException e) {
                onCallbackError(e.getMessage());
            }
            messenger.disconnect();
            messenger = null;
        }
        // Answers that arrive after this find no callbacks. nextTransaction is not reset, so ids
        // keep growing across sessions.
        transactions.clear();
        sessionId = null;
        connected = false;
    }
}
