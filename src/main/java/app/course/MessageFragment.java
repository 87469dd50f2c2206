/*
 * Shows the user's messages in a paged recycler with an empty-state view and a clear button, and
 * sends each tapped message to the screen that matches its type. onCreateView builds
 * MessageListView, whose createAdapter assigns the shared messageAdapter, and then loadMessages
 * fetches the first page of 20. The adapter's load-more hook calls requestMessages in append mode,
 * so later pages are added instead of replacing the list. The clear button asks for confirmation,
 * calls the server, and on success empties the adapter and shows the empty view. An optional
 * MessageListener, set by the host and dropped in onPause, receives send-time taps and clear
 * notices; the MessageNotifier given at construction handles unread state.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.bean.MessageInfo;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.UserSession;
import com.mimeren.R;
import com.mimeren.main.BaseRecyclerPage;
import com.mimeren.main.CourseDetailActivity;
import com.mimeren.main.StudyReportActivity;
import com.mimeren.main.coursefile.CourseFileListActivity;
import com.mimeren.main.homework.mine.DatiCardAdapter;
import com.mimeren.main.homework.mine.HomeworkDetailActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import adapter.BaseListAdapter;
import app.ui.DateUtils;
import app.ui.ResUtils;
import app.ui.RoomJoinUtil;

@NBSInstrumented
public class MessageFragment extends BasePage implements View.OnClickListener {
    /**
     * Supplied by the host and used in loadMessages and onStart without a null check, so the
     * constructor argument must not be null.
     */
    private MessageNotifier hostCallback;
    private ViewGroup emptyView;
    private MessageListView messageListView;
    /**
     * Optional and cleared in onPause, so every use checks it for null first.
     */
    private MessageListener messageListener;
    /**
     * Assigned inside MessageListView.createAdapter rather than in this class's own setup; the
     * request and clear callbacks all read it.
     */
    private MessageAdapter messageAdapter;
    /**
     * Enabled only while the list shows messages, so an empty list cannot be cleared again.
     */
    private TextView clearButton;


    public MessageFragment(Context context, MessageNotifier notifier) {
        super(context);
        hostCallback = notifier;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_page_message;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        super.onCreateView(inflater, rootView);
        // The clear view uses this fragment as its click listener, and onClick filters by view id.
        findView(R.id.message_clear).setOnClickListener(this);
        emptyView = findView(R.id.linear_no_course);
        clearButton = findView(R.id.message_clear);
        // The shared no-data layout is reused here with an image and text specific to messages.
        ImageView coursesNoneView = findView(R.id.im_no_data);
        coursesNoneView.setImageResource(R.drawable.kk_no_file);
        TextView coursesNoneText = findView(R.id.tv_no_data);
        coursesNoneText.setText(R.string.kk_message_none);

        // Must be built before loadMessages, because the request callbacks update messageListView.
        messageListView = new MessageListView(context, this.rootView);
        loadMessages();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.message_clear) {
            // Nothing is cleared until the user confirms; the cancel action is null, so dismissing
            // the dialog leaves the list as it is.
            ToastUtils.showConfirmDialog(context, context.getString(R.string.kk_message_clear_msg),
                    context.getString(R.string.kk_sure), okView ->
                    {
                        onClearClicked(okView);
                    }, context.getString(R.string.kk_cancel), null);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onClearClicked(View view) {
        clearMessages();
    }

    /**
     * Clears on the server first and changes local state only on success; on error the rows stay
     * and the server's message is shown as a toast.
     */
    private void clearMessages() {
        ApiClient.init().clearMessages(new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object result) {
                // Puts the page into the same empty state that an empty first page produces in
                // requestMessages, then notifies the listener if one is attached.
                messageAdapter.clear();
                messageListView.hideRecycler();
                clearButton.setEnabled(false);
                emptyView.setVisibility(View.VISIBLE);
                if (messageListener != null) {
                    messageListener.onMessagesCleared();
                }
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the listener is dropped here, the host must call setMessageListener again before
        // onStart can act on pending clears.
        messageListener = null;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the host reports something pending, unread state is cleared through the notifier
        // and the listener receives the same callback as a manual clear.
        if (messageListener != null && messageListener.hasPending()) {
            hostCallback.clearUnread();
            messageListener.onMessagesCleared();
        }
    }

    /**
     * Reloads from the start with offset 0, page size 20 and no append; MessageListView.loadData
     * also calls it for refresh.
     */
    public void loadMessages() {
        requestMessages(0, 20, false);
        hostCallback.fetchUnreadCount(onBackPressed());
    }

    /**
     * index is the start offset and limit is the page size. append only affects onError, while
     * onSuccess chooses between replacing and appending by whether index is zero. Example:
     * loadMessages passes (0, 20, false), so a non-empty reply replaces the adapter data and an
     * empty reply shows the empty view; a load-more call with a positive index and an empty reply
     * changes nothing.
     */
    private void requestMessages(final int index, int limit, final boolean append) {
        ApiClient.init().getMessages(index, limit, new RequestCallback<ListBack<MessageInfo>>() {
            @Override
            public void onSuccess(@androidx.annotation.NonNull ListBack<MessageInfo> back) {
                // The refresh indicator is stopped on both success and failure.
                messageListView.stopRefreshing();
                // A null reply, a null list or a list of zero items all count as no data.
                boolean hasData = back != null && back.list != null && back.list.size() > 0;
                if (index <= 0) {
                    if (hasData) {
                        clearButton.setEnabled(true);
                        emptyView.setVisibility(View.GONE);
                        messageListView.showRecycler();
                        // The server total is passed along with the page items.
                        messageAdapter.setData(back.list, back.total);
                    } else {
                        clearButton.setEnabled(false);
                        messageListView.hideRecycler();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hasData) {
                        messageAdapter.appendData(back.list, back.total);
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                messageListView.stopRefreshing();
                ToastUtils.showToast(message);
                // A failed first load falls back to the empty view, but a failed load-more keeps
                // the rows already shown.
                if (!append) {
                    messageListView.hideRecycler();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Connects this fragment's adapter and reload behaviour to the recycler found inside rootView.
     */
    private class MessageListView extends BaseRecyclerPage {
        public MessageListView(Context context, View rootView) {
            super(context, rootView);
        }

        @Override
        protected RecyclerView.Adapter createAdapter(Context context) {
            messageAdapter = new MessageAdapter(context);
            messageAdapter.setOnLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
                @Override
                public void loadMore(int position, int offset) {
                    // Load-more requests use the position and offset the adapter reports, and
                    // always run in append mode.
                    requestMessages(position, offset, true);
                }
            });
            return messageAdapter;
        }

        @Override
        protected void loadData() {
            loadMessages();
        }
    }

    private class MessageAdapter extends BaseListAdapter<MessageInfo> {
        public MessageAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The base adapter gets the first chance to build a holder, and a message row is
            // inflated only when it returns null.
            RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
            if (holder != null) {
                return holder;
            }
            View view = inflater.inflate(R.layout.kk_message_item, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Holders that are not message rows, such as the loading footer, are left to the base
            // adapter.
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder viewHolder = (MessageViewHolder) holder;
                // items is the base adapter's list; position indexes it directly because no header
                // rows come before the messages.
                viewHolder.bind(items.get(position), position);
            }
        }

        @Override
        public int getFooterViewType() {
            // View type 1 is the loading footer; message rows are type 0, with no header rows.
            return 1;
        }

        @Override
        public int getNormalType() {
            return 0;
        }

        private class MessageViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView titleText;
            private TextView msgText;
            private TextView timeText;
            private View itemView;

            public MessageViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.msg_icon);
                titleText = itemView.findViewById(R.id.msg_title);
                msgText = itemView.findViewById(R.id.msg_msg);
                timeText = itemView.findViewById(R.id.msg_time);
                this.itemView = itemView;
            }

            protected void bind(MessageInfo item, int position) {
                // Pick the icon by message type
                switch (item.getMsgType()) {
                    case 1:
                        icon.setImageResource(R.drawable.kk_message_icon_report);
                        break;
                    // Types 2, 16 and 17 share the notify icon.
                    case 2:
                    case 16:
                    case 17:
                        icon.setImageResource(R.drawable.kk_message_icon_notify);
                        break;
                    case 3:
                        icon.setImageResource(R.drawable.kk_message_icon_file);
                        break;
                    // Types 4 to 7 and 18 to 24 share the work icon.
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                        icon.setImageResource(R.drawable.kk_message_icon_work);
                        break;
                    // Any type not listed above gets the service icon.
                    default:
                        icon.setImageResource(R.drawable.kk_message_icon_service);
                        break;
                }
                // The message is stored as the row's tag so that the shared itemClickListener can
                // tell which message was tapped.
                itemView.setTag(item);
                itemView.setOnClickListener(itemClickListener);
                // The title comes from a string resource named after the type, so type 3 looks up
                // kk_message_title3; the message's msgText is passed as the fallback.
                String titleKey = "kk_message_title" + item.getMsgType();
                String titleStr = ResUtils.getStringOrDefaultText(titleKey, item.getMsgText());
                titleText.setText(titleStr);

                // The parsed front params are cached on the item with setFrontParamClass, and the
                // click handler reads them back through getFrontParamClass, so a row must be bound
                // before it can be tapped.
                MessageInfo.FrontParam param = new MessageInfo.FrontParam(item.getFrontParam());
                item.setFrontParamClass(param);
                String msgContent = param.formatContent(item.getMsgType(),item.getContent());
                msgText.setText(msgContent);
                timeText.setText(DateUtils.formatDateMinute(item.getSendTime()));

            }

            /**
             * Created once per holder; it reads the message from the view tag rather than from a
             * bound position.
             */
            private View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    MessageInfo message = (MessageInfo) v.getTag();
                    // A row without a tag is ignored, and the exit call is still made before
                    // returning.
                    if (message == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    switch (message.getMsgType()) {
                        case 1:
                            ToastUtils.startActivity(context, StudyReportActivity.class);
                            break;
                        case 2:
                            // Type 2 hands the send time to the listener and does nothing when no
                            // listener is attached.
                            if (messageListener != null) {
                                messageListener.onSendTimeSelected(message.getSendTime());
                            }
                            break;
                        case 16:
                        case 17:
                            // The room id is converted to a string and passed with a fixed 3 and
                            // the current user's id, name and portrait from the session.
                            RoomJoinUtil.joinRoomInternal(context, String.valueOf(message.getFrontParamClass().getRoomId()),
                                    message.getFrontParamClass().getRoomName(), 3, null, UserSession.getInstance().getUserId(), UserSession.getInstance().getPersonName(), UserSession.getInstance().getPortrait());
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 20:
                        case 22:
                        case 24:
                            // Types 4 to 7, 20, 22 and 24 open the detail screen keyed by
                            // assignmentId.
                            Intent intent = new Intent(context, HomeworkDetailActivity.class);
                            intent.putExtra("assignmentId", message.getFrontParamClass().getAssignmentId());
                            context.startActivity(intent);
                            break;
                        case 18:
                        case 19:
                        case 21:
                            // Types 18, 19 and 21 pass the card id, user type and sign from the
                            // front params, with the session's user id cast to int.
                            DatiCardAdapter.commitAnswer(
                                    context, message.isFirst(), message.getFrontParamClass().getCardId(),
                                    (int) UserSession.getInstance().getUserId(),
                                    message.getFrontParamClass().getUserType(),
                                    message.getFrontParamClass().getSign());
                            break;
                        case 3:
                            CourseFileListActivity.start(context, message.getFrontParamClass().getCourseFileId());
                            break;
                        case 9:
                            Intent courseIntent = new Intent(context, CourseDetailActivity.class);
                            // The course id is widened to long, and key_is_from_course_center is
                            // set to true.
                            courseIntent.putExtra("course_id", (long) message.getFrontParamClass().getCourseId());
                            courseIntent.putExtra("key_is_from_course_center", true);
                            context.startActivity(courseIntent);
                            break;
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            };

        }
    }

    /**
     * Callbacks to the host: onSendTimeSelected for type-2 taps, onMessagesCleared after a clear
     * or a pending clear found in onStart, and hasPending, which onStart checks.
     */
    public interface MessageListener {
        void onSendTimeSelected(long sendTime);

        void onCountChanged(int read, int total);

        void onMessagesCleared();

        boolean hasPending();
    }
}
