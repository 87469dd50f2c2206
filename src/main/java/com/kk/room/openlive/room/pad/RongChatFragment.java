/*
 * Hosts a chat window built on RongManager and RongListener, both created in loadData from the
 * fragment's activity and root view. The room id and user provider must be set first because
 * loadData reads them; a provider set later is forwarded at once. On destroy the client is
 * disconnected and the helper released.
 */
package com.kk.room.openlive.room.pad;

import com.kk.opencommon.base.BaseFragment;
import com.kk.ronglib.rongyun.RongListener;
import com.kk.ronglib.rongyun.RongManager;

import res.R;

/**
 * 融云聊天窗口
 */
public class RongChatFragment extends BaseFragment {


    private RongManager rongClient;
    private RongListener rongHelper;
    private int roomId;
    private RongManager.UserProvider messageListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rong_teat;
    }

    @Override
    protected void loadData() {
        rongClient = new RongManager();
        // roomId is still 0 if setRoomId was not called before the view loaded.
        rongClient.init(getActivity(), roomId);
        rongHelper = new RongListener(getActivity(), rootView, rongClient);
        // Applies whatever provider was stored before the view loaded, which may be null.
        rongClient.setUserProvider(messageListener);
    }

    public RongManager getRongClient() {
        return rongClient;
    }

    public RongListener getRongHelper() {
        return rongHelper;
    }

    public void setMessageListener(RongManager.UserProvider messageListener) {
        this.messageListener = messageListener;
        if (rongClient != null) {
            rongClient.setUserProvider(this.messageListener);
        }
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * 发送消息
     */
    public void sendMessage(String text) {
        // Hands the text to the helper's addTip; before loadData nothing happens.
        if (rongHelper != null) {
            rongHelper.addTip(text);
        }
    }

    /**
     * 检查状态
     */
    public boolean isChatReady() {
        // False until loadData has built the helper.
        return rongHelper != null && rongHelper.isReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rongClient != null) {
            rongClient.disconnect();
        }
        if (rongHelper != null) {
            rongHelper.release();
        }
    }
}
