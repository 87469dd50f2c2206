// Stand-in for RongCloud IMLib (io.rong.imlib.RongIMClient, not on Maven Central). It keeps the
// chat rooms in this process instead of on RongCloud's servers: connect() signs a user in from
// the IM token (tokens are "<userId>@<anything>", as the school-server stand-in issues them),
// joinChatRoom() makes the client a member, and sendMessage() stores the message, acknowledges it
// (SENDING, then SENT) and delivers a copy (RECEIVE, decoded from its bytes) to the receive
// listener of every other connected client in the room. A user banned in a room (the server-side
// ban, ChatRoomHub.ban) gets FORBIDDEN_IN_CHATROOM for his sends. Callbacks run on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1), RC_NET_UNAVAILABLE(30002), NOT_IN_CHATROOM(23406), FORBIDDEN_IN_CHATROOM(23408),
        RC_CHATROOM_NOT_EXIST(23410), RC_CONN_USER_OR_PASSWD_ERROR(31004), PARAMETER_ERROR(33003),
        RC_MSG_SIZE_OUT_OF_LIMIT(30016), CLIENT_NOT_INIT(33001);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return name();
        }
    }

    public enum ConnectionStatusListenerStatus {
        CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many messages are still queued after this one
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatusListenerStatus status);
    }

    /** Messages longer than this (encoded bytes) are refused, as RongCloud does (128 KB). */
    static final int MAX_MESSAGE_BYTES = 128 * 1024;

    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String userId;
    private final List<String> chatRooms = new ArrayList<>();

    private RongIMClient() {
    }

    public static void init(Context context) {
        getInstance();
    }

    public static void init(Context context, String appKey) {
        getInstance();
    }

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new AnnotationNotFoundException();
        }
        ChatRoomHub.register(type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Signs the user of the token in; "<userId>@..." tokens are accepted, others are incorrect.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        RongIMClient client = getInstance();
        String user = token == null || token.indexOf('@') <= 0 ? null : token.substring(0, token.indexOf('@'));
        client.handler.post(() -> {
            if (TextUtils.isEmpty(user)) {
                notifyStatus(ConnectionStatusListenerStatus.TOKEN_INCORRECT);
                if (callback != null) {
                    callback.onTokenIncorrect();
                }
                return;
            }
            client.userId = user;
            ChatRoomHub.connected(client);
            notifyStatus(ConnectionStatusListenerStatus.CONNECTED);
            if (callback != null) {
                callback.onSuccess(user);
            }
        });
        return client;
    }

    private static void notifyStatus(ConnectionStatusListenerStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    public String getCurrentUserId() {
        return userId;
    }

    public boolean isConnected() {
        return userId != null;
    }

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        handler.post(() -> {
            if (userId == null) {
                if (callback != null) {
                    callback.onError(ErrorCode.CLIENT_NOT_INIT);
                }
                return;
            }
            if (!chatRooms.contains(chatRoomId)) {
                chatRooms.add(chatRoomId);
            }
            ChatRoomHub.join(chatRoomId, userId);
            // The latest messages of the room are delivered on joining, as RongCloud does.
            List<Message> history = ChatRoomHub.latest(chatRoomId, defMessageCount);
            for (int i = 0; i < history.size(); i++) {
                deliver(ChatRoomHub.copyFor(history.get(i), userId), history.size() - 1 - i);
            }
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public void joinExistChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        joinChatRoom(chatRoomId, defMessageCount, callback);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        handler.post(() -> {
            chatRooms.remove(chatRoomId);
            if (userId != null) {
                ChatRoomHub.quit(chatRoomId, userId);
            }
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public boolean isInChatRoom(String chatRoomId) {
        return chatRooms.contains(chatRoomId);
    }

    /**
     * Sends a message to its target chat room: stored (onAttached), then acknowledged (onSuccess)
     * and delivered to the room's other members; or refused (onError) when the sender is not a
     * member, is banned there, or the message is too large.
     */
    public Message sendMessage(Message message, String pushContent, String pushData,
                               IRongCallback.ISendMessageCallback callback) {
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        message.setMessageId(ChatRoomHub.nextMessageId());
        MessageTag tag = message.getContent() == null ? null : message.getContent().getClass().getAnnotation(MessageTag.class);
        message.setObjectName(tag == null ? null : tag.value());
        if (callback != null) {
            callback.onAttached(message);
        }
        handler.post(() -> {
            ErrorCode error = null;
            byte[] data = message.getContent() == null ? null : message.getContent().encode();
            if (userId == null) {
                error = ErrorCode.CLIENT_NOT_INIT;
            } else if (data == null) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (data.length > MAX_MESSAGE_BYTES) {
                error = ErrorCode.RC_MSG_SIZE_OUT_OF_LIMIT;
            } else if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                    && !chatRooms.contains(message.getTargetId())) {
                error = ErrorCode.NOT_IN_CHATROOM;
            } else if (ChatRoomHub.isBanned(message.getTargetId(), userId)) {
                error = ErrorCode.FORBIDDEN_IN_CHATROOM;
            }
            if (error != null) {
                message.setSentStatus(Message.SentStatus.FAILED);
                if (callback != null) {
                    callback.onError(message, error);
                }
                return;
            }
            message.setSentStatus(Message.SentStatus.SENT);
            ChatRoomHub.store(message, data);
            if (callback != null) {
                callback.onSuccess(message);
            }
        });
        return message;
    }

    /**
     * Shorthand of sendMessage for a target and content.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    /**
     * Hub side: a message of a room this client is in.
     */
    void deliver(Message message, int left) {
        if (receiveListener != null && message != null) {
            receiveListener.onReceived(message, left);
        }
    }

    boolean isMemberOf(String chatRoomId) {
        return chatRooms.contains(chatRoomId);
    }

    String getUserId() {
        return userId;
    }

    Handler getHandler() {
        return handler;
    }

    public void logout() {
        disconnect();
    }

    public void disconnect() {
        for (String room : new ArrayList<>(chatRooms)) {
            if (userId != null) {
                ChatRoomHub.quit(room, userId);
            }
        }
        chatRooms.clear();
        ChatRoomHub.disconnected(this);
        userId = null;
        notifyStatus(ConnectionStatusListenerStatus.DISCONNECTED);
    }

    public static class AnnotationNotFoundException extends Exception {
    }
}
