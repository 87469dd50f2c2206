package com.kk.ronglib.rongyun;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kk.opencommon.bean.KCUser;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.LimitChatMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import res.R;
import util.UiUtils;

/**
 * A chat panel of the room: the message list (recycler_view of its root) with the chat room's
 * messages, the page's questions and the room's tips, and the chat's state (allowed or banned,
 * the teacher online, a private chat open). Taps in the list go to the session callback.
 */
public class RongListener implements ChatAdapter.MessageActionListener {
    private static int nextTipId = -1;

    protected final Activity activity;
    protected final View rootView;
    protected final RongManager rongManager;
    protected RongSessionCallback callback;
    protected final RecyclerView recyclerView;
    protected final ChatAdapter adapter;
    private final RongSession session = new RongSession();
    private boolean chatEnabled = true;

    public RongListener(Activity activity, View rootView, RongManager rongManager) {
        this(activity, rootView, rongManager, null);
    }

    public RongListener(Activity activity, View rootView, RongManager rongManager, RongSessionCallback callback) {
        this.activity = activity;
        this.rootView = rootView;
        this.rongManager = rongManager;
        this.callback = callback;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        adapter = new ChatAdapter(activity, recyclerView);
        adapter.setListener(this);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
        }
        rongManager.addListener(this);
        View send = rootView.findViewById(R.id.tv_chat_send);
        if (send != null) {
            send.setOnClickListener(v -> sendInput());
        }
    }

    /**
     * The send button: the typed text goes to the room's chat (shown as sending, then sent or
     * failed), unless it is blank or the chat is banned (then the ban is shown).
     */
    private void sendInput() {
        android.widget.EditText input = rootView.findViewById(R.id.et_chat_input);
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (!chatEnabled) {
            UiUtils.showToast(R.string.op_self_disable_chat);
            return;
        }
        input.setText("");
        rongManager.sendText(text, new SendCallback(adapter));
    }

    public void setCallback(RongSessionCallback callback) {
        this.callback = callback;
    }

    public RongSession getSession() {
        return session;
    }

    public boolean isReady() {
        return rongManager.isJoined();
    }

    /**
     * The teacher left (false) or is in the room; a private chat open with the teacher ends when
     * the teacher leaves.
     */
    public void setTeacherOnline(boolean online) {
        PrivateChat privateChat = session.getPrivateChat();
        if (!online && privateChat != null && privateChat.isActive()) {
            privateChat.close();
        }
    }

    /**
     * The teacher banned the chat: the local user can't send until enableChat.
     */
    public void disableChat() {
        chatEnabled = false;
    }

    public void enableChat() {
        chatEnabled = true;
    }

    /**
     * The local microphone closed (true) or opened; this panel shows no microphone of its own.
     */
    public void onSelfMuteChanged(boolean muted) {
    }

    /**
     * Puts a room tip (the class started, the chat is banned…) into the list as a tip row.
     */
    public void addTip(String text) {
        LimitChatMessage content = LimitChatMessage.obtain(text);
        if (content == null) {
            return;
        }
        Message tip = Message.obtain("", Conversation.ConversationType.CHATROOM, content);
        tip.setMessageId(nextTipId--);
        tip.setMessageDirection(Message.MessageDirection.RECEIVE);
        tip.setSentTime(System.currentTimeMillis());
        adapter.addMessage(tip);
    }

    public void onAskingList(List<AskMessage> askMessages) {
        List<Message> messages = new ArrayList<>();
        for (AskMessage ask : askMessages) {
            messages.add(askRow(ask));
        }
        adapter.refreshMessages(messages);
    }

    public void onAskingQuestion(AskMessage askMessage) {
        if (askMessage != null) {
            adapter.addMessage(askRow(askMessage));
        }
    }

    /**
     * A user pressed "+1" on the question sid.
     */
    public void onAskAgain(int userId, String sid) {
        adapter.increaseAskCount(userId, sid);
    }

    private Message askRow(AskMessage ask) {
        Message message = Message.obtain("", Conversation.ConversationType.CHATROOM, ask);
        message.setMessageId(nextTipId--);
        message.setSentTime(System.currentTimeMillis());
        return message;
    }

    /**
     * A message of the room's chat: its sender is filled in from the users when the message
     * carries none; the session callback hears about texts.
     */
    void onReceived(Message message) {
        MessageContent content = message.getContent();
        if (content != null && content.getUserInfo() == null) {
            KCUser sender = rongManager.findUser(message.getSenderUserId());
            if (sender != null) {
                content.setUserInfo(RongManager.toUserInfo(sender));
            }
        }
        adapter.addMessage(message);
        if (content instanceof TextMessage && callback != null) {
            String text = ((TextMessage) content).getContent();
            callback.onChatMessage(message.getSenderUserId(), text, false);
            callback.onMessageReceived(text);
        }
    }

    void onConnectionChanged(boolean connected) {
        if (callback != null) {
            callback.onConnectionChanged(connected);
        }
    }

    /**
     * The teacher's answer to the raised hand, as a tip.
     */
    void onHandResponse(boolean accepted, int fromUid) {
        if (!accepted) {
            addTip(UiUtils.getString(R.string.op_hand_refused));
        }
    }

    void setPanelVisible(boolean visible) {
        if (recyclerView != null) {
            recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Folds the panel's input away (the soft keyboard).
     */
    public void collapse() {
        UiUtils.hideSoftInput(activity);
    }

    /**
     * Back closes an open private chat first; true when it did.
     */
    public boolean handleBack() {
        PrivateChat privateChat = session.getPrivateChat();
        if (privateChat != null && privateChat.isActive()) {
            privateChat.close();
            return true;
        }
        return false;
    }

    /**
     * Stops receiving; the chat connection stays with its manager.
     */
    public void release() {
        rongManager.removeListener(this);
        PrivateChat privateChat = session.getPrivateChat();
        if (privateChat != null) {
            privateChat.close();
        }
    }

    public void destroy() {
        release();
    }

    /**
     * A failed text is sent again, unless the chat is banned (then the ban is shown).
     */
    @Override
    public void onResend(Message message, int position) {
        MessageContent content = message.getContent();
        if (!chatEnabled) {
            addTip(UiUtils.getString(R.string.op_self_disable_chat));
            return;
        }
        if (content instanceof TextMessage) {
            adapter.removeMessage(position);
            adapter.notifyDataSetChanged();
            rongManager.sendText(((TextMessage) content).getContent(), new SendCallback(adapter));
        }
    }

    @Override
    public void onUserClick(UserInfo userInfo) {
        if (callback != null) {
            callback.onUserInfo(userInfo);
        }
    }

    @Override
    public void onAskClick(String sid) {
        if (callback != null) {
            callback.onAgainQuestion(sid);
        }
    }

    /**
     * Shows a sent text in the list and follows its state: sending, sent or failed.
     */
    static class SendCallback implements io.rong.imlib.IRongCallback.ISendMessageCallback {
        private final ChatAdapter adapter;

        SendCallback(ChatAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAttached(Message message) {
            adapter.addMessage(message);
        }

        @Override
        public void onSuccess(Message message) {
            adapter.refreshMessageStatus(message);
        }

        @Override
        public void onError(Message message, io.rong.imlib.RongIMClient.ErrorCode errorCode) {
            adapter.refreshMessageStatus(message);
        }
    }
}
