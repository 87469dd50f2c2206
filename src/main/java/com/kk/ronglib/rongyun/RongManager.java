package com.kk.ronglib.rongyun;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.kk.opencommon.bean.IMUser;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.http.ResultCallback;
import com.kk.opencommon.http.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.LimitChatMessage;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import util.Logger;

/**
 * The room's chat connection: init asks the classroom server for the chat entry
 * (api/classroom/chatroom), connects to RongCloud with it and joins the room's chat room. Texts
 * are sent there with the sender's name, portrait and role; messages of the room go to the chat
 * panels (RongListener) added. The user provider answers who the users are.
 */
public class RongManager {
    private static final String TAG = "RongManager";
    private static final int HISTORY_COUNT = 20;

    /**
     * Who the local user is and who is in the room, for the senders of messages.
     */
    public interface UserProvider {
        KCUser getCurrentUser();

        List<KCUser> getUserList();
    }

    private static boolean typesRegistered;
    private final List<RongListener> listeners = new ArrayList<>();
    private UserProvider userProvider;
    private String chatRoomId;
    private boolean joined;
    private boolean released;

    /**
     * Enters the chat of the room: chat entry, connect, join. A failure only leaves the chat
     * unjoined (sends then fail).
     */
    public void init(Context context, int roomId) {
        RongIMClient.init(context);
        registerTypes();
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            dispatchReceived(message);
            return true;
        });
        RetrofitManager.getInstance().enterChatRoom(roomId, new ResultCallback<IMUser>() {
            @Override
            public void onSuccess(IMUser imUser) {
                if (imUser != null && !released) {
                    connect(imUser);
                }
            }

            @Override
            public void onError(String code, String msg) {
                Logger.e(TAG, "enterChatRoom " + code + " " + msg);
            }
        });
    }

    private static void registerTypes() {
        if (typesRegistered) {
            return;
        }
        try {
            RongIMClient.registerMessageType(LimitChatMessage.class);
            RongIMClient.registerMessageType(AskMessage.class);
            typesRegistered = true;
        } catch (RongIMClient.AnnotationNotFoundException e) {
            Logger.e(TAG, "registerMessageType " + e);
        }
    }

    private void connect(IMUser imUser) {
        chatRoomId = imUser.chatRoomId;
        RongIMClient.connect(imUser.token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                if (released) {
                    RongIMClient.getInstance().disconnect();
                    return;
                }
                RongIMClient.getInstance().joinChatRoom(chatRoomId, HISTORY_COUNT, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        if (released) {
                            RongIMClient.getInstance().quitChatRoom(chatRoomId, null);
                            RongIMClient.getInstance().disconnect();
                            return;
                        }
                        joined = true;
                        notifyConnection(joined);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.e(TAG, "joinChatRoom " + errorCode);
                        notifyConnection(false);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.e(TAG, "connect " + errorCode);
                notifyConnection(false);
            }

            @Override
            public void onTokenIncorrect() {
                Logger.e(TAG, "connect: token incorrect");
                notifyConnection(false);
            }
        });
    }

    public void setUserProvider(UserProvider provider) {
        this.userProvider = provider;
    }

    public boolean isJoined() {
        return joined;
    }

    void addListener(RongListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(RongListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends a text to the room's chat, marked with the local user's name, portrait and role.
     */
    public void sendText(String text, IRongCallback.ISendMessageCallback callback) {
        TextMessage content = TextMessage.obtain(text);
        KCUser self = userProvider != null ? userProvider.getCurrentUser() : null;
        if (self != null) {
            content.setUserInfo(toUserInfo(self));
            JsonObject extra = new JsonObject();
            extra.addProperty("identity", self.identity);
            content.setExtra(extra.toString());
        }
        send(content, callback);
    }

    private void send(MessageContent content, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM,
                chatRoomId == null ? "" : chatRoomId, content, null, null, callback);
    }

    static UserInfo toUserInfo(KCUser user) {
        return new UserInfo(String.valueOf(user.userId), user.nickname,
                TextUtils.isEmpty(user.portrait) ? null : Uri.parse(user.portrait));
    }

    /**
     * The user of a sender id as the provider knows it, or null.
     */
    KCUser findUser(String senderId) {
        if (userProvider == null || userProvider.getUserList() == null || senderId == null) {
            return null;
        }
        for (KCUser user : userProvider.getUserList()) {
            if (senderId.equals(String.valueOf(user.userId))) {
                return user;
            }
        }
        return null;
    }

    private void dispatchReceived(Message message) {
        if (message == null || (chatRoomId != null && !chatRoomId.equals(message.getTargetId()))) {
            return;
        }
        for (RongListener listener : new ArrayList<>(listeners)) {
            listener.onReceived(message);
        }
    }

    private void notifyConnection(boolean connected) {
        for (RongListener listener : new ArrayList<>(listeners)) {
            listener.onConnectionChanged(connected);
        }
    }

    /**
     * The room went full screen: the chat panels fold away.
     */
    public void onEnterFullScreen() {
        for (RongListener listener : new ArrayList<>(listeners)) {
            listener.setPanelVisible(false);
        }
    }

    public void onExitFullScreen() {
        for (RongListener listener : new ArrayList<>(listeners)) {
            listener.setPanelVisible(true);
        }
    }

    /**
     * The users changed: the panels show the senders anew.
     */
    public void refreshUserList() {
        for (RongListener listener : new ArrayList<>(listeners)) {
            listener.refresh();
        }
    }

    public void refreshMembers() {
        refreshUserList();
    }

    /**
     * A private chat was opened: it is the panels' open one.
     */
    void onPrivateChatOpened(PrivateChat chat) {
        for (RongListener listener : new ArrayList<>(listeners)) {
            listener.getSession().setPrivateChat(chat);
        }
    }

    /**
     * The teacher's answer to the raised hand, shown in the chat panels.
     */
    public void dispatchHandResponse(boolean accepted, int fromUid) {
        for (RongListener listener : new ArrayList<>(listeners)) {
            listener.onHandResponse(accepted, fromUid);
        }
    }

    /**
     * Leaves the chat room and the connection; the panels stop receiving.
     */
    public void release() {
        released = true;
        joined = false;
        listeners.clear();
        RongIMClient.setOnReceiveMessageListener(null);
        if (chatRoomId != null) {
            RongIMClient.getInstance().quitChatRoom(chatRoomId, null);
        }
        RongIMClient.getInstance().disconnect();
    }

    public void disconnect() {
        release();
    }
}
