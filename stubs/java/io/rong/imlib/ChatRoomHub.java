// Stand-in for RongCloud's chat-room service (not on Maven Central; see RongIMClient): the rooms
// of this process, their members, stored messages and banned users. Each connected client gets
// copies of the messages sent to its rooms by others, decoded from the sent bytes into the
// registered content type of the message's tag (unregistered types arrive as UnknownMessage).
package io.rong.imlib;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.message.TextMessage;

public final class ChatRoomHub {
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static final Map<String, Set<String>> MEMBERS = new HashMap<>();
    private static final Map<String, Set<String>> BANNED = new HashMap<>();
    private static final Map<String, List<Message>> MESSAGES = new HashMap<>();
    private static final Map<Message, byte[]> DATA = new HashMap<>();
    private static final List<RongIMClient> CLIENTS = new ArrayList<>();
    private static int lastMessageId;

    static {
        TYPES.put("RC:TxtMsg", TextMessage.class);
    }

    private ChatRoomHub() {
    }

    static synchronized void register(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    static synchronized int nextMessageId() {
        return ++lastMessageId;
    }

    static synchronized void connected(RongIMClient client) {
        if (!CLIENTS.contains(client)) {
            CLIENTS.add(client);
        }
    }

    static synchronized void disconnected(RongIMClient client) {
        CLIENTS.remove(client);
    }

    static synchronized void join(String room, String userId) {
        set(MEMBERS, room).add(userId);
    }

    static synchronized void quit(String room, String userId) {
        set(MEMBERS, room).remove(userId);
    }

    /** The members of a room (user ids). */
    public static synchronized Set<String> getMembers(String room) {
        return new HashSet<>(set(MEMBERS, room));
    }

    /** Bans a user from sending in a room (RongCloud's server-side chat-room ban). */
    public static synchronized void ban(String room, String userId) {
        set(BANNED, room).add(userId);
    }

    /** Lifts a ban. */
    public static synchronized void unban(String room, String userId) {
        set(BANNED, room).remove(userId);
    }

    static synchronized boolean isBanned(String room, String userId) {
        return set(BANNED, room).contains(userId);
    }

    /** The messages sent to a room so far, oldest first. */
    public static synchronized List<Message> getMessages(String room) {
        List<Message> list = MESSAGES.get(room);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    static synchronized List<Message> latest(String room, int count) {
        List<Message> list = getMessages(room);
        return count <= 0 || list.size() <= count ? list : list.subList(list.size() - count, list.size());
    }

    /**
     * Stores a sent message and hands a received copy to every other client in its room.
     */
    static void store(Message message, byte[] data) {
        List<RongIMClient> receivers = new ArrayList<>();
        synchronized (ChatRoomHub.class) {
            List<Message> list = MESSAGES.get(message.getTargetId());
            if (list == null) {
                list = new ArrayList<>();
                MESSAGES.put(message.getTargetId(), list);
            }
            list.add(message);
            DATA.put(message, data);
            for (RongIMClient client : CLIENTS) {
                if (client.isMemberOf(message.getTargetId())
                        && !message.getSenderUserId().equals(client.getUserId())) {
                    receivers.add(client);
                }
            }
        }
        for (RongIMClient client : receivers) {
            Message copy = copyFor(message, client.getUserId());
            client.getHandler().post(() -> client.deliver(copy, 0));
        }
    }

    /**
     * The message as the given user receives it: a new content decoded from the sent bytes.
     */
    static Message copyFor(Message sent, String receiverId) {
        byte[] data;
        synchronized (ChatRoomHub.class) {
            data = DATA.get(sent);
        }
        Message copy = Message.obtain(sent.getTargetId(), sent.getConversationType(), decode(sent.getObjectName(), data));
        copy.setMessageId(nextMessageId());
        copy.setSenderUserId(sent.getSenderUserId());
        copy.setObjectName(sent.getObjectName());
        copy.setSentTime(sent.getSentTime());
        copy.setReceivedTime(System.currentTimeMillis());
        copy.setSentStatus(Message.SentStatus.RECEIVED);
        copy.setMessageDirection(sent.getSenderUserId() != null && sent.getSenderUserId().equals(receiverId)
                ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        copy.setExtra(sent.getExtra());
        return copy;
    }

    private static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (ChatRoomHub.class) {
            type = objectName == null ? null : TYPES.get(objectName);
        }
        if (type != null && data != null) {
            try {
                Constructor<? extends MessageContent> ctor = type.getConstructor(byte[].class);
                return ctor.newInstance((Object) data);
            } catch (Exception e) {
                // falls through to UnknownMessage
            }
        }
        return new UnknownMessage(data);
    }

    private static Set<String> set(Map<String, Set<String>> map, String room) {
        Set<String> set = map.get(room);
        if (set == null) {
            set = new HashSet<>();
            map.put(room, set);
        }
        return set;
    }

    /**
     * Sends a message to a room as the given user from outside this app (RongCloud's server-side
     * chat-room publish): stored and delivered to the room's connected members but the sender.
     */
    public static Message publish(String room, String fromUserId, MessageContent content) {
        Message message = Message.obtain(room, io.rong.imlib.model.Conversation.ConversationType.CHATROOM, content);
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        message.setObjectName(tag == null ? null : tag.value());
        message.setSenderUserId(fromUserId);
        message.setMessageId(nextMessageId());
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENT);
        store(message, content.encode());
        return message;
    }

    /** Forgets every room, message and client (a fresh service). */
    public static synchronized void reset() {
        MEMBERS.clear();
        BANNED.clear();
        MESSAGES.clear();
        DATA.clear();
        CLIENTS.clear();
    }
}
