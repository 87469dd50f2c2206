/*
 * Keeps a list of chat messages sorted by sent time and shows them in a RecyclerView, picking one
 * of six row layouts per message from its content type and direction. New messages enter through
 * addMessage, addMessages or refreshMessages. Each of these re-sorts the list, redraws every row
 * and scrolls toward the newest item. Holders read the shared messages list while binding, for
 * example the previous message to decide whether to show a time header. Row clicks go out through
 * MessageActionListener. addMessage and the delayed scroll runnable share countBeforeAdd, so a
 * burst of adds makes a single scroll decision.
 */
package com.kk.ronglib.rongyun;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kk.opencommon.bean.KCUser;
import com.kk.ronglib.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import util.AppSession;
import util.Logger;
import util.UiUtils;
import app.web.ImageLoader;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.imkit.LimitChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * 融云聊天消息适配器
 */

public class ChatAdapter extends RecyclerView.Adapter {

    public static final String TAG = "ChatAdapter";

    /**
     * Cap applied only by addMessage: once a single add pushes the list past 2000 entries, the
     * entry at index 0 is dropped.
     */
    public static final int MAX_MESSAGE_COUNT = 2000;

    /**
     * View type for content that matches no other branch in getItemViewType; its holder binds
     * nothing.
     */
    public static final int TYPE_TIME = 0;

    public static final int TYPE_SEND_TEXT = 1;

    public static final int TYPE_RECEIVE_TEXT = 2;

    public static final int TYPE_LIMIT_TIP = 3;

    public static final int TYPE_SEND_ASK = 4;

    public static final int TYPE_RECEIVE_ASK = 5;

    private Context context;

    /**
     * Used for scrolling and for its LinearLayoutManager, which the scroll helpers cast to without
     * checking.
     */
    private RecyclerView recyclerView;

    private LayoutInflater inflater;

    private MessageActionListener listener;

    /**
     * 是否显示发送者身份标识,默认显示
     */
    private boolean showIdentity = true;

    /**
     * Kept in ascending sent-time order after every add, so index 0 is the earliest message and
     * the last index is the newest.
     */
    private List<Message> messages;

    public ChatAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.messages = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    public void setShowIdentity(boolean show) {
        this.showIdentity = show;
    }

    /**
     * Appends one message, trims the list to the cap, re-sorts and schedules a delayed scroll
     * check instead of scrolling at once.
     */
    public void addMessage(Message message) {
        if (message == null) {
            return;
        }
        // Unknown content has no matching layout, so it is dropped before it reaches the list.
        if (message.getContent() instanceof UnknownMessage) {
            Logger.e(TAG, "add UnknownMessage !!! ");
            return;
        }
        // Records the list size only on the first add of a burst; scrollIfNearBottom resets it to
        // -1 once the delayed check runs.
        if (countBeforeAdd < 0) {
            countBeforeAdd = messages.size();
        }
        messages.add(message);
        int size = messages.size();
        // The list was sorted before this add, so index 0 is the oldest earlier message unless the
        // new one is older. Example: 2000 entries plus one gives 2001, the first is removed, and
        // the log below still prints 2001.
        if (size > MAX_MESSAGE_COUNT) {
            messages.remove(0);
            Logger.i(TAG, "remove index 0");
        }
        Logger.i(TAG, "addMessage count = "+size);

        // Sorting runs after the append, so a message with an older sent time still lands in its
        // time slot.
        sortMessages();
        notifyDataSetChanged();
        scheduleScrollToBottom();
    }

    /**
     * Adds a batch, re-sorts and jumps straight to the last position, without the bottom check
     * that addMessage uses.
     */
    public void addMessages(List<Message> messages) {
        if (messages == null) {
            return;
        }
        // Unknown entries are removed from the passed list itself. The index steps back after each
        // removal so the element that shifts into slot i is also checked.
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.getContent() instanceof UnknownMessage) {
                Logger.e(TAG, "add UnknownMessage !!! ");
                messages.remove(i);
                i--;
            }
        }
        this.messages.addAll(messages);
        sortMessages();
        notifyDataSetChanged();
        scrollToBottom();
    }

    /** 刷新历史消息内容，移除原有的AskMessage */
    public void refreshMessages(List<Message> messages) {
        // A null or empty batch leaves the list untouched. Otherwise every AskMessage already held
        // is removed first, so asks from the new batch do not appear twice. The index only
        // advances when nothing was removed, which keeps neighbouring asks from being skipped.
        if (messages != null && messages.size() > 0) {
            int i = 0;
            while (i < this.messages.size()) {
                MessageContent content = this.messages.get(i).getContent();
                if (content instanceof AskMessage) {
                    this.messages.remove(i);
                } else {
                    i++;
                }
            }
            addMessages(messages);
        }
    }

    /**
     * 消息排序
     */
    private void sortMessages() {
        // Collections.sort is stable, so messages with equal sent times keep their insertion
        // order.
        Collections.sort(messages, messageComparator);
    }

    /**
     * Orders messages by getSentTime ascending; used by sortMessages.
     */
    Comparator<Message> messageComparator = new Comparator<Message>() {
        @Override
        public int compare(Message lhs, Message rhs) {
            return compareMessages(lhs,rhs);
        }

        /**
         *  比较两条消息的时间
         *  时间小的消息在前面
         */
        public int compareMessages(Message lhs, Message rhs) {
            // Compares the longs instead of subtracting them, so the sign stays correct for any
            // pair of times. For example 5 against 9 gives -1, so the earlier message sorts first.
            long left = lhs.getSentTime();
            long right = rhs.getSentTime();
            if(left > right){
                return 1;
            }else if(left < right){
                return -1;
            }else{
                return 0;
            }
        }
    };

    /**
     * Finds the first ask whose sid matches, raises its repeat count and redraws. When the click
     * came from the current user, it also marks the ask so the plus button stays hidden on rebind.
     */
    public void increaseAskCount(int userId, String sid) {

        for (Message message : messages) {
            MessageContent content = message.getContent();
            if (content instanceof AskMessage) {
                AskMessage askMessage = (AskMessage) content;
                // TextUtils.equals treats two nulls as equal, so a null sid matches an ask whose
                // sid is null.
                if (askMessage != null && TextUtils.equals(askMessage.sid, sid)) {
                    askMessage.againCount++;
                    if (userId == AppSession.getInstance().getUserId()) {
                        askMessage.selfIsClicked = true;
                    }
                    notifyDataSetChanged();
                    // The list length does not change here, so the list follows the last row only
                    // if that row was already visible.
                    scrollToLastIfAtBottom();
                    break;
                }
            }
        }
    }

    /**
     * Pins the view to the last row only when that row is the last visible one; otherwise the
     * user's scroll position is kept.
     */
    protected void scrollToLastIfAtBottom() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
        int count = messages.size();
        Logger.i(TAG, "lastVisibleItemPosition = " + lastVisibleItemPosition + ", size = " + count);
        if (lastVisibleItemPosition == count - 1) {
            manager.scrollToPositionWithOffset(count - 1, 0);
        }
    }

    /**
     * On an empty list this asks for position -1.
     */
    public void scrollToBottom() {
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    /**
     * Removing the pending runnable before posting again collapses adds that arrive within 50 ms
     * into one scroll check, run 50 ms after the last of them.
     */
    public void scheduleScrollToBottom() {
        recyclerView.removeCallbacks(scrollRunnable);
        recyclerView.postDelayed(scrollRunnable, 50);
    }

    /**
     * List size before the first add of a pending scroll check, or -1 when none is pending.
     */
    private int countBeforeAdd = -1;

    /**
     * Kept in a field so scheduleScrollToBottom can cancel the same instance with removeCallbacks.
     */
    private Runnable scrollRunnable = () ->  scrollIfNearBottom();

    /**
     * 新消息加入前列表停在底部时，滚动到最新一条
     */
    private void scrollIfNearBottom() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
        int count = messages.size();
        Logger.i(TAG, "lastVisibleItemPosition = " + lastVisibleItemPosition + ", size = " + count);
        // With no recorded size, before is count - 1, so the check passes only when the
        // second-to-last row was the last visible one. Example: 12 items with index 10 last
        // visible scrolls to index 11.
        int before = countBeforeAdd < 0 ? count - 1 : countBeforeAdd;
        countBeforeAdd = -1;
        // A list that sat on its last item before the first add of this burst still shows that
        // item at before - 1. Example: 10 items with the last visible at index 9; after two adds
        // count is 12, 9 == 10 - 1, so it scrolls to index 11. Scrolled further up, nothing moves.
        if (lastVisibleItemPosition == before - 1) {
            manager.scrollToPositionWithOffset(count - 1, 0);
        }
    }

    /**
     * Only changes the list and does not notify; the caller must refresh the RecyclerView.
     */
    public void removeMessage(int position) {
        messages.remove(position);
    }

    /**
     * 刷新消息发送状态
     */
    public void refreshMessageStatus(Message message) {
        // Replaces the stored message that has the same message id with the given one at the same
        // index, so a status change does not reorder rows.
        if(message == null){
            return ;
        }
        int index = -1;
        for(int i=0;i<messages.size();i++){
            Message data = messages.get(i);
            // Only the first match is replaced. A message not in the list is logged together with
            // the whole list and is not added.
            if(data.getMessageId() == message.getMessageId()){
                index = i;
                break;
            }
        }
        if(index >= 0){
            messages.remove(index);
            messages.add(index,message);
            notifyDataSetChanged();
            Logger.i(TAG,"refreshMessageStatus success => "+message.toString());
        }else{
            Logger.e(TAG,"refreshMessageStatus failed => "+message.toString()+", datas = "+messages.toString());
        }
    }

    /**
     * Text messages split by direction, and ask messages split by whether their userId is the
     * current session user. A text message with no direction, or with another direction, falls
     * back to TYPE_TIME.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        MessageContent content = message.getContent();
        int type = TYPE_TIME;
        if (content instanceof TextMessage) {
            Message.MessageDirection direction = message.getMessageDirection();
            if (direction != null) {
                if (direction.equals(Message.MessageDirection.SEND)) {
                    type = TYPE_SEND_TEXT;
                } else if (direction.equals(Message.MessageDirection.RECEIVE)) {
                    type = TYPE_RECEIVE_TEXT;
                }
            }
        } else if (content instanceof LimitChatMessage) {
            type = TYPE_LIMIT_TIP;
        } else if (content instanceof AskMessage) {
            AskMessage askMessage = (AskMessage) content;
            if (askMessage.userId == AppSession.getInstance().getUserId()) {
                type = TYPE_SEND_ASK;
            } else {
                type = TYPE_RECEIVE_ASK;
            }
        }
        if (type == TYPE_TIME) {
            Logger.d(TAG, "add error type!!!");
            if (message != null) {
                Logger.d(TAG, message.toString());
            }
        }
        return type;
    }

    /**
     * Each view type that getItemViewType can return has one case here, inflating the layout for
     * that row kind.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseHolder baseHolder = null;
        switch (viewType) {
            case TYPE_TIME: {
                baseHolder = new BaseHolder(inflater.inflate(R.layout.op_time_item, parent, false));
                break;
            }
            case TYPE_SEND_TEXT: {
                baseHolder = new SendMessageHolder(inflater.inflate(R.layout.op_send_item, parent, false));
                break;
            }
            case TYPE_RECEIVE_TEXT: {
                baseHolder = new ReceiveMessageHolder(inflater.inflate(R.layout.op_receive_item, parent, false));
                break;
            }
            case TYPE_LIMIT_TIP: {
                baseHolder = new LimitTipHolder(inflater.inflate(R.layout.kk_limit_hand_msg, parent, false));
                break;
            }
            case TYPE_SEND_ASK: {
                baseHolder = new SendAskHolder(inflater.inflate(R.layout.op_send_ask, parent, false));
                break;
            }
            case TYPE_RECEIVE_ASK: {
                baseHolder = new ReceiveAskHolder(inflater.inflate(R.layout.op_receive_ask, parent, false));
                break;
            }
            default:
                break;
        }
        return baseHolder;
    }

    /**
     * Passes the adapter position to the holder, which BaseMessageHolder needs to look up the
     * previous message.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message message = messages.get(position);
        if (holder instanceof BaseHolder) {
            BaseHolder baseHolder = (BaseHolder) holder;
            baseHolder.bind(message, position);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * True when the gap is more than 180000, which is three minutes if times are in milliseconds.
     * Example: 200000 apart gives true, while exactly 180000 gives false.
     */
    public static boolean isLongGap(long time, long lastTime) {
        return (time - lastTime) > 3 * 60 * 1000;
    }

    /**
     * Common holder type; its bind does nothing, so TYPE_TIME rows show their inflated layout
     * unchanged.
     */
    private class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Generic lookup, so callers can assign the result to any View subtype without casting.
         */
        protected final <T extends View> T findView(@IdRes int id) {
            return itemView.findViewById(id);
        }

        protected void bind(Message message, int position) {

        }
    }

    /**
     * Shared by sent and received text rows: fills the text, the avatar and a time header.
     */
    @NBSInstrumented
    private class BaseMessageHolder extends BaseHolder {

        /**
         * Bubble padding in pixels, set once per holder and reapplied by ReceiveMessageHolder
         * after it changes the bubble background.
         */
        int verticalPadding = UiUtils.dp(8);
        int leftPadding = UiUtils.dp(17);
        int rightPadding = UiUtils.dp(10);

        ImageView portraitView;

        TextView textView;

        TextView timeView;

        public BaseMessageHolder(@NonNull View itemView) {
            super(itemView);
            portraitView = findView(R.id.im_portrait);
            textView = findView(R.id.tv_text);
            timeView = findView(R.id.tv_time);
            // Tablets cap the bubble text at 170 dp wide.
            if (UiUtils.isTablet()) {
                textView.setMaxWidth(UiUtils.dp(170));
            }
        }

        @Override
        public void bind(Message message, int position) {
            if (message != null) {
                MessageContent content = message.getContent();
                UserInfo userInfo = content.getUserInfo();

                if (content instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) content;
                    if (textView != null) {
                        String text = textMessage.getContent();
                        // The text is converted to a spannable and then has emoji applied before
                        // it is shown.
                        SpannableStringBuilder spannable = TextFormatter.toSpannable(new SpannableStringBuilder(text));
                        TextFormatter.applyEmoji(spannable);
                        textView.setText(spannable);
                    }
                    // The sender identity comes from the JSON in the message extra and selects the
                    // default avatar and, for received rows, the bubble style.
                    String extra = textMessage.getExtra();
                    int identity = 0;
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            // optInt yields 0 when "identity" is missing. An empty or unparsable
                            // extra leaves identity at 0.
                            identity = NBSJSONObjectInstrumentation.init(extra).optInt("identity");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    loadAvatar(textMessage, userInfo, identity);
                }

                // The first row always shows its time. Later rows show it only after a long gap
                // from the row above, which is the previous message in time order because the list
                // is sorted.
                if (position == 0) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(TimeFormatter.formatTime(message.getSentTime(), context));
                } else {
                    Message previous = messages.get(position - 1);
                    if (isLongGap(message.getSentTime(), previous.getSentTime())) {
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(TimeFormatter.formatTime(message.getSentTime(), context));
                    } else {
                        timeView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Does nothing without user info or a portrait view. Loads the portrait URI at 50 dp when
         * present, and otherwise uses a default picture chosen by identity.
         */
        protected void loadAvatar(TextMessage content,UserInfo userInfo, int identity) {
            if (userInfo == null || portraitView == null) {
                return;
            }
            Uri portraitUri = userInfo.getPortraitUri();
            if(portraitUri != null){
                ImageLoader.load(context, portraitUri.toString(), identity, UiUtils.dp(50), portraitView);
            }else{
                int resId = R.drawable.kk_default_student_head;
                if(identity == KCUser.TEACHER){
                    resId = R.drawable.kk_default_teacher_head;
                }
                // Clearing the view's Glide request stops an earlier load on this recycled view
                // from replacing the default picture later. Teachers get the teacher default; any
                // other identity gets the student one.
                Glide.with(context).clear(portraitView);
                portraitView.setImageResource(resId);
            }
        }
    }

    /**
     * Sent text row that adds a sending spinner and a failure icon which triggers a resend.
     */
    private class SendMessageHolder extends BaseMessageHolder {

        ProgressBar progressView;

        View warningView;

        public SendMessageHolder(@NonNull View itemView) {
            super(itemView);
            warningView = findView(R.id.im_send_warning);
            progressView = findView(R.id.im_send_progress);
            warningView.setOnClickListener(v -> onResendClick(v));
        }

        /**
         * Reads the message and position stored on the failure icon by bind and passes them to the
         * listener.
         */
        private void onResendClick(View view) {
            Object object = warningView.getTag();
            Object position = warningView.getTag(R.id.op_id_data);
            if (object != null && position != null) {
                listener.onResend((Message) object, (int) position);
            }
        }

        @Override
        public void bind(Message message, int position) {
            super.bind(message, position);
            Message.SentStatus status = message.getSentStatus();
            // Both indicators are reset first, so a recycled view shows neither when the status is
            // null or none of the three handled values.
            progressView.setVisibility(View.GONE);
            warningView.setVisibility(View.GONE);
            if (status != null) {
                if (Message.SentStatus.SENDING.equals(status)) {
                    progressView.setVisibility(View.VISIBLE);
                    warningView.setVisibility(View.GONE);
                } else if (Message.SentStatus.FAILED.equals(status)) {
                    progressView.setVisibility(View.GONE);
                    warningView.setVisibility(View.VISIBLE);
                    // The message and position are stored as tags only for failed messages. The
                    // icon is gone in other states, so it can only be clicked after a failed bind.
                    warningView.setTag(message);
                    warningView.setTag(R.id.op_id_data,position);
                } else if (Message.SentStatus.SENT.equals(status)) {
                    progressView.setVisibility(View.GONE);
                    warningView.setVisibility(View.GONE);

                }
            }

        }

    }

    /**
     * Received text row that adds the sender name and an identity badge for teachers and
     * assistants.
     */
    private class ReceiveMessageHolder extends BaseMessageHolder {

        ImageView identityView;

        TextView nameView;

        public ReceiveMessageHolder(@NonNull View itemView) {
            super(itemView);
            identityView = findView(R.id.im_identity_tag);
            nameView = findView(R.id.tv_receive_name);
        }

        /**
         * Forwards the UserInfo tagged on the portrait, only when a listener is set.
         */
        private void onClick(View view) {
            Object object = view.getTag(R.id.op_id_data);
            if (object instanceof UserInfo && listener != null) {
                listener.onUserClick((UserInfo) object);
            }
        }

        /**
         * Runs the base avatar load, then styles the row by identity. Unlike the base method it
         * goes on even when userInfo is null.
         */
        @Override
        protected void loadAvatar(TextMessage content,UserInfo userInfo, int identity) {
            super.loadAvatar(content,userInfo, identity);
            // Teachers and assistants differ only in badge image. With showIdentity on, they get a
            // visible badge and the white-text teacher bubble, and their portrait becomes
            // clickable with its UserInfo as tag.
            if (identity == KCUser.TEACHER) {
                identityView.setImageResource(R.drawable.kk_identity_teacher);
                if (showIdentity) {
                    identityView.setVisibility(View.VISIBLE);
                    textView.setBackgroundResource(R.drawable.op_bubble_teacher);
                    textView.setTextColor(UiUtils.getColor(R.color.kk_white));
                } else {
                    identityView.setVisibility(View.GONE);
                }
                portraitView.setOnClickListener(clickListener);
                portraitView.setTag(R.id.op_id_data, userInfo);
            } else if(identity == KCUser.ASSISTANT){
                identityView.setImageResource(R.drawable.kk_identity_assist);
                if (showIdentity) {
                    identityView.setVisibility(View.VISIBLE);
                    textView.setBackgroundResource(R.drawable.op_bubble_teacher);
                    textView.setTextColor(UiUtils.getColor(R.color.kk_white));
                } else {
                    identityView.setVisibility(View.GONE);
                }
                portraitView.setOnClickListener(clickListener);
                portraitView.setTag(R.id.op_id_data, userInfo);
            }else {
                // Other senders get no badge, the plain left bubble with dark text, and a portrait
                // that ignores clicks.
                identityView.setVisibility(View.GONE);
                textView.setBackgroundResource(R.drawable.op_bubble_left);
                textView.setTextColor(UiUtils.getColor(R.color.kk_333333));
                portraitView.setOnClickListener(null);
            }

            // Reapplied after the background change, because setting a drawable background can
            // replace the view's padding with the drawable's own.
            textView.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
            if (userInfo != null) {
                nameView.setText(userInfo.getName());
            }
            // The name is shown or hidden to match the identity display setting.
            nameView.setVisibility(showIdentity ? View.VISIBLE : View.GONE);
        }

        /**
         * One listener per holder, reused on every bind for teacher and assistant portraits.
         */
        View.OnClickListener clickListener = v -> onClick(v);
    }

    /**
     * Row that shows the text of a LimitChatMessage; other content leaves the text as it was.
     */
    private class LimitTipHolder extends BaseHolder {

        private TextView textView;

        public LimitTipHolder(@NonNull View itemView) {
            super(itemView);
            textView = findView(R.id.text);
        }

        @Override
        protected void bind(Message message, int position){
            if(message != null){
                MessageContent content = message.getContent();
                if(content instanceof LimitChatMessage) {
                    LimitChatMessage textMessage = (LimitChatMessage) content;
                    textView.setText(textMessage.getMsg());
                }
            }
        }
    }

    /**
     * Ask row for asks by the current user: shows the question with a coloured prefix, the asker's
     * portrait and the repeat count.
     */
    private class SendAskHolder extends BaseHolder {

        /**
         * Set on each bind with ask content, so bindAskCount and ReceiveAskHolder's click handler
         * act on the ask shown in this row.
         */
        AskMessage askMessage;

        ImageView portraitView;

        TextView textView, countView;

        public SendAskHolder(@NonNull View itemView) {
            super(itemView);
            portraitView = findView(R.id.im_portrait);
            textView = findView(R.id.tv_text);
            countView = findView(R.id.tv_ask_count);
        }

        @Override
        protected void bind(Message message, int position) {
            super.bind(message, position);
            if (message != null) {
                MessageContent content = message.getContent();
                if (content instanceof AskMessage) {
                    // The ask is also stored as the item view tag.
                    askMessage = (AskMessage) content;
                    itemView.setTag(askMessage);
                    String ask_pre = UiUtils.getString(R.string.tv_ask_pre);
                    SpannableStringBuilder builder =
                            TextFormatter.toSpannable(new SpannableStringBuilder(ask_pre + askMessage.question));
                    TextFormatter.applyEmoji(builder);
                    // Only the prefix characters, from 0 up to its length, get the highlight
                    // colour. The question text after it keeps the default colour.
                    builder.setSpan(new ForegroundColorSpan(UiUtils.getColor(R.color.kk_2FABFF)),
                            0, ask_pre.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    textView.setText(builder);
                    loadPortrait(askMessage.portrait, askMessage.identity);
                    bindAskCount();
                }
            }
        }

        /**
         * Shows the repeat count text only when againCount is above zero; zero hides the count
         * view.
         */
        public void bindAskCount() {
            if (askMessage == null) {
                return;
            }
            if (askMessage.againCount > 0) {
                String count = UiUtils.getString(R.string.count_ask, new Object[]{askMessage.againCount});
                countView.setText(count);
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
            }
        }

        /**
         * Same fallback as the text rows: an empty portrait string clears any Glide load and shows
         * the teacher or student default picture.
         */
        protected void loadPortrait(String portrait, int identity) {
            if(!TextUtils.isEmpty(portrait)){
                ImageLoader.load(context, portrait, identity, UiUtils.dp(50), portraitView);
            }else {
                int resId = R.drawable.kk_default_student_head;
                if (identity == KCUser.TEACHER) {
                    resId = R.drawable.kk_default_teacher_head;
                }
                Glide.with(context).clear(portraitView);
                portraitView.setImageResource(resId);
            }
        }
    }

    /**
     * Ask row for asks by other users, adding the asker's nickname and a plus button for repeating
     * the ask.
     */
    private class ReceiveAskHolder extends SendAskHolder {

        private View plusView;

        private TextView nameView;

        public ReceiveAskHolder(@NonNull View itemView) {
            super(itemView);
            nameView = findView(R.id.tv_receive_name);
            plusView = findView(R.id.tv_plus);
            plusView.setOnClickListener(v -> onPlusClick(v));
        }

        /**
         * Only teachers can repeat an ask; for others the tap does nothing.
         */
        private void onPlusClick(View plusView) {
            if (!UiUtils.isTeacher()) {
                return;
            }
            if (askMessage != null) {
                if (listener != null) {
                    listener.onAskClick(askMessage.sid);
                }
                // The button is hidden at once. bind shows it again later unless increaseAskCount
                // has marked the ask as clicked by this user.
                plusView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void bind(Message message, int position) {
            super.bind(message, position);
            if (message != null && askMessage != null) {
                // A row is rebound after every data change, so plus visibility always follows
                // selfIsClicked.
                if (askMessage.selfIsClicked) {
                    plusView.setVisibility(View.GONE);
                } else {
                    plusView.setVisibility(View.VISIBLE);
                }
                nameView.setText(askMessage.nickname);
            }
        }

        /**
         * Hides the plus button without changing the ask; the next bind decides visibility again
         * from selfIsClicked.
         */
        public void hidePlusButton() {
            plusView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives row actions: a resend for a failed message with its position, a tap on a teacher or
     * assistant portrait, and a plus tap with the ask's sid.
     */
    public interface MessageActionListener {

        void onResend(Message message,int position);

        void onUserClick(UserInfo userInfo);

        void onAskClick(String sid);

    }

}
