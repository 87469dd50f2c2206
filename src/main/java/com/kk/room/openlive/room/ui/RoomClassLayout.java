/*
 * Shared base for the class room screens. initViews builds the chat manager and its listener.
 * Class state codes set the status icon, text and title, and the screen switches the activity
 * between portrait and landscape full screen. Entering or leaving full screen flips isFullScreen,
 * informs the room session's listener, and then runs onEnterFullScreen or onExitFullScreen.
 * Subclasses supply applyLateUserInfo and the card layout params, and onDestroy releases the chat
 * listener, the chat manager and the hand manager.
 */
package com.kk.room.openlive.room.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.popup.ChatPresenter;
import com.kk.opencommon.bean.KCUser;
import com.kk.room.openlive.room.RoomControl;
import com.kk.ronglib.rongyun.RongListener;
import com.kk.ronglib.rongyun.RongManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import landscape.StudentPresenter;
import res.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public abstract class RoomClassLayout extends BaseRoomView {
    /**
     * Height-to-width ratio for the web container: a 1080 px screen width gives 1080 × 0.5625 =
     * 607.5, cast to 607 px.
     */
    protected static final float VIDEO_ASPECT_RATIO = 0.5625f;

    protected RongManager imManager;
    /**
     * Ids whose user info is still awaited; while the list is non-empty, onClassUsersChanged
     * passes each user of the new list to applyLateUserInfo.
     */
    protected List<Integer> pendingUserInfoIds;
    private ImageView classStatusIcon;
    protected TextView classStatusText;
    private TextView classMsgText;
    protected View adviceButton;
    protected RongListener messageManager;

    /**
     * Changed only by enterFullScreen and exitFullScreen; it also answers isPlaybackMode and
     * routes the back and turn clicks.
     */
    protected boolean isFullScreen;
    /**
     * Card sizes in pixels, converted from dp when the instance is created.
     */
    protected int cardWidth = util.UiUtils.dp2px(98.0F);
    protected int cardHeight = util.UiUtils.dp2px(92.0F);

    public RoomClassLayout(Activity activity, RoomControl roomSession, View view,
                           int roomId) {
        super(activity, roomSession, view, roomId);
    }

    /**
     * Counterpart of onEnterFullScreen, called when full screen is left. It shows the advice button
     * and tells imManager.
     */
    public void onExitFullScreen() {
        adviceButton.setVisibility(View.VISIBLE);
        if (imManager != null) {
            imManager.onExitFullScreen();
        }
    }

    public void onEnterFullScreen() {
        adviceButton.setVisibility(View.GONE);
        if (imManager != null) {
            imManager.onEnterFullScreen();
        }
    }

    @Override
    public void onClassUsersChanged(List<KCUser> userList) {
        super.onClassUsersChanged(userList);
        // initViews must have run first, since pendingUserInfoIds and imManager are created there.
        // Late user info is applied only while some user ids wait for it.
        if (pendingUserInfoIds.size() > 0) {
            if (userList != null) {
                for (KCUser user : userList) {
                    applyLateUserInfo(user);
                }
            }
        }
        // Runs even when userList is null or no ids are pending.
        imManager.refreshUserList();
    }

    @Override
    public void onUserEnter(KCUser user) {
        super.onUserEnter(user);
        applyLateUserInfo(user);
        // The chat user list is refreshed only when a teacher or assistant enters.
        // applyLateUserInfo still receives a null user.
        if (user != null && (user.isTeacher() || user.isAssist())) {
            imManager.refreshUserList();
        }
    }

    @Override
    public void onUserLeft(KCUser user) {
        super.onUserLeft(user);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // imManager must exist before createRongListener, which passes it to the listener and
        // installs the user provider on it.
        pendingUserInfoIds = new ArrayList<>();
        imManager = new RongManager();
        imManager.init(activity, roomId);
        messageManager = createRongListener();
        classMsgText = (TextView) findView(R.id.tv_class_msg);
        classStatusIcon = (ImageView) findView(R.id.im_class_status);
        classStatusText = (TextView) findView(R.id.tv_class_status);
        adviceButton = findView(R.id.im_advice);
        adviceButton.setOnClickListener(this);
        // Uses webContainer, which must have been set before this call, and the screen width from
        // AppConfig.
        resizeWebContainer();
    }

    @Override
    public void onSelfMuteChanged(boolean isMute) {
    }

    @Override
    public void onSpeakingChanged(boolean isSpeaking, int volume) {
    }

    protected void resizeWebContainer() {
        ViewGroup.LayoutParams webParams = webContainer.getLayoutParams();
        webParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webParams.height = (int) (util.AppConfig.screenWidth * VIDEO_ASPECT_RATIO);
        webContainer.setLayoutParams(webParams);;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        if (v.getId() == R.id.im_advice) {
            // The advice click registers a consumer with the registry; when it runs, it hands this
            // screen's activity to the given consumer.
            util.ParamListenerRegistry.registerConsumer(this::runWithActivity);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void runWithActivity(util.ActivityConsumer consumer) {
        consumer.accept(activity);
    }

    @Override
    public void onClassStateChanged(int classState) {
        super.onClassStateChanged(classState);
        // Starts as the room subject, or empty when roomInfo is null; states 2 and -1 replace it
        // with their status text.
        String subject = "";
        if (roomInfo != null) {
            subject = roomInfo.subject;
        }
        // Codes other than 0, 2 and -1 change no views and only set the title.
        switch (classState) {
            // Not started: the class time and teacher views show and the message line hides;
            // states 2 and -1 do the reverse.
            case 0:
                classStatusText.setText(R.string.op_not_start);
                classStatusIcon.setImageResource(R.drawable.op_class_status_idle);
                classMsgText.setVisibility(View.GONE);
                classTimeView.setVisibility(View.VISIBLE);
                teacherView.setVisibility(View.VISIBLE);
                break;
            case 2:
                classMsgText.setVisibility(View.VISIBLE);
                classTimeView.setVisibility(View.GONE);
                teacherView.setVisibility(View.GONE);
                classStatusText.setText(R.string.op_class_middle_rest);
                classStatusIcon.setImageResource(R.drawable.op_class_status_middle);
                classMsgText.setText(R.string.op_next_class_start);
                subject = util.UiUtils.getString(R.string.op_class_middle_rest);
                break;
            case -1:
                classMsgText.setVisibility(View.VISIBLE);
                classTimeView.setVisibility(View.GONE);
                teacherView.setVisibility(View.GONE);
                classStatusIcon.setImageResource(R.drawable.op_class_status_end);
                classStatusText.setText(R.string.op_class_has_end);
                classMsgText.setText(R.string.op_leave_room_tip);
                subject = util.UiUtils.getString(R.string.op_class_has_end);
                break;
        }
        classTitleView.setText(subject);
    }

    @Override
    protected ChatPresenter createAnswerDialog() {
        return createChatPresenter();
    }

    protected RongListener createRongListener() {
        RongListener rongListener = new RongListener(activity, rootView, imManager, this);
        // The provider asks the room session's user controller on every call, so it answers with
        // whatever that controller holds at the time.
        imManager.setUserProvider(new RongManager.UserProvider() {
            @Override
            public KCUser getCurrentUser() {
                return roomSession.getUserController().getSelf();
            }

            @Override
            public List<KCUser> getUserList() {
                return roomSession.getUserController().getUsers();
            }
        });
        return rongListener;
    }

    protected ChatPresenter createChatPresenter() {
        ChatPresenter presenter;
        // isPlaybackMode returns isFullScreen, so in full screen a StudentPresenter is built and
        // no recycler view is attached.
        if (isPlaybackMode()) {
            presenter = new StudentPresenter(dialogHost, activity);
        } else {
            presenter = new ChatPresenter(dialogHost, activity);
            presenter.attach(findView(R.id.recycler_view));
        }
        return presenter;
    }

    protected abstract void applyLateUserInfo(KCUser user);

    protected abstract ViewGroup.MarginLayoutParams createLandscapeCardParams(int uid);

    @Override
    public RongManager getChatClient() {
        return imManager;
    }

    @Override
    public RongListener getChatController() {
        return messageManager;
    }

    @Override
    public boolean isPlaybackMode() {
        return isFullScreen;
    }

    @Override
    public void onHandUpUsersChanged(List<Integer> handUpUsers) {
    }

    @Override
    public void onMessageReceived(String msg) {

    }

    @Override
    protected void onBackClick() {
        if (isFullScreen) {
            exitFullScreen();
        } else {
            showLeaveDialog();
        }
    }

    @Override
    protected void onTurnClick() {
        if (isFullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    protected void setSurfaceVisibility(int value) {
        for(Map.Entry<Integer, StreamViewHolder> entry : surfaceViews.entrySet()) {
            StreamViewHolder holder = entry.getValue();
            // Holders without a surface view are skipped.
            if (holder.surfaceView != null) {
                holder.surfaceView.setVisibility(value);
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void enterFullScreen() {
        // Returns early when already in full screen, so the orientation request and the listener
        // callback are not repeated.
        if (isFullScreen) {
            return;
        }
        util.UiUtils.prepareFullScreen(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Below API 16 the window full-screen flag is used; otherwise the navigation is hidden
        // when getApiLevel reports 16 or more.
        if (Build.VERSION.SDK_INT < 16) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (util.UiUtils.getApiLevel() >= 16) {
            util.UiUtils.hideNavigation(activity);
        }
        // The flag changes before the session listener and onEnterFullScreen run, so both see the
        // new state.
        isFullScreen = true;
        if (roomSession.getListener() != null) {
            roomSession.getListener().onFullScreenChanged(isFullScreen);
        }
        onEnterFullScreen();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void exitFullScreen() {
        if (!isFullScreen) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Undoes what enterFullScreen set; from API 19 the translucent status and navigation flags
        // are cleared as well.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (util.UiUtils.getApiLevel() >= 16) {
            if (Build.VERSION.SDK_INT >= 19) {
                activity
                        .getWindow()
                        .clearFlags(
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            util.UiUtils.showNavigation(activity);
        }
        isFullScreen = false;
        titleBarPresenter.hide();
        if (roomSession.getListener() != null) {
            roomSession.getListener().onFullScreenChanged(isFullScreen);
        }
        onExitFullScreen();
    }

    /**
     * The room's status line.
     */
    @Override
    public void setStatusText(String text) {
        classStatusText.setText(text);
    }

    @Override
    public void onUsersUpdated(List<KCUser> userList) {

    }

    @Override
    public void onRefresh() {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover destruction before these objects were created.
        if (messageManager != null) {
            messageManager.destroy();
        }
        if (imManager != null) {
            imManager.release();
        }
        if (handManager != null) {
            handManager.release();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Order matters: a focused dialog host takes the back press first, then full screen is
        // left, then the chat listener gets its turn before the base class.
        if (dialogHost.isFocused()) {
            return true;
        } else if (isFullScreen) {
            exitFullScreen();
            return true;
        } else if (messageManager.handleBack()) {
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    public void onMuteChanged(boolean isMute) {

    }

    @Override
    public void onDrawChanged(boolean isDraw) {

    }

    @Override
    protected void onReconnectRequested() {
    }

    @Override
    protected void onRestartRequested() {
    }

    protected abstract ViewGroup.MarginLayoutParams createPortraitCardParams();

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }
}
