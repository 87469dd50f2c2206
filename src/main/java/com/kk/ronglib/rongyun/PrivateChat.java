package com.kk.ronglib.rongyun;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.opencommon.bean.KCUser;

import dialog.BaseDialog;
import dialog.DialogHost;
import res.R;
import util.UiUtils;

/**
 * A private chat with a teacher or assistant, opened from the user's card: a panel over the room
 * naming the user, where the user's answers to a raised hand are shown. It is the chat panels'
 * open private chat until closed.
 */
public class PrivateChat extends BaseDialog {

    /**
     * What the private chat shows.
     */
    public interface Callback {
        void onHandResponse(boolean accepted, int fromUid);
    }

    private final KCUser user;
    private TextView textView;
    private boolean active;
    private final Callback callback = (accepted, fromUid) -> showHandResponse(accepted);

    private PrivateChat(DialogHost host, Activity activity, KCUser user) {
        super(host, activity);
        this.user = user;
        initView();
    }

    /**
     * Opens the private chat with the user and makes it the chat panels' open one.
     */
    public static PrivateChat create(DialogHost host, Activity activity, RongManager rongManager, KCUser user) {
        PrivateChat chat = new PrivateChat(host, activity, user);
        chat.active = true;
        chat.show(Gravity.BOTTOM);
        if (rongManager != null) {
            rongManager.onPrivateChatOpened(chat);
        }
        return chat;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_private_chat;
    }

    @Override
    protected void initView() {
        TextView titleView = findView(R.id.tv_title);
        titleView.setText(UiUtils.formatString(R.string.op_private_chat_with, user.nickname));
        textView = findView(R.id.tv_text);
        findView(R.id.im_close).setOnClickListener(v -> close());
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public boolean isActive() {
        return active;
    }

    public Callback getCallback() {
        return callback;
    }

    private void showHandResponse(boolean accepted) {
        textView.setText(accepted ? R.string.op_hand_accepted : R.string.op_hand_refused);
    }

    public void close() {
        active = false;
        dismiss();
    }
}
