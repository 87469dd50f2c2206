/*
 * Runs the classroom screen that wraps a web-rendered lesson page. It wires the web view, title
 * bar, mic, hand-raise, star and notice panels from the root view, then reacts to room, chat and
 * page events with dialogs, overlays, toasts and sounds, and reports answers, roll calls and app
 * state back through the room session's web channel. Video surfaces are kept per uid in a map of
 * holders; a progress-hide request for a uid with no holder yet is parked and run when addSurface
 * later sees that uid. One Handler carries the entry timeout, the kick auto-close, the subjective
 * countdown start and the app-status reply, and onDestroy clears all of them. Subclasses supply
 * the chat client and controller, the answer dialog and the back, turn, reconnect and restart
 * behavior.
 */
package com.kk.room.openlive.room.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.Notice;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.bean.RoomStatus;
import com.kk.opencommon.http.ResultCallback;
import com.kk.opencommon.http.RetrofitManager;
import com.kk.opencommon.widget.CommonDialog;
import com.kk.common.widget.LoadingDialog;
import com.kk.opencommon.widget.VoiceView;
import com.kk.ronglib.rongyun.AskMessage;
import com.kk.ronglib.rongyun.PrivateChat;
import com.kk.ronglib.rongyun.RongListener;
import com.kk.ronglib.rongyun.RongManager;
import com.kk.ronglib.rongyun.RongSession;
import com.kk.ronglib.rongyun.RongSessionCallback;
import com.kk.room.openlive.bean.Star;
import com.kk.room.openlive.room.AudioPlayer;
import com.kk.room.openlive.room.RoomControl;
import com.kk.room.openlive.room.RoomWeb;
import com.kk.room.openlive.room.ToolbarAutoHideView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import callback.BooleanCallback;
import dialog.UserCardDialog;
import rtc.engine.AgoraEngine;
import event.ClassEventDispatcher;
import io.rong.imlib.model.UserInfo;
import overlay.OverlayView;
import pop.AnswerPop;
import app.popup.ChatPresenter;
import app.popup.KnowPop;
import app.popup.RollPop;
import app.popup.SubjectivePop;
import pop.SurfaceMenuPop;
import dialog.DialogHost;
import resources.KKResourcesUtil;
import screen.ScreenEngine;
import task.PendingAction;
import com.mimeren.Analytics;
import util.AppSession;
import util.Logger;
import util.UiUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 课堂页面显示的抽象基类
 */

@NBSInstrumented
public abstract class BaseRoomView implements View.OnClickListener, RongSessionCallback, RoomWeb.RoomWebCallback, ClassEventDispatcher.ClassEventListener {

    /**
     * What code of the entry timeout posted by startEnterTimeout and cleared by dismissDialogs,
     * onWebNotSupport and onDestroy.
     */
    private static final int MSG_ENTER_TIMEOUT = 2;

    /**
     * Log tag taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected String tag = this.getClass().getSimpleName();
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. Only
     * MSG_ENTER_TIMEOUT is handled here; Runnables posted with post or postDelayed run directly
     * and skip handleMessage.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ENTER_TIMEOUT) {
                // hide keeps the loading dialog instance, so a retry's showLoading shows the same
                // dialog again rather than building a new one.
                hideLoading();
                webView.stopLoading();
                showEnterFailDialog();
            }
        }
    };
    protected ViewGroup rootView;
    protected WebView webView;
    protected RelativeLayout webContainer;
    /**
     * True while the user's own uid is on stage; set by onStageChanged and read by the web view
     * touch listener and onHandClear.
     */
    protected boolean inStage;
    /**
     * Set together with screenShareView in startScreenShare and cleared in stopScreenShare; the
     * touch listener and the web bridge's checker read it.
     */
    protected boolean screenSharing;
    protected SurfaceView screenShareView;
    protected boolean gestureLocked;
    protected boolean muted;
    /**
     * True while the page reports its file as not loaded (onFileLoadStatus false); the touch
     * listener then passes every event to the web view.
     */
    protected boolean interactionDisabled;
    protected MicController micController;
    protected RoomControl roomSession;
    protected int roomId;
    protected NoticePanel noticePanel;
    protected DialogHost dialogHost;
    protected WebBridge webBridge;
    protected Activity activity;
    protected View classInfoView;
    protected TextView teacherView, classTitleView, classTimeView;
    protected View titleBar;
    protected ToolbarAutoHideView titleBarPresenter;
    protected TextView titleText;
    protected View backButton;
    protected View turnButton;
    private LoadingDialog reconnectDialog;
    protected StarManager giftPanel;
    protected HandManager handManager;
    private LoadingDialog loadingDialog;
    private Dialog enterFailDialog;
    private PrivateChat privateChat;
    /**
     * Last value from onFileType; starts true.
     */
    protected boolean videoVisible = true;
    /**
     * Stays -1 until the first onLesson, so isInClass is false before that; 1 means the lesson is
     * running.
     */
    protected int lessonStatus = -1;
    /**
     * Keyed by uid; LinkedHashMap keeps insertion order when iterated.
     */
    protected LinkedHashMap<Integer, StreamViewHolder> surfaceViews;
    protected RoomViewListener callback;
    protected RoomInfo roomInfo;
    private ImageView eyeShadowView;

    /**
     * initViews runs inside the constructor, so a subclass override of createHandManager or
     * createNoticePanel runs before the subclass's own field initializers have run.
     */
    public BaseRoomView(Activity activity, RoomControl session, View rootView, int roomId) {
        this.activity = activity;
        roomSession = session;
        this.rootView = (ViewGroup) rootView;
        this.roomId = roomId;
        initViews();
    }

    @Override
    public void onClassUsersChanged(List<KCUser> users) {
        updateTeacherName();
    }

    @Override
    public void onTeacherEnter(KCUser user) {
        // Only users flagged as teacher trigger the refresh; a null user is ignored.
        if (user != null && user.isTeacher()) {
            updateTeacherName();
        }
    }

    @Override
    public void onTeacherLeave(KCUser user) {
        // A teacher leaving marks the chat controller offline; it is marked online again through
        // updateTeacherName on the next teacher enter or user list change.
        if (user != null && user.isTeacher()) {
            if (getChatController() != null) {
                getChatController().setTeacherOnline(false);
            }
        }
    }

    public void setCallback(RoomViewListener callback) {
        this.callback = callback;
    }

    /**
     * The return type is inferred at the call site, so a wrong target type fails with a
     * ClassCastException there, not here.
     */
    protected final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public Activity getActivity() {
        return activity;
    }

    public HandManager getHandManager() {
        return handManager;
    }

    public DialogHost getDialogHost() {
        return dialogHost;
    }

    /**
     * Order matters: dialogHost and surfaceViews exist before any helper that is passed this, and
     * webBridge is built last because it needs webView and roomId already set.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        dialogHost = new DialogHost(rootView, activity);
        surfaceViews = new LinkedHashMap<>();

        rootView.setOnClickListener(this);
        rootView.setKeepScreenOn(true);

        webContainer = findView(KKResourcesUtil.id.web_contain);
        webView = findView(KKResourcesUtil.id.webview);
        webView.setKeepScreenOn(true);
        // Tap detection and event routing share one listener: a press and release whose raw points
        // lie less than 2 dp apart counts as a tap. Example: down at (100,100), up at (101,101)
        // gives a distance of about 1.41 px, below a 2 dp slop of 4 px at density 2, so
        // onVideoTapped runs.
        webView.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY, rawX, rawY;
            int touchSlop = UiUtils.dpToPx(2.0F);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rawX = event.getRawX();
                rawY = event.getRawY();
                // Only ACTION_DOWN and ACTION_UP are inspected; MOVE and other actions just
                // refresh rawX and rawY.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = rawX;
                        downY = rawY;
                        break;
                    case MotionEvent.ACTION_UP:
                        float dx = rawX - downX;
                        float dy = rawY - downY;
                        float distance = (float) Math.sqrt(dx * dx + dy * dy);
                        if (distance < touchSlop) {
                            onVideoTapped();
                        }
                        break;
                }
                // Tap handling above runs before these returns, so a tap toggles the title bar
                // even when the event is then consumed.
                if (interactionDisabled) {
                    return false;
                }
                // Returning true consumes the event so the web view never sees it: the page only
                // gets gestures from an on-stage user while no share is shown and gestures are not
                // locked.
                if (!inStage || screenSharing || gestureLocked) {
                    return true;
                }
                return false;
            }
        });

        // Built through an overridable factory, so a subclass can supply a different hand manager.
        handManager = createHandManager();
        micController = new MicController(activity, rootView, this);
        // Page selection from the mic controller is forwarded to the owner's callback only if
        // setCallback has been called.
        micController.setListener(new MicController.Listener() {
            @Override
            public void onPageSelected(int uid) {
                if (callback != null) {
                    callback.onPageSelected(uid);
                }
            }

            @Override
            public void onPageDeselected(int uid) {
                if (callback != null) {
                    callback.onPageDeselected(uid);
                }
            }
        });
        giftPanel = new StarManager(activity, rootView);
        classInfoView = findView(KKResourcesUtil.id.class_info);
        teacherView = findView(KKResourcesUtil.id.class_teacher);
        classTitleView = findView(KKResourcesUtil.id.class_title);
        classTimeView = findView(KKResourcesUtil.id.class_time);
        titleBar = findView(KKResourcesUtil.id.title_bar);
        titleBarPresenter = new ToolbarAutoHideView(titleBar, this);
        titleText = findView(KKResourcesUtil.id.title);
        backButton = findView(KKResourcesUtil.id.back);
        backButton.setOnClickListener(this);
        turnButton = findView(KKResourcesUtil.id.turn);
        turnButton.setOnClickListener(this);
        eyeShadowView = findView(KKResourcesUtil.id.im_eye_shadow);
        // The eye-shadow overlay reads the session flag once here; a later change to the flag does
        // not update it.
        if (AppSession.getInstance().isShadowEnabled()) {
            eyeShadowView.setVisibility(View.VISIBLE);
        } else {
            eyeShadowView.setVisibility(View.GONE);
        }
        noticePanel = createNoticePanel();
        webBridge = new WebBridge(activity, roomId, rootView, webView);
        // The checker reads screenSharing at call time, so the bridge sees the current share state
        // rather than the value at init.
        webBridge.setScreenShareChecker(() -> isScreenShareActive());
    }

    private boolean isScreenShareActive() {
        return screenSharing;
    }

    protected HandManager createHandManager() {
        // Speaking changes from the hand manager reach the owner through dispatchSpeaking.
        HandManagerLarge handManager = new HandManagerLarge(rootView, this);
        handManager.setListener(v -> dispatchSpeaking(v));
        return handManager;
    }

    private void dispatchSpeaking(boolean speaking) {
        if (callback != null) {
            callback.onSpeakingChanged(speaking);
        }
    }

    /**
     * Overridable factory; onQuestion, onRollCall and onNoticeMessage null-check its result, so an
     * override may return null.
     */
    protected NoticePanel createNoticePanel() {
        return new NoticePanel(activity, rootView, roomId);
    }

    public void setTitle(String title) {
        // A null or empty title keeps whatever text the title view already shows.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    public void showLoading() {
        // No dialog is shown for an activity that is finishing or, on API 17 and up, already
        // destroyed.
        if (activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }
        // Built once and reused; the message set here is the entering text, and
        // updateLoadingMessage can replace it later.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage(UiUtils.getString(KKResourcesUtil.string.kk_entering));
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void startEnterTimeout() {
        // Removing first keeps at most one timeout queued; each call restarts the full 8000 ms
        // window, after which the handler shows the enter-fail dialog unless dismissDialogs ran
        // first.
        handler.removeMessages(MSG_ENTER_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_ENTER_TIMEOUT, 8 * 1000);
    }

    public void updateLoadingMessage(String msg) {
        // Messages sent while the dialog is not showing are dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(msg);
        }
    }

    public void dismissDialogs() {
        // cancel plus null means the next showLoading builds a new dialog; the entry timeout is
        // cleared only on this branch, when a loading dialog exists.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            handler.removeMessages(MSG_ENTER_TIMEOUT);
            loadingDialog = null;
        }
        // The fail dialog is dismissed but the field keeps its reference.
        if (enterFailDialog != null) {
            enterFailDialog.dismiss();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
    }

    /**
     * A tap closes the keyboard first, then shows or hides the title bar.
     */
    protected void onVideoTapped() {
        hideSoftInput();
        titleBarPresenter.toggle();
    }

    protected void hideSoftInput() {
        // The keyboard is only hidden while the room session reports a connection.
        if (roomSession.isConnected()) {
            UiUtils.hideSoftInput(activity);
        }
    }

    private void showEnterFailDialog() {
        // The dialog cannot be dismissed by back or outside touch; the cancel action finishes the
        // activity and the positive button retries entry.
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setMessage(KKResourcesUtil.string.kk_enter_outime_tip);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelAction(dialog -> finishOnLeave(dialog));
        builder.setPositiveButton(KKResourcesUtil.string.kk_retry, dialog -> retryEnter(dialog));
        enterFailDialog = builder.create();
        enterFailDialog.show();
        Analytics.logEvent("enterclass_fail");
    }

    private void finishOnLeave(CommonDialog dialog) {
        activity.finish();
    }

    /**
     * The timer restarts before the reload, so a reload that stalls again fails again after
     * another 8000 ms.
     */
    private void retryEnter(CommonDialog dialog) {
        dialog.dismiss();
        showLoading();
        startEnterTimeout();
        webView.reload();
    }

    @Override
    public void onUserInfo(UserInfo userInfo) {
        // The card is looked up by the chat user's display name; a null info or a name with no
        // matching class user does nothing.
        if (userInfo != null) {
            KCUser user = roomSession.getUserList().findByName(userInfo.getName());
            if (user != null) {
                fetchUserCard(user.userId);
            }
        }
    }

    @Override
    public boolean sendFlower() {
        // The flower needs a selected user; a uid of 0 or below returns false and nothing is sent.
        int selectedUid = roomSession.getUserList().getSelectedUserId();
        if (selectedUid > 0) {
            roomSession.getRoomWeb().sendFlowerToTeacher(selectedUid);
            // Adds 1 point for the selected user; errors are ignored, and the method returns true
            // as soon as the request is started, before any result.
            RetrofitManager.getInstance().addPoints(roomId, selectedUid, 1, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    Logger.i(tag, "送花成功");
                }

                @Override
                public void onError(String code, String msg) {
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAskQuestion(String json) {
        roomSession.getRoomWeb().askQuestion(json);
    }

    @Override
    public void onAgainQuestion(String json) {
        roomSession.getRoomWeb().againQuestion(json);
    }

    /**
     * Marks a new stream for uid: with the Agora engine an existing holder's shade is shown, the
     * mute state comes from onAudioMute, and the surface gets a click handler bound to this uid.
     */
    public void addSurface(final int uid, SurfaceView surface, int identity, boolean visible) {
        if (roomSession.getMediaEngine() instanceof AgoraEngine) {
            StreamViewHolder holder = surfaceViews.get(uid);
            if (holder != null) {
                holder.shadeView.setVisibility(View.VISIBLE);
            }
        }
        onAudioMute(uid, visible, false, false);
        if (surface != null) {
            surface.setOnClickListener(v -> onSurfaceClick(uid, v));
        }
        // The spinner is hidden at once for the user's own uid or with a ScreenEngine. Other
        // uids wait for hideSurfaceProgress.
        if (uid == AppSession.getInstance().getUserId() || roomSession.getMediaEngine() instanceof ScreenEngine) {
            hideSurfaceLoading(uid);
        }
        // Runs last so a queued progress-hide for this uid acts on a holder that is already set
        // up.
        runPendingSurfaceAction(uid, surface, identity, visible);
    }

    /**
     * A tap on the user's own surface opens the menu pop. Other surfaces open a user card only
     * outside playback mode, and only for teacher or assist users.
     */
    private void onSurfaceClick(int uid, View v) {
        if (uid == AppSession.getInstance().getUserId()) {
            // Each tap builds a new menu pop and replaces the field; removeSurface dismisses only
            // the one held last.
            surfaceMenuPop = new SurfaceMenuPop(dialogHost, activity, roomSession.getMediaEngine());
            surfaceMenuPop.showAt(Gravity.BOTTOM);
        } else if (!isPlaybackMode()) {
            // The lookup result goes to openUserMenu, which shows a card only for teacher or
            // assist users.
            roomSession.getUserList().findUser(uid, user -> openUserMenu(uid, user));
        }
    }

    private void openUserMenu(int uid, KCUser user) {
        if (user != null && (user.isTeacher() || user.isAssist())) {
            fetchUserCard(uid);
        }
    }

    public void removeSurface(int uid) {
        // An unknown uid only reaches the self menu-pop check below.
        StreamViewHolder holder = surfaceViews.get(uid);
        if (holder != null) {
            ViewParent parent = holder.container.getParent();
            // The container is detached from whatever parent holds it before the map entry is
            // dropped.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(holder.container);
            }
            surfaceViews.remove(uid);
            Logger.i(tag, "removeSurface => " + uid);
        }
        // The menu pop is tied to the user's own surface, so it is closed when that surface
        // goes.
        if (uid == AppSession.getInstance().getUserId() && surfaceMenuPop != null) {
            surfaceMenuPop.dismiss();
            surfaceMenuPop = null;
        }
    }

    /**
     * visible true shows the holder's shade view, false hides it; unknown uids are ignored.
     */
    public void setSurfaceVisible(int uid, boolean visible) {
        StreamViewHolder holder = surfaceViews.get(uid);
        if (holder != null) {
            if (visible) {
                holder.shadeView.setVisibility(View.VISIBLE);
            } else {
                holder.shadeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The entry is removed before it runs, so each parked action runs at most once; surface,
     * identity and visible are not used here.
     */
    public void runPendingSurfaceAction(int uid, SurfaceView surface, int identity, boolean visible) {
        if (pendingSurfaceActions != null) {
            PendingAction pendingAction = pendingSurfaceActions.remove(uid);
            if (pendingAction != null) {
                pendingAction.execute();
            }
        }
    }

    private SurfaceMenuPop surfaceMenuPop;
    private HashMap<Integer, PendingAction> pendingSurfaceActions;

    /**
     * Hides the spinner now if uid has a holder; otherwise parks a retry keyed by uid, and a later
     * call for the same uid replaces the earlier one.
     */
    public void hideSurfaceProgress(int uid) {
        if (surfaceViews.containsKey(uid)) {
            hideSurfaceLoading(uid);
        } else {
            if (pendingSurfaceActions == null) {
                pendingSurfaceActions = new HashMap<>();
            }
            Logger.e(tag, "hideSurfaceProgress but no uid => " + uid);
            PendingAction action = () -> hideSurfaceProgressNow(uid);
            pendingSurfaceActions.put(uid, action);
        }
    }

    /**
     * Trace when the holder is still absent: hideSurfaceProgress parks a new action for uid, and
     * the remove just after drops it, so nothing stays queued after one retry.
     */
    private void hideSurfaceProgressNow(int uid) {
        hideSurfaceProgress(uid);
        pendingSurfaceActions.remove(uid);
    }

    /**
     * Unknown uids are ignored.
     */
    public void hideSurfaceLoading(int uid) {
        StreamViewHolder holder = surfaceViews.get(uid);
        if (holder != null) {
            holder.progressView.setVisibility(View.GONE);
        }
    }

    public boolean hasSurface(int uid) {
        return surfaceViews.containsKey(uid);
    }

    public StreamViewHolder getSurfaceHolder(int uid) {
        return surfaceViews.get(uid);
    }

    protected boolean isStageUser(int uid) {
        // A uid counts as on stage if its role value is 2 or it is the currently selected user.
        return roomSession.getUserList().getRole(uid) == 2
                || uid == roomSession.getUserList().getSelectedUserId();
    }

    /**
     * The report's uid and volume are passed on. A null report is dropped.
     */
    public void onVolumeInfo(com.galmeto.engine.kkapi.AudioVolumeInfo speakers) {
        if (speakers == null) {
            return;
        }
        setUserVolume(speakers.uid, speakers.volume);
    }

    public void setUserVolume(int uid, int volume) {
        // uid 0 is mapped to the user's own entry. Unknown uids are ignored.
        StreamViewHolder holder = uid == 0 ? surfaceViews.get(AppSession.getInstance().getUserId())
                : surfaceViews.get(uid);
        if (holder != null) {
            holder.voiceView.setVoice(volume);
        }
    }

    public boolean isInClass() {
        // False until the first onLesson, since lessonStatus starts at -1.
        return lessonStatus == 1;
    }

    public boolean isMuted() {
        return muted;
    }

    private void fetchUserCard(int uid) {
        // Two steps: find the user by uid, then showUserCard decides whether a card appears.
        roomSession.getUserList().findUser(uid, user -> showUserCard(user));
    }

    private void showUserCard(KCUser user) {
        // Only assist or teacher users get a card; the card's callback opens a private chat with
        // that user.
        if (user != null && (user.isAssist() || user.isTeacher())) {
            UserCardDialog dialog = new UserCardDialog(activity, user);
            dialog.show();
            dialog.setCallback(integer -> createPrivateChat(user, integer));
        }
    }

    private void createPrivateChat(KCUser user, Integer integer) {
        // The new chat is stored in the field that dispatchMessage checks second; the integer from
        // the card is not used.
        privateChat = PrivateChat.create(dialogHost, activity, getChatClient(), user);
    }

    /**
     * A hand response goes to the first active target: the controller session's private chat, then
     * this view's private chat, else the chat client. Returns true only when a private chat took
     * it.
     */
    public boolean dispatchMessage(boolean accepted, int fromUid) {
        RongListener mainController = getChatController();
        if (mainController != null) {
            RongSession rongSession = mainController.getSession();
            if (rongSession != null) {
                PrivateChat privateChat = rongSession.getPrivateChat();
                if (privateChat != null && privateChat.isActive()) {
                    privateChat.getCallback().onHandResponse(accepted, fromUid);
                    return true;
                }
            }
        }
        if (privateChat != null && privateChat.isActive()) {
            privateChat.getCallback().onHandResponse(accepted, fromUid);
            return true;
        }
        getChatClient().dispatchHandResponse(accepted, fromUid);
        return false;
    }

    public void startScreenShare(int uid, final SurfaceView surface) {
        // Only one share at a time: a second call while a share view is attached is ignored, and
        // uid is not used.
        if (screenShareView != null) {
            return;
        }
        screenSharing = true;
        screenShareView = surface;
        // The share view fills the web container, over the page.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        screenShareView.setLayoutParams(params);
        webContainer.addView(screenShareView);
        // Picture-in-picture is tried only in playback mode on API 26 and up; the base hook does
        // nothing.
        if (isPlaybackMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPicture();
        }
        UiUtils.showToast(KKResourcesUtil.string.op_open_screen_share_tip);
        // The mic stays off while the share is shown; onStageChanged keeps it off if the user
        // joins the stage during a share.
        micController.setMicEnabled(false);
    }

    protected void enterPictureInPicture() {
    }

    public void stopScreenShare(int uid) {
        // Does nothing when no share view is attached; otherwise it reverses startScreenShare,
        // including re-enabling the mic.
        if (screenShareView != null) {
            webContainer.removeView(screenShareView);
            screenShareView = null;
            screenSharing = false;
            UiUtils.showToast(KKResourcesUtil.string.op_close_screen_share_tip);
            micController.setMicEnabled(true);
        }
    }

    public boolean isScreenSharing() {
        return screenSharing;
    }

    public int getSurfaceCount() {
        return surfaceViews.size();
    }

    @Override
    public void onClick(View v) {
        // The NBS enter and exit calls bracket the handling; clicks on the root view match neither
        // id and do nothing else.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == KKResourcesUtil.id.back) {
            onBackClick();
        } else if (id == KKResourcesUtil.id.turn) {
            onTurnClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRollcall(int keepLevel, int result) {
        // Mapped onto the three-argument roll call with keepLevel as the status and type and timer
        // 0; result is dropped.
        onRollCall(keepLevel, 0, 0);
    }

    @Override
    public void onRoomStatus(RoomStatus status) {
        // reconnecting is set by reconnectOnWsError, so only the first room status after a
        // user-chosen reconnect triggers a restart, then the flag is cleared.
        if (reconnecting) {
            onRestartRequested();
            reconnecting = false;
        }
    }

    @Override
    public void onKicked() {
        if (activity.isFinishing()) {
            return;
        }
        // The kick dialog cannot be cancelled; its single button finishes the activity.
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setMessage(KKResourcesUtil.string.op_kicked_tip);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setSingleButton();
        builder.setPositiveButton(KKResourcesUtil.string.op_out, dialog -> leaveOnKick(dialog));
        final CommonDialog dialog = builder.create();
        dialog.show();

        // The kick dialog closes itself after 3000 ms and finishes the activity even if the button
        // is never pressed. It is posted on the handler, so onDestroy cancels it.
        handler.postDelayed(() -> dismissKickedDialog(dialog), 3000);
    }

    private void leaveOnKick(CommonDialog dialog) {
        activity.finish();
    }

    /**
     * The auto-close also cancels any showing loading dialog before finishing, so no dialog stays
     * attached to the closing activity.
     */
    private void dismissKickedDialog(CommonDialog dialog) {
        dialog.cancel();

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }

        activity.finish();
    }

    @Override
    public void onUserList(List<KCUser> students) {
    }

    @Override
    public void onHandList(List<KCUser> users) {
    }

    @Override
    public void onStarList(List<KCUser> users) {
    }

    private boolean reconnecting;
    private Dialog wsErrorDialog;

    /**
     * The page cannot show this file type: class info is hidden, the entry timeout is dropped, an
     * event is logged and a dialog whose only button finishes the activity is shown.
     */
    @Override
    public void onWebNotSupport(String fileType) {
        Logger.i(tag, "onWebNotSupport => " + fileType);
        classInfoView.setVisibility(View.GONE);
        // Cleared explicitly because dismissDialogs removes the timeout only when a loading dialog
        // exists.
        handler.removeMessages(MSG_ENTER_TIMEOUT);
        dismissDialogs();
        Analytics.logEvent("web_not_support", fileType);
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setMessage(KKResourcesUtil.string.op_neihe_limited);
        builder.setSingleButton();
        builder.setPositiveButton(KKResourcesUtil.string.kk_ok, dialog -> leaveOnWebNotSupport(dialog));
        builder.create().show();
    }

    private void leaveOnWebNotSupport(CommonDialog dialog) {
        activity.finish();
    }

    @Override
    public void onWebWarning(String msg) {
        // Unlike the other dialogs this one can be cancelled by back or outside touch, and its
        // button does nothing extra.
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setMessage(msg);
        builder.setSingleButton();
        builder.setPositiveButton(KKResourcesUtil.string.kk_ok, dialog -> ignoreDialog(dialog));
        CommonDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onExitRoom() {
        activity.finish();
    }

    /**
     * lessonStatus starts at -1, so isInClass is false until the first onLesson. Type 1 hides class
     * info and locks page gestures; any other type does the reverse.
     */
    @Override
    public void onLesson(int type) {
        lessonStatus = type;
        if (type == 1) {
            classInfoView.setVisibility(View.GONE);
            webBridge.setGestureLocked(true);
        } else {
            classInfoView.setVisibility(View.VISIBLE);
            webBridge.setGestureLocked(false);
        }
    }

    /**
     * A null info is stored but leaves the title and time labels as they were.
     */
    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        if (roomInfo != null) {
            classTitleView.setText(roomInfo.subject);
            String beginTime = UiUtils.formatTime(roomInfo.startTime, true);
            String endTime = UiUtils.formatTime(roomInfo.endTime, true);
            // The label is the class-time prefix, the formatted start, a hyphen and the formatted
            // end.
            classTimeView.setText(UiUtils.getString(KKResourcesUtil.string.op_class_time)
                    + beginTime + "-" + endTime);
        }
    }

    /**
     * The label shows the self nickname only when isInClass is false. The chat controller is
     * marked online whenever self is known.
     */
    public void updateTeacherName() {
        // Reads self each call, so the label follows the latest user list.
        KCUser self = roomSession.getUserList().getSelf();
        if (!isInClass() && self != null && teacherView != null) {
            teacherView.setText(self.nickname);
        }
        if (self != null && getChatController() != null) {
            getChatController().setTeacherOnline(true);
        }
    }

    @Override
    public void onStageChanged(int uid, int status) {
        // Only stage changes for the user's own uid are handled; all other uids are ignored.
        if (uid == AppSession.getInstance().getUserId()) {
            // The mic controller is told about every status for the user's own uid, including
            // values other than 0 and 1.
            micController.updateMic(uid, status);
            // Status 1 sets inStage before onStageJoined; status 0 calls onStageLeft while inStage
            // is still true and clears it after.
            if (status == 1) {
                if (screenSharing) {
                    micController.setMicEnabled(false);
                }
                inStage = true;
                if (handManager != null) {
                    handManager.onStageJoined();
                }
            } else if (status == 0) {
                if (handManager != null) {
                    handManager.onStageLeft();
                }
                inStage = false;
            }
        }
    }

    public boolean isInStage() {
        return inStage;
    }

    @Override
    public void onHandClear() {
        // While on stage a clear request is logged and ignored, so the hand manager keeps its
        // state.
        if (inStage) {
            Logger.e(tag, "is in stage,ignore hand clear");
            return;
        }
        if (handManager != null) {
            handManager.onHandClear();
        }
    }

    private ChatPresenter answerDialog;

    @Override
    public void onQuestion(int openStatus, int type, List<Integer> answers, int qt) {
        // openStatus 1 opens a question, 0 closes any open answer dialog and subjective pop; any
        // other value is ignored.
        if (openStatus == 1) {
            // Before the new question: the answer sound plays, the previous result pop closes and
            // the notice panel stops.
            playSoundEffect(KKResourcesUtil.raw.op_answer_bgm);
            dismissAnswerResultPop();
            if (noticePanel != null) {
                noticePanel.stop();
            }
            // For qt 3 the countdown starts 50 ms later on the handler, after onTurnClick
            // has returned. All other values use the subclass answer dialog, which may be null.
            if (qt == 3) {
                if (isPlaybackMode()) {
                    onTurnClick();
                }
                handler.postDelayed(() -> startCountdown(answers), 50);
            } else {
                // A new dialog replaces the field each time; its answer goes to the owner's
                // callback through notifyAnswer.
                answerDialog = createAnswerDialog();
                if (answerDialog != null) {
                    answerDialog.setCallback(answer -> notifyAnswer(answer));
                    answerDialog.setQuestion(openStatus, type, answers, qt);

                    // The dialog is configured even when the activity is going away, but only
                    // shown while it is alive.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        answerDialog.show(qt, Gravity.BOTTOM);
                    }
                }
            }
        } else if (openStatus == 0) {
            if (answerDialog != null && answerDialog.isActive()) {
                answerDialog.dismiss();
            }
            if (subjectivePop != null) {
                subjectivePop.dismiss();
            }
        }
    }

    private SubjectivePop subjectivePop;

    /**
     * The first score level picks the countdown: 0 gives 60000 ms, 1 gives 180000 ms, 2 gives
     * 300000 ms. Example: [1, 0] gives 3 minutes; an empty or null list, or another first value,
     * leaves the pop's own duration.
     */
    private void startCountdown(List<Integer> scoreLevels) {
        subjectivePop = new SubjectivePop(activity) {
            @Override
            protected boolean isHorizontal() {
                // The pop lays out horizontally in playback mode or on a pad.
                return isPlaybackMode() || UiUtils.isPad();
            }
        };
        if (scoreLevels != null && scoreLevels.size() > 0) {
            Integer difficulty = scoreLevels.get(0);
            if (difficulty == 0) {
                subjectivePop.setDuration(1 * 60 * 1000);
            } else if (difficulty == 1) {
                subjectivePop.setDuration(3 * 60 * 1000);
            } else if (difficulty == 2) {
                subjectivePop.setDuration(5 * 60 * 1000);
            }
        }
        subjectivePop.setExamId(roomId);
        subjectivePop.setCallback(new SubjectivePop.Callback2() {
            @Override
            public void onCantAnswer() {
                // Choosing not to answer posts the answer "-1" to the page.
                roomSession.getRoomWeb().postAnswer("-1");
            }

            @Override
            public void onClose() {
            }
        });
        OverlayView.of(activity).show(subjectivePop, Gravity.BOTTOM);
    }

    private void notifyAnswer(String answer) {
        if (callback != null) {
            callback.onAnswerSubmitted(answer);
        }
    }

    @Override
    public void onQuestionResponse(int code) {
        // -1, -2 and -3 each show their own toast; any other code, including 0, shows the success
        // toast. The subjective pop closes in every case.
        if (code == -1) {
            UiUtils.showToast(KKResourcesUtil.string.op_subject_end);
        } else if (code == -2) {
            UiUtils.showToast(KKResourcesUtil.string.op_dont_commit_repeat);
        } else if (code == -3) {
            UiUtils.showToast(KKResourcesUtil.string.op_subject_expired);
        } else {
            UiUtils.showToast(KKResourcesUtil.string.op_commit_success);
        }
        if (subjectivePop != null) {
            subjectivePop.dismiss();
        }
    }

    private void dismissAnswerResultPop() {
        if (answerResultPop != null) {
            answerResultPop.dismiss();
        }
    }

    private AnswerPop answerResultPop;

    @Override
    public void onAnswerLists(int time, List<Integer> answer, int type, List<Integer> userList, long submitTime, int remainTime) {
        // A new result replaces the previous pop; the pop's confirm callback is ignored.
        if (answerResultPop != null) {
            answerResultPop.dismiss();
        }
        answerResultPop = new AnswerPop(activity);
        OverlayView.of(activity).show(answerResultPop, Gravity.CENTER);
        answerResultPop.show(time, answer, type, userList, submitTime, remainTime, isOk -> ignoreBoolean(isOk));
    }

    private RollPop rollCallDialog;

    public void onRollCall(int status, int rollCallType, int timer) {
        // Status 1 plays the roll sound, shows a new roll pop with the given type and timer and
        // stops the notice panel; status 0 closes the current pop; other values are ignored.
        if (status == 1) {
            playSoundEffect(KKResourcesUtil.raw.op_roll_bgm);
            rollCallDialog = new RollPop(activity);
            rollCallDialog.setRollParams(rollCallType, timer);
            rollCallDialog.setCallback(() -> notifyRollCallFinished());
            OverlayView.of(activity).show(rollCallDialog, Gravity.BOTTOM);
            if (noticePanel != null) {
                noticePanel.stop();
            }
        } else if (status == 0) {
            if (rollCallDialog != null) {
                rollCallDialog.dismiss();
            }
        }
    }

    /**
     * A finished roll call is reported to the page through postRollcall.
     */
    private void notifyRollCallFinished() {
        roomSession.getRoomWeb().postRollcall();
    }

    /**
     * Only one effect plays at a time: the previous player is stopped before a new one is built.
     */
    private void playSoundEffect(int soundResId) {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        audioPlayer = new AudioPlayer(activity);
        // The source is an android.resource URI built from the package name and the raw resource
        // id, played once at full volume.
        audioPlayer.setSource("android.resource://" + activity.getPackageName() + "/" + soundResId);
        audioPlayer.setLooping(false);
        audioPlayer.setVolume(1f);
        audioPlayer.play();
    }

    private AudioPlayer audioPlayer;

    @Override
    public void onUnderstand(int status, int timer) {
        // Status 1 shows the understand pop, closes the keyboard and plays the roll sound; status
        // 0 closes the pop. timer is not used.
        if (status == 1) {
            understandDialog = new KnowPop(activity);
            understandDialog.setCallback(isOk -> sendUnderstand(isOk));
            OverlayView.of(activity).show(understandDialog, Gravity.BOTTOM);
            UiUtils.hideSoftInput(activity);
            playSoundEffect(KKResourcesUtil.raw.op_roll_bgm);
        } else if (status == 0) {
            if (understandDialog != null) {
                understandDialog.dismiss();
            }
        }
    }

    private KnowPop understandDialog;

    private void sendUnderstand(Boolean know) {
        // The pop's answer is posted as 1 for understood, 0 otherwise.
        if (know) {
            roomSession.getRoomWeb().postUnderstand(1);
        } else {
            roomSession.getRoomWeb().postUnderstand(0);
        }
    }

    @Override
    public void onChat(int chatState, int uid) {
        // A ban closes the keyboard whatever the uid.
        if (chatState == 0) {
            UiUtils.hideSoftInput(activity);
        }

        // The chat input is toggled only for uid <= 0 or the user's own uid. The tip text is
        // still built for any uid.
        if (getChatController() != null && (uid <= 0 || uid == AppSession.getInstance().getUserId())) {
            if (chatState == 0) {
                getChatController().disableChat();
            } else if (chatState == 1) {
                getChatController().enableChat();
            }
        }
        // The lookup runs for any uid so the tip text can name the user.
        roomSession.getUserList().findUser(uid, user -> applyChatBan(uid, chatState, user));
    }

    private void applyChatBan(int uid, int chatState, KCUser user) {
        // Only a negative uid counts as everyone here. Trace: uid 0 toggles the chat input in
        // onChat, but here it is neither all nor self, so a tip appears only if a user with uid 0
        // is found.
        boolean isAll = uid < 0;
        boolean isSelf = uid == AppSession.getInstance().getUserId();
        if (isAll || isSelf) {
            // For everyone or self the message takes no name, so the looked-up user is dropped.
            user = null;
        }
        String msg = null;
        if (chatState == 0) {
            if (isAll) {
                msg = UiUtils.getString(KKResourcesUtil.string.kk_limit_msg);
            } else if (isSelf) {
                msg = UiUtils.getString(KKResourcesUtil.string.op_self_disable_chat);
                // Only the self case also shows a toast; every built message goes to the room tip.
                UiUtils.showToast(msg);
            } else if (user != null) {
                msg = UiUtils.formatString(KKResourcesUtil.string.op_other_disable_chat, user.nickname);
            }
        } else if (chatState == 1) {
            if (isAll) {
                msg = UiUtils.getString(KKResourcesUtil.string.kk_can_talk_msg);
            } else if (isSelf) {
                msg = UiUtils.getString(KKResourcesUtil.string.op_self_can_chat);
                UiUtils.showToast(msg);
            } else if (user != null) {
                msg = UiUtils.formatString(KKResourcesUtil.string.op_other_able_chat, user.nickname);
            }
        }
        if (msg != null) {
            roomSession.showTip(msg);
        }
    }

    @Override
    public void onHandUp(KCUser user) {
        // A null user or a missing hand manager is ignored; only the user id is passed on.
        if (user != null && handManager != null) {
            handManager.onHandUp(user.userId);
        }
    }

    @Override
    public void onHandDown(KCUser user) {
        if (user != null && handManager != null) {
            handManager.onHandDown(user.userId);
        }
    }

    @Override
    public void onStar(Star star) {
        // In playback mode stars are only logged; otherwise isPlaybackMode is false in the call
        // below.
        if (isPlaybackMode()) {
            Logger.i(tag, "横屏暂不显示送花");
        } else {
            giftPanel.show(star, isPlaybackMode());
        }
    }

    @Override
    public void onStarAwarded(Star star) {
        if (star == null) {
            return;
        }
        // Null stars are dropped; outside playback mode the star panel shows it.
        if (!isPlaybackMode()) {
            giftPanel.show(star, isPlaybackMode());
        }
    }

    @Override
    public void onFileType(boolean type) {
        // The mic controller and the stored flag get the value first.
        micController.setVideoVisible(type);
        videoVisible = type;
        // Only in playback mode: page gestures are locked while video is shown and unlocked when
        // it is not. Outside playback the lock is left alone.
        if (videoVisible && isPlaybackMode()) {
            webBridge.setGestureLocked(true);
        } else if (isPlaybackMode()) {
            webBridge.setGestureLocked(false);
        }
    }

    @Override
    public void onAllMuted(boolean isAll) {
        // Stored only; read through isMuted.
        muted = isAll;
    }

    @Override
    public void onFileLoadStatus(boolean loadStatus) {
        // Inverted: a failed load disables interaction, and the touch listener then passes every
        // event to the web view.
        interactionDisabled = !loadStatus;
    }

    @Override
    public void onConnectState(int state) {
        // No dialog is shown for an activity that is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        switch (state) {
            case 1:
                // State 1 reuses one reconnect dialog and shows it only if it is not showing
                // already; state 2 closes both reconnect and error dialogs.
                if (reconnectDialog == null) {
                    reconnectDialog = new LoadingDialog(activity);
                    reconnectDialog.setMessage("服务器断开，正在重连...");
                    reconnectDialog.setCancelable(false);
                }
                if (!reconnectDialog.isShowing() && !activity.isFinishing()) {
                    reconnectDialog.show();
                }
                break;
            case 2:
                dismissReconnectDialogs();
                break;
            // Socket error: besides the dialog, any surface for the user's own uid is torn down
            // so the stage state is reset before a reconnect.
            case -1:
                // A new error dialog is built for each -1 and stored, so dismissReconnectDialogs
                // closes only the latest one.
                wsErrorDialog = new CommonDialog.Builder(activity)
                        .setMessage(KKResourcesUtil.string.kk_ws_error)
                        .setPositiveButton(KKResourcesUtil.string.kk_exit_room, dialog -> exitOnWsError(dialog))
                        .setNegativeButton(KKResourcesUtil.string.kk_reconnect, dialog -> reconnectOnWsError(dialog))
                        .setCancelable(false)
                        .create();
                wsErrorDialog.show();
                recoverSelfSurface();
                break;
            default:
                break;
        }
    }

    private void exitOnWsError(CommonDialog dialog) {
        dialog.dismiss();
        activity.finish();
    }

    private void reconnectOnWsError(CommonDialog dialog) {
        dialog.dismiss();
        // The flag is set before the socket reconnect so the next onRoomStatus calls
        // onRestartRequested.
        reconnecting = true;
        onReconnectRequested();
        roomSession.getRoomWeb().reConnectWs();
    }

    protected void recoverSelfSurface() {
        // Runs only if the user's own uid has a holder. Order: switch the engine to audience, drop
        // the surface (which also closes the menu pop), then report stage status 0 so inStage and
        // the hand manager reset.
        if (surfaceViews.containsKey(AppSession.getInstance().getUserId())) {
            roomSession.getMediaEngine().setAudienceMode();
            removeSurface(AppSession.getInstance().getUserId());
            onStageChanged(AppSession.getInstance().getUserId(), 0);
        }
    }

    private void dismissReconnectDialogs() {
        // Both dialogs are cancelled but the fields keep their references.
        if (reconnectDialog != null) {
            reconnectDialog.cancel();
        }
        if (wsErrorDialog != null) {
            wsErrorDialog.cancel();
        }
    }

    public void addSurfaceForUser(int uid, final SurfaceView view, final boolean visible) {
        // The identity passed to addSurface comes from the looked-up user; a missing user is
        // logged and no surface is added.
        roomSession.getUserList().findUser(uid, user -> addSurfaceForUser(uid, view, visible, user));
    }

    private void addSurfaceForUser(int uid, SurfaceView view, boolean visible, KCUser user) {
        if (user != null) {
            addSurface(uid, view, user.identity, visible);
        } else {
            Logger.e(tag, uid + " cant find userInfo");
        }
    }

    public void requestUserInfo(int uid, BooleanCallback<KCUser> callback) {
        // The lookup goes straight to the caller's callback.
        roomSession.getUserList().findUser(uid, callback);
    }

    @Override
    public void onAudioMute(int uid, boolean muted, boolean on, boolean shouldChange) {
        // holder.visible and the mute icon follow muted; on and shouldChange are not used, and
        // unknown uids are ignored.
        StreamViewHolder holder = surfaceViews.get(uid);
        if (holder != null) {
            holder.visible = muted;
            if (muted) {
                holder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.muteIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAskingList(List<AskMessage> askMessages) {
        // Ask events are forwarded only when a chat controller exists; otherwise they are dropped.
        RongListener mainController = getChatController();
        if (mainController != null) {
            mainController.onAskingList(askMessages);
        }
    }

    @Override
    public void onAskingQuestion(AskMessage askMessage) {
        RongListener mainController = getChatController();
        if (mainController != null) {
            mainController.onAskingQuestion(askMessage);
        }
    }

    @Override
    public void onAskAgain(int index, String questionStr) {
        RongListener mainController = getChatController();
        if (mainController != null) {
            mainController.onAskAgain(index, questionStr);
        }
    }

    /**
     * The handlers from here to onPageChanged have empty bodies, so these events do nothing at
     * this level unless a subclass overrides them.
     */
    @Override
    public void onUserEnter(KCUser userInfo) {
    }

    @Override
    public void onBroadKicked(String kickId, int teacherId) {

    }

    @Override
    public void onMicList(List<Integer> msg) {
    }

    @Override
    public void onOnlineCount(int count) {
    }

    @Override
    public void onChatMessage(String fromId, String content, boolean self) {
    }

    @Override
    public void onBroadcast(String message) {
    }

    @Override
    public void onClassState(int state) {
    }

    @Override
    public void onStageUsers(List<Integer> uids) {
    }

    @Override
    public void onClassEnd() {
    }

    @Override
    public void onWebMessage(String msg) {
    }

    @Override
    public void onUserLeave(int stuId) {
    }

    @Override
    public void onReEnter() {
    }

    @Override
    public void onZipPath(String sid, String zipPath, boolean needConvert) {
    }

    @Override
    public void onLiveUp(int userId) {
    }

    @Override
    public void onLiveDown(int userId) {
    }

    @Override
    public void onDownList(List<Integer> downList) {
    }

    @Override
    public void onPenEnabled(boolean enabled) {
    }

    @Override
    public void onAllAudioMuted(boolean isAllMuted) {
    }

    @Override
    public void onHandResponse(boolean isMic, int action) {
    }

    @Override
    public void onMicDisableList(List<Integer> micDisableList) {
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public String getNickname() {
        // Returns the self nickname, or null while the user list has no self.
        KCUser user = roomSession.getUserList().getSelf();
        if (user != null) {
            return user.nickname;
        }
        return null;
    }

    @Override
    public void onCustomMessage(String msg) {
        UiUtils.showToast(msg);
    }

    @Override
    public void onMonitorRemind() {
        UiUtils.showToast(KKResourcesUtil.string.op_remind);
    }

    @Override
    public void onGetAppState(String callback) {
        // Online, the app state is sent without a picture; offline, the web bridge supplies a
        // picture path first.
        if (UiUtils.isNetworkConnected()) {
            roomSession.getRoomWeb().sendAppStatus(callback, false, null);
        } else {
            webBridge.requestAppState(picturePath -> postAppStatus(callback, picturePath));
        }
    }

    private void postAppStatus(String callback, String picturePath) {
        // The send is posted to the handler, so it runs on the handler's thread and is dropped if
        // onDestroy has cleared the handler.
        handler.post(() -> sendAppStatusWithPicture(callback, picturePath));
    }

    private void sendAppStatusWithPicture(String callback, String picturePath) {
        roomSession.getRoomWeb().sendAppStatus(callback, true, picturePath);
    }

    @Override
    public void onNoticeMessage(Notice notice) {
        // In playback mode onTurnClick runs before the notice is shown.
        if (isPlaybackMode()) {
            onTurnClick();
        }
        if (noticePanel != null) {
            noticePanel.sendNotice(notice);
        }
    }

    @Override
    public void onEmphasisPicture(String json) {
        webBridge.showEmphasis(json);
    }

    protected void showLeaveDialog() {
        // The leave dialog can be cancelled; only its positive button finishes the activity.
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setMessage(KKResourcesUtil.string.kk_out_class);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setPositiveButton(KKResourcesUtil.string.op_out, dialog -> leaveOnClassOut(dialog));
        builder.create().show();
    }

    private void leaveOnClassOut(CommonDialog dialog) {
        activity.finish();
    }

    /**
     * Returns false here; the playback branches in this class only run when a subclass returns
     * true.
     */
    public boolean isPlaybackMode() {
        return false;
    }

    public boolean handleBackPress() {
        // Back is always consumed: while the dialog host has focus nothing else happens, otherwise
        // the leave dialog opens.
        if (dialogHost.isFocused()) {
            return true;
        }
        showLeaveDialog();
        return true;
    }

    /**
     * May return null; onQuestion then shows no answer dialog.
     */
    protected abstract ChatPresenter createAnswerDialog();

    /**
     * Used without a null check in dispatchMessage and createPrivateChat.
     */
    public abstract RongManager getChatClient();

    /**
     * May return null; every use in this class checks first.
     */
    public abstract RongListener getChatController();

    protected abstract void onBackClick();

    protected abstract void onTurnClick();

    protected abstract void onReconnectRequested();

    protected abstract void onRestartRequested();

    public abstract void setStatusText(String text);

    /**
     * Views and state for one uid's stream tile; this class reads container, shadeView,
     * progressView, voiceView and muteIcon and writes visible. As an inner class each holder keeps
     * a reference to its outer view.
     */
    class StreamViewHolder {
        ViewGroup container;
        ViewGroup.LayoutParams containerParams;
        View frameView, borderView;
        SurfaceView surfaceView;
        ViewGroup.LayoutParams surfaceParams;
        ImageView avatarView;
        View shadeView;
        View progressView;
        VoiceView voiceView;
        ImageView muteIcon;
        int identity;
        int uid;
        boolean visible;
        TextView nameView;
        ImageView iconView, badgeView;
        long timestamp;
        View placeholderView;
    }

    /**
     * This class calls only onPageSelected, onPageDeselected, onSpeakingChanged and
     * onAnswerSubmitted, each after a null check on the listener.
     */
    public interface RoomViewListener {

        void onReady();

        void onPageSelected(int index);

        void onAnswerSubmitted(String answer);

        void onSpeakingChanged(boolean speaking);

        void onDismissed();

        void onPageDeselected(int index);

        void onClose();

        void onRefresh();

        void onReconnect();

        void onPhaseChanged(RoomPhase phase);
    }

    /**
     * No-op button handler for the warning dialog.
     */
    private static void ignoreDialog(CommonDialog dialog) {

    }

    /**
     * No-op result handler for the answer result pop.
     */
    private static void ignoreBoolean(Boolean b) {

    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Results are forwarded only to the subjective pop, the one overlay here that takes them.
        if (subjectivePop != null) {
            subjectivePop.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onDestroy() {
        // Cleared first so no entry timeout, kick auto-close, countdown start or app-status send
        // runs after teardown.
        handler.removeCallbacksAndMessages(null);
        if (roomSession.getRoomWeb() != null) {
            // The user-info callback is released only if the session still has a web channel.
            roomSession.getRoomWeb().releaseUserInfoCallback();
        }
        titleBarPresenter.cancelAnimations();
        micController.dispose();
        if (answerDialog != null) {
            answerDialog.dismiss();
        }
        if (giftPanel != null) {
            giftPanel.release();
        }
        dismissAnswerResultPop();
        if (rollCallDialog != null) {
            rollCallDialog.dismiss();
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        // Reconnect and error dialogs close before the loading and enter-fail dialogs.
        dismissReconnectDialogs();
        dismissDialogs();
    }
}
