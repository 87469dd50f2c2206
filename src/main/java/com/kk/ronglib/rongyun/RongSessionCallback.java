package com.kk.ronglib.rongyun;

import java.util.List;

import io.rong.imlib.model.UserInfo;

/**
 * What the chat layer asks of and tells the room view: the chat's own actions (a sender tapped, a
 * flower, a question and its "+1") and its events. The room layouts override the events they
 * show; the others are ignored.
 */
public interface RongSessionCallback {

    /**
     * A message sender was tapped.
     */
    void onUserInfo(UserInfo userInfo);

    /**
     * Sends a flower to the selected user; false when nobody is selected.
     */
    boolean sendFlower();

    /**
     * Asks a question (its JSON) in the room.
     */
    void onAskQuestion(String json);

    /**
     * "+1" on a question (its JSON).
     */
    void onAgainQuestion(String json);

    /**
     * The local user's nickname in the room, or null.
     */
    String getNickname();

    /**
     * How many users the chat room holds.
     */
    void onOnlineCount(int count);

    /**
     * A chat text came: its sender, its text and whether the local user sent it.
     */
    void onChatMessage(String fromId, String content, boolean self);

    void onBroadcast(String message);

    void onClassState(int state);

    void onStageUsers(List<Integer> uids);

    void onClassEnd();

    void onPageChanged(int page);

    /**
     * The text of a chat message that came.
     */
    default void onMessageReceived(String msg) {
    }

    /**
     * The chat connection came up (true) or went down.
     */
    default void onConnectionChanged(boolean isConnected) {
    }

    /**
     * The chat's microphone button: close (true) or open the local microphone.
     */
    default void onMicMutedByTeacher(boolean isMuted) {
    }

    /**
     * The chat's "more" button.
     */
    default void onBackPressed() {
    }

    default void onSelfMuteChanged(boolean isMute) {
    }

    default void onSpeakingChanged(boolean isSpeaking, int volume) {
    }

    default void onHandUpUsersChanged(List<Integer> handUpUsers) {
    }

    default void onMuteChanged(boolean isMute) {
    }

    default void onDrawChanged(boolean isDraw) {
    }

    default void onLocalAudioChanged(boolean visible) {
    }

    default void onLocalVideoChanged(boolean visible) {
    }

    default void onRefresh() {
    }
}
