/*
 * Lays out and drives the small-class room screen. In portrait, a 16:9 web area sits above a
 * horizontal strip of video cards; in fullscreen landscape, the strip becomes a 108dp sidebar on
 * the right that can slide out of view. Cards are held in surfaceViews, keyed by uid, and are
 * built or updated by addSurface. A placeholder teacher card stored under TEACHER_UID is added
 * once initViews finishes and is dropped when a teacher card with another uid arrives. The
 * microphone flags allMicMuted, selfMutedByTeacher, muteSelf and allMicMutedButTeacherAllow are
 * changed by the room callbacks, and updateOpenMicButton combines them to enable or disable the
 * mic controls. isFullScreen decides which card params and style each card gets.
 */
package com.kk.room.openlive.room.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.bean.RoomStatus;
import com.kk.opencommon.widget.CustomViewGroup;
import com.kk.room.openlive.room.AutoHideView;
import com.kk.room.openlive.room.RoomControl;
import com.kk.ronglib.rongyun.RongListener;
import com.kk.ronglib.rongyun.RongManager;
import com.kk.ronglib.rongyun.RongMessageManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.popup.MenuMorePop;
import app.prefs.AnimatorUtils;
import callback.PermissionCallback;
import util.AppConfig;
import util.AppSession;
import util.Logger;
import util.UiUtils;
import overlay.OverlayView;
import res.R;
import user.UserList;
import media.PlaybackMediaEngine;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小班上课
 */
@NBSInstrumented
public class RoomSmallUiManager extends RoomClassLayout {
    /**
     * Length in milliseconds shared by the hide and show animator sets, covering both the strip
     * slide and the menu margin change.
     */
    public static final int ANIMATION_DURATION_MS = 300;

    private static final String TAG = "RoomSmallUiManager";

    /**
     * Identity values passed to addSurface as stageType; ROLE_TEACHER pins a card to position 0
     * and gives it the teacher badge, and the literal 4 selects the assistant badge.
     */
    private static final int ROLE_NONE = 0;
    private static final int ROLE_STUDENT = 1;
    private static final int ROLE_TEACHER = 2;

    /**
     * Key of the placeholder teacher card; addSurface removes that entry once a ROLE_TEACHER card
     * arrives under any other uid.
     */
    private static int TEACHER_UID = 123456;                        // 老师的虚拟 UID

    private TextView roomNumText;
    private TextView roomIdText;
    private ImageView fakeShadow;
    private View horiMenu;
    private View noSoundButton;
    private View moreButton;
    private View hideSurfaceButton;                                 // 收起视频流按钮
    private TextView showSurfaceButton;                             // 显示视频流按钮
    private SlideBarController slideBar;

    private float touchDownX;
    private float touchDownY;

    private CustomViewGroup surfaceContainer;                       // 视频流容器
    private ScrollView scrollView;

    /**
     * Created only when onLesson receives status 1 and no timer exists yet, so at most one runs;
     * it is cancelled by any other status and by onDestroy.
     */
    private Timer classTimer;                                       // 定时器
    /**
     * Seeded by onRoomStatus from the status duration in seconds, advanced by 1000 on each timer
     * tick, and reset to 0 when the lesson is not running.
     */
    private long costTime;                                          // 已上课时长(单位：毫秒)

    /**
     * allMicMuted follows the room-wide mute, selfMutedByTeacher records a teacher change to this
     * user's mic, muteSelf records the user's own mute tap, and allMicMutedButTeacherAllow is set
     * when the teacher opens this mic during a room-wide mute; updateOpenMicButton reads all four
     * together.
     */
    private boolean allMicMuted;       // 全体静音
    private boolean muteSelf;          // 自己关麦
    private boolean selfMutedByTeacher;     // 被老师禁麦
    private boolean allMicMutedButTeacherAllow;
    /**
     * Set by onPenEnabled; the more menu reads it to decide whether drawing may start.
     */
    private boolean paintEnabled;
    /**
     * Kept while running so repeated taps on the hide or show button are ignored; each end
     * listener nulls its own field, and onDestroy cancels any set still running.
     */
    private AnimatorSet hideAnimator;                               // 隐藏动画集合
    private AnimatorSet showAnimator;                               // 显示动画集合

    /**
     * Card height used by createPortraitCardParams.
     */
    protected int itemHeight = UiUtils.dp(95);

    public RoomSmallUiManager(Activity activity, RoomControl session, View rootView, int roomId) {
        super(activity, session, rootView, roomId);
    }

    /**
     * Runs the base setup, sizes the web container for portrait, binds the menu buttons, and ties
     * the slide bar to the title bar presenter so both hide and show together.
     */
    @Override
    protected void initViews() {
        super.initViews();

        adviceButton.setVisibility(View.GONE);

        // 去掉 web 的触摸事件
        gestureLocked = true;

        ViewGroup.LayoutParams webContainerParams = webContainer.getLayoutParams();
        webContainerParams.width = AppConfig.screenShortSide;
        // VIDEO_ASPECT_RATIO is 9/16, so the web area is 16:9 across the short side. For example,
        // a short side of 1080 gives a height of 607.
        webContainerParams.height = (int) (VIDEO_ASPECT_RATIO * AppConfig.screenShortSide);
        webContainer.setLayoutParams(webContainerParams);

        surfaceContainer = (CustomViewGroup) findView(R.id.vert_surface_scrollview);

        roomIdText = (TextView) findView(R.id.tv_room_id);
        roomNumText = (TextView) findView(R.id.tv_room_num);

        fakeShadow = (ImageView) findView(R.id.im_fake_shadow);
        horiMenu = findView(R.id.hori_menu);
        noSoundButton = findView(R.id.im_nosound_hori);
        noSoundButton.setOnClickListener(this);

        moreButton = findView(R.id.im_more_hori);
        moreButton.setOnClickListener(this);
        hideSurfaceButton = findView(R.id.im_hide_surface_hori);
        hideSurfaceButton.setOnClickListener(this);
        showSurfaceButton = (TextView) findView(R.id.tv_show_surface);
        showSurfaceButton.setOnClickListener(this);
        slideBar = new SlideBarController(horiMenu);
        titleBarPresenter.setListener(slideBar);

        // 添加老师窗口
        surfaceContainer.post(() -> addTeacherSurface());

        // 设置工具条显示/隐藏监听
        webBridge.setToolbarListener(new ToolbarCallbacks.ToolbarListener() {

            @Override
            public void onToolbarHidden() {

                titleBarPresenter.showInstantly();
                slideBar.showInstantly();

            }

            @Override
            public void onToolbarShown() {
                titleBarPresenter.show();
                slideBar.show();
            }
        });
    }

    // 添加老师窗口
    private void addTeacherSurface() {
        addSurface(TEACHER_UID, null, ROLE_TEACHER, false);
    }

    /**
     * Every return path, including the two early returns for running animations, calls
     * onClickEventExit, so it stays paired with onClickEventEnter.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        int id = v.getId();
        if (id ==  R.id.im_nosound_hori) {
            // The button's selected state mirrors whether the own mic is closed (updateMicState
            // sets it), so passing its negation requests the opposite state.
            onMicMutedByTeacher(!noSoundButton.isSelected());
            titleBarPresenter.show();
            slideBar.show();
        } else if (id ==  R.id.im_more_hori) {
            // Stays selected while the menu is open; onMoreMenuClosed clears it.
            moreButton.setSelected(true);
            dispatchSpeaking(true);


        } else if (id ==  R.id.im_hide_surface_hori) { // 隐藏视频流按钮

            // 隐藏视频列表
            if (hideAnimator != null && hideAnimator.isRunning()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // 更新全屏
            ViewGroup.LayoutParams webContainerParams = webContainer.getLayoutParams();
            webContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            webContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            webContainer.setLayoutParams(webContainerParams);
            ViewGroup.LayoutParams webViewParams = webView.getLayoutParams();
            webViewParams.width = AppConfig.screenLongSide;
            webViewParams.height = (int) (VIDEO_ASPECT_RATIO * webViewParams.width);
            webView.setLayoutParams(webViewParams);

            // 更新菜单
            RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) horiMenu.getLayoutParams();
            // The strip slides 118dp to the right while the menu's right margin moves from its
            // current value (118dp after onEnterFullScreen) to 10dp. Both run together over 300
            // ms; when they end, the buttons swap and the show button displays the card count.
            ObjectAnimator containerAnimator = AnimatorUtils.animateTranslationX(surfaceContainer, ANIMATION_DURATION_MS, 0, UiUtils.dp(118));
            containerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hideSurfaceButton.setVisibility(View.GONE);
                    showSurfaceButton.setVisibility(View.VISIBLE);
                    updateLiveNumText();
                    hideAnimator = null;
                }
            });

            ValueAnimator menuAnimator = ValueAnimator.ofInt(menuParams.rightMargin, UiUtils.dp(10));
            menuAnimator.setDuration(ANIMATION_DURATION_MS);
            menuAnimator.setInterpolator(new LinearInterpolator());
            menuAnimator.addUpdateListener(animation -> onHideMarginUpdate(menuParams, animation));

            hideAnimator = new AnimatorSet();
            hideAnimator.play(containerAnimator).with(menuAnimator);
            hideAnimator.start();

            titleBarPresenter.show();
            slideBar.show();
        } else if (id ==  R.id.tv_show_surface) {
            // 显示视频列表
            if (showAnimator != null && showAnimator.isRunning()) { // 正在执行显示动画，直接返回
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // Reverses the hide animation. The menu margin returns to 118dp, the value
            // onEnterFullScreen also uses.
            ObjectAnimator containerAnimator = AnimatorUtils.animateTranslationX(surfaceContainer, ANIMATION_DURATION_MS, UiUtils.dp(118), 0);
            containerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores the web size beside the sidebar once the strip is back in place;
                    // the hide path changed it to full screen.
                    layoutSurfaceWithSidebar();
                    hideSurfaceButton.setVisibility(View.VISIBLE);
                    showSurfaceButton.setVisibility(View.GONE);
                    showAnimator = null;
                }
            });

            RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) horiMenu.getLayoutParams();
            ValueAnimator menuAnimator = ValueAnimator.ofInt(menuParams.rightMargin, UiUtils.dp(118));
            menuAnimator.setDuration(ANIMATION_DURATION_MS);
            menuAnimator.setInterpolator(new LinearInterpolator());
            menuAnimator.addUpdateListener(animation -> onShowMarginUpdate(menuParams, animation));

            showAnimator = new AnimatorSet();
            showAnimator.play(containerAnimator).with(menuAnimator);
            showAnimator.start();

            titleBarPresenter.show();
            slideBar.show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    // 隐藏菜单边距更新
    private void onHideMarginUpdate(RelativeLayout.LayoutParams params, ValueAnimator animation) {
        params.rightMargin = (int) animation.getAnimatedValue();
        horiMenu.setLayoutParams(params);
    }

    // 显示菜单边距更新
    private void onShowMarginUpdate(RelativeLayout.LayoutParams params, ValueAnimator animation) {
        params.rightMargin = (int) animation.getAnimatedValue();
        horiMenu.setLayoutParams(params);
    }

    private void updateLiveNumText() {
        // Shows the number of cards that currently hold a stream, taken from getSurfaceCount.
        showSurfaceButton.setText(UiUtils.getString(R.string.op_live_num, getSurfaceCount()));
    }
    /**
     * Builds the more menu. isTitleShow is true when it is opened from the button: the menu is
     * anchored to that button and the bars are shown at once. It is false from the back key: the
     * menu opens at the bottom right with a bottom margin. The same flag reaches onMoreMenuClosed
     * on dismiss.
     */
    private void dispatchSpeaking(boolean isTitleShow) {
        MenuMorePop morePop = new MenuMorePop(activity);
        if (isTitleShow) {
            OverlayView.of(activity).show(morePop, moreButton);
            titleBarPresenter.showInstantly();
            slideBar.showInstantly();
        } else {
            morePop.setBottomMarginEnabled(true);
            OverlayView.of(activity).show(morePop, Gravity.BOTTOM | Gravity.RIGHT);
        }
        morePop.setCameraOn(roomSession.getMediaEngine().isStarted());
        morePop.setPaintSelected(paintEnabled);
        morePop.setCallback(new MenuMorePop.Callback2() {
            @Override
            public void onUsePaint(boolean checked) {

                // Drawing starts only after the teacher has enabled the pen through onPenEnabled;
                // otherwise a toast is shown.
                if(paintEnabled) {
                    micController.enablePaint(activity);
                } else {
                    UiUtils.showToast(R.string.op_paint_not_enable);
                }
            }

            @Override
            public void onSwitchCamera() {
                if (!roomSession.getMediaEngine().isStarted()) {
                    roomSession.getMediaEngine().switchCamera();
                }
            }

            @Override
            public void onCloseCamera(boolean checked) {
                // A checked box stops the media engine and an unchecked one starts it again.
                if (checked) {
                    roomSession.getMediaEngine().stop();
                    UiUtils.showToast(R.string.op_camera_open);
                } else {
                    roomSession.getMediaEngine().start();
                    UiUtils.showToast(R.string.op_camera_closed);
                }
            }
        });
        morePop.setDismissListener(() -> onMoreMenuClosed(isTitleShow));
    }

    /**
     * Resets the message manager's state when it is a RongMessageManager and clears the button
     * selection; the bars are restored only if the menu came from the button.
     */
    private void onMoreMenuClosed(boolean isTitleShow) {
        if (messageManager instanceof RongMessageManager) {
            ((RongMessageManager) messageManager).resetMessageState();
        }
        moreButton.setSelected(false);

        if (isTitleShow) {
            titleBarPresenter.show();
            slideBar.show();
        }
    }

    /**
     * 获取已有视频画面的窗口数，包括老师
     */
    @Override
    public int getSurfaceCount() {
        // Counts only entries with a non-null surfaceView, so cards showing the offline state,
        // such as the placeholder teacher card, are left out. For example, three cards of which
        // one has no stream give 2.
        int count = 0;
        if (surfaceViews != null) {
            for (Map.Entry<Integer, BaseRoomView.StreamViewHolder> entry : surfaceViews.entrySet()) {
                if (entry.getValue().surfaceView != null) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onClassUsersChanged(List<KCUser> users) {
        super.onClassUsersChanged(users);
        refreshUserList();
    }

    @Override
    public void onUserJoined(KCUser user) {
        super.onUserJoined(user);
        refreshUserList();
    }

    @Override
    public void onUserLeft(KCUser user) {
        super.onUserLeft(user);
        refreshUserList();
    }

    private void refreshUserList(){
    }

    @Override
    protected void onRestartRequested() {
        Logger.info(TAG, "onWSReconnectSuccess");
    }

    @Override
    public void onMicDisableList(List<Integer> arr) {
        Logger.debug(TAG, "onMicDisableList:" + arr);
    }

    @Override
    public void setStatusText(String joinText) {
        // Pushing starts only after permissions are granted; a denial leaves the room as it is.
        roomSession.requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted(Object arg) {
                startPush();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Returns early when there is no engine or it is already publishing, so a repeated call, for
     * example from removeSurface, does not add a second local card. setAnchorMode returns the
     * local preview; when it is null, nothing is added and inStage is not touched.
     */
    protected void startPush() {
        Logger.info(TAG, "startPush");
        if (roomSession.getMediaEngine() == null){
            return;
        }
        if (roomSession.getMediaEngine().isPublishing()) {
            return;
        }
        Logger.info(TAG,"startPush  isAllMicMuted=>"+allMicMuted);

        SurfaceView surface = roomSession.getMediaEngine().setAnchorMode();
        Logger.info(TAG,"startPush  setAnchorMode=>"+surface);
        if (surface != null) {
            inStage = true;
            // Despite its name, this value is passed to addSurface as isClosed; it is true when
            // the room is all-muted or the teacher has muted this user, and local audio is then
            // muted too.
            boolean STAGE_TYPE_CAMERA = false ;

            if(allMicMuted || selfMutedByTeacher){
                STAGE_TYPE_CAMERA = true;
            }
            addSurface(AppSession.get().getUserId(), surface, ROLE_STUDENT , STAGE_TYPE_CAMERA);

            if(STAGE_TYPE_CAMERA){
                roomSession.getMediaEngine().setLocalAudioMuted(true);
            }
        }
    }

    /**
     * Switches to the portrait layout. The web container returns to 16:9 across the short side,
     * and the strip becomes a 105dp-high row below web_contain with 5dp margins. Its translation
     * is reset to 0, so a slide made in fullscreen does not carry over. Each card gets portrait
     * params and portrait style, and the strip turns horizontal. Hand controls and the menu are
     * hidden, and the shadow is shown.
     */
    @Override
    public void onExitFullScreen() {
        super.onExitFullScreen();

        adviceButton.setVisibility(View.GONE);
        ViewGroup.LayoutParams webContainerParams = webContainer.getLayoutParams();
        webContainerParams.width = AppConfig.screenShortSide;
        webContainerParams.height = (int) (VIDEO_ASPECT_RATIO * AppConfig.screenShortSide);
        webContainer.setLayoutParams(webContainerParams);

        ViewGroup.LayoutParams webParams = webView.getLayoutParams();
        webParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(webParams);
        rootView.setBackgroundColor(UiUtils.getColor(R.color.kk_white));

        //需要修改rootView的背景色 跟视频容器的背景色一致
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = UiUtils.dp(105);
        layoutParams.topMargin = UiUtils.dp(5);
        layoutParams.bottomMargin = UiUtils.dp(5);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.web_contain);

        surfaceContainer.setLayoutParams(layoutParams);
        surfaceContainer.setTranslationX(0);
        surfaceContainer.setBackgroundColor(UiUtils.getColor(R.color.kk_white));

        for (Map.Entry<Integer, BaseRoomView.StreamViewHolder> entry : surfaceViews.entrySet()) {

            BaseRoomView.StreamViewHolder model = entry.getValue();

            // Portrait params are created once per card and reused on every later switch.
            if (model.containerParams == null) {
                model.containerParams = createPortraitCardParams();
            }

            model.container.setLayoutParams(model.containerParams);
            model.container.requestLayout();
            applyStreamStyle(model);
        }
        surfaceContainer.switchToHorizontal();
        surfaceContainer.setVisibility(View.VISIBLE);

        if (handManager != null) {
            handManager.hideControls();
        }

        fakeShadow.setVisibility(View.VISIBLE);
        horiMenu.setVisibility(View.GONE);

        setSurfaceVisibility(0);
    }

    /**
     * Switches to the landscape layout. The web area sits beside the sidebar, and the strip
     * becomes a 108dp full-height column aligned right. Cards get landscape params, created on
     * first use. The menu margin goes back to 118dp with the hide button showing, which matches
     * the visible-strip state the show animation ends in.
     */
    @Override
    public void onEnterFullScreen() {
        super.onEnterFullScreen();

        // 恢复修改的 web 尺寸
        layoutSurfaceWithSidebar();

        rootView.setBackgroundColor(UiUtils.getColor(R.color.kk_black_100));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        layoutParams.width = UiUtils.dp(108);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        surfaceContainer.setLayoutParams(layoutParams);
        surfaceContainer.setBackgroundColor(UiUtils.getColor(R.color.kk_background_black));

        for (Map.Entry<Integer, BaseRoomView.StreamViewHolder> entry : surfaceViews.entrySet()) {

            BaseRoomView.StreamViewHolder model = entry.getValue();

            if (model.surfaceParams == null) {
                model.surfaceParams = createLandscapeCardParams(0);
            }

            model.container.setLayoutParams(model.surfaceParams);
            model.container.requestLayout();
            applyStreamStyle(model);
        }
        surfaceContainer.switchToVertical();

        if (handManager != null) {
            handManager.showControls();
        }

        fakeShadow.setVisibility(View.GONE);
        micController.reset();
        RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) horiMenu.getLayoutParams();
        menuParams.rightMargin = UiUtils.dp(118);
        horiMenu.setLayoutParams(menuParams);
        horiMenu.setVisibility(View.VISIBLE);
        hideSurfaceButton.setVisibility(View.VISIBLE);
        showSurfaceButton.setVisibility(View.GONE);

        //如果之前视频显示则恢复
        if(videoVisible){
            // Web bridge visibility is restored from videoVisible as it stood before entering
            // fullscreen.
            webBridge.setVisible(true);
        }else {
            webBridge.setVisible(false);
        }

        // The slide bar follows whatever state the title bar is in right now.
        if (titleBarPresenter.isVisible()) {
            slideBar.show();
        } else {
            slideBar.hide();
        }
    }

    /**
     * The web container takes the long side minus the 108dp sidebar, by the short side, and the
     * web view height is 16:9 of that width. For example, a long side of 1920 at density 3 gives
     * 1920 - 324 = 1596, and a height of 897.
     */
    protected void layoutSurfaceWithSidebar() {
        ViewGroup.LayoutParams webContainerParams = webContainer.getLayoutParams();
        int sideBarWidth = UiUtils.dp(108);
        webContainerParams.width = AppConfig.screenLongSide - sideBarWidth;
        webContainerParams.height = AppConfig.screenShortSide;
        webContainer.setLayoutParams(webContainerParams);
        ViewGroup.LayoutParams webParams = webView.getLayoutParams();
        webParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webParams.height = (int) (VIDEO_ASPECT_RATIO * webContainerParams.width);
        webView.setLayoutParams(webParams);
    }

    @Override
    protected ViewGroup.MarginLayoutParams createPortraitCardParams() {
        // Width comes from cardWidth and height from itemHeight (95dp).
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(cardWidth, itemHeight);
        // Spacing between cards in the horizontal portrait row.
        params.leftMargin = UiUtils.dp(10);
        params.topMargin = UiUtils.dp(5);
        return params;
    }

    @Override
    protected ViewGroup.MarginLayoutParams createLandscapeCardParams(int uid) {
        // Height is 73dp, matching the 73dp surface view addSurface inserts; the uid argument is
        // not used.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(cardWidth, UiUtils.dp(73));
        params.leftMargin = UiUtils.dp(5);
        params.rightMargin = UiUtils.dp(5);
        params.topMargin = UiUtils.dp(5);
        return params;
    }

    @Override
    protected HandManager createHandManager() {
        // The listener forwards each raise or lower to onHandRaiseChanged.
        HandManagerSmall control = new HandManagerSmall(rootView, this);
        control.setListener(isRaise -> onHandRaiseChanged(isRaise));
        return control;
    }

    /**
     * Notifies the callback, when set, of the speaking change and shows a toast for raising or
     * cancelling.
     */
    private void onHandRaiseChanged(boolean isRaise) {
        if (callback != null) {
            callback.onSpeakingChanged(isRaise);
        }
        if(isRaise){
            UiUtils.showToast(R.string.op_you_have_send_hand);
        }else{
            UiUtils.showToast(R.string.op_you_have_cancel_hand);
        }
    }

    @Override
    protected NoticePanel createNoticePanel() {
        // Returns no panel, so this room has no notice panel.
        return null;
    }

    @Override
    protected RongListener createRongListener() {

        // The provider reads the self user and the user list from the session each time it is
        // asked, so it reflects later joins and leaves.
        RongMessageManager rongImManager = new RongMessageManager(activity, rootView, imManager, this);
        imManager.setUserProvider(new RongManager.UserProvider() {

            @Override
            public KCUser getCurrentUser() {
                return roomSession.getUserList().getSelf();
            }

            @Override
            public List<KCUser> getUserList() {
                return roomSession.getUserList().getUsers();
            }

        });
        return rongImManager;
    }

    // 添加视频流窗口
    @Override
    public void addSurface(int uid, SurfaceView surface, int stageType, boolean isClosed) {
        // A ROLE_TEACHER card with any other uid first drops the placeholder. A card already
        // stored for uid is reused; otherwise a new one is inflated with the params for the
        // current mode, its child views are cached and it is given a badge. A surface is attached
        // only if the card has none. The offline border shows when surface is null, the mute state
        // is applied, and the teacher is moved to position 0 and the local user to 1.
        Logger.debug(TAG,"surfacebug,addSurface:"+uid+",identity:"+stageType);
        // 如果添加的是老师窗口，需要实时移除目前临时老师的窗口
        if (stageType == ROLE_TEACHER && uid != TEACHER_UID) {
            BaseRoomView.StreamViewHolder teacherSurface = surfaceViews.remove(TEACHER_UID);
            if (teacherSurface != null) {
                surfaceContainer.removeView(teacherSurface.container);
            }
        }
        // 若已被添加，则直接获取；若未被添加，则新建
        BaseRoomView.StreamViewHolder model = surfaceViews.get(uid);
        // On reuse, only the surface, the offline state, the mute state and the position change;
        // the identity, badge and visible flag kept from creation stay as they were.
        final boolean isNewSurface = model == null;
        if (isNewSurface) {
            model = new BaseRoomView.StreamViewHolder();
            model.timestamp = System.currentTimeMillis();
            model.uid = uid;
            // 添加窗口
            LayoutInflater inflater = LayoutInflater.from(activity);
            RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.op_student_window_2, surfaceContainer, false);
            if (isFullScreen) {
                model.surfaceParams = createLandscapeCardParams(uid);
                container.setLayoutParams(model.surfaceParams);
            } else {
                model.containerParams = createPortraitCardParams();
                container.setLayoutParams(model.containerParams);
            }
            surfaceContainer.addView(container);
            container.setTag(R.id.op_id_data, uid);
            // visible takes the isClosed value at creation; applyStreamStyle hides iconView while
            // it is true.
            model.visible = isClosed;
            model.container = container;

            model.borderView = container.findViewById(R.id.tv_off_line);
            model.progressView = container.findViewById(R.id.im_surface_progress);
            model.shadeView = container.findViewById(R.id.im_audio_pic);
            model.nameView = container.findViewById(R.id.name);
            model.placeholderView = container.findViewById(R.id.student_info);
            model.frameView = container.findViewById(R.id.voice_root);
            model.voiceView = container.findViewById(R.id.voice_view);
            model.iconView = container.findViewById(R.id.im_voice_bg);
            model.badgeView =  container.findViewById(R.id.tv_identity);
            model.muteIcon = container.findViewById(R.id.im_audio_muted);
            model.avatarView = container.findViewById(R.id.im_frame);
            model.identity = stageType;
            model.borderView.setVisibility(View.GONE);

            // 填写用户昵称
            TextView nameView = model.nameView;
            UserList userList = roomSession.getUserList();
            if (userList != null) {
                // The lookup may answer later; bindUserName then fills this card's name view.
                userList.requestUserInfo(uid, user -> bindUserName(uid, nameView, user));
            }


            // 老师窗口
            if (uid == TEACHER_UID) {
                // Set after the lookup request, so the placeholder shows the teacher label unless
                // the lookup callback later overwrites it.
                nameView.setText(R.string.op_teacher_2);
                model.borderView.setBackgroundResource(R.drawable.op_teacher);
            }

            // 角色的标识(2、老师 4、助教)
            if(stageType == ROLE_TEACHER){
                model.badgeView.setBackgroundResource(R.drawable.kk_identity_teacher);
            }else if(stageType == 4){
                model.badgeView.setBackgroundResource(R.drawable.kk_identity_assist);
            }
            else {
                model.badgeView.setVisibility(View.GONE);
            }

            applyStreamStyle(model);

            surfaceViews.put(uid, model);
        }

        // 填写窗口
        if (model.surfaceView == null && surface != null) {
            // The surface goes in at child index 0, beneath the card's other views, sized 98 x
            // 73dp.
            surface.setLayoutParams(new ViewGroup.LayoutParams(UiUtils.dp(98), UiUtils.dp(73)));
            model.container.addView(surface, 0);
            model.surfaceView = surface;
        }

        // 根据是否有 surface 来决定是否显示离线图
        if (surface == null) {
            model.borderView.setVisibility(View.VISIBLE);
            model.frameView.setVisibility(View.GONE);
        } else {
            model.borderView.setVisibility(View.GONE);
            model.frameView.setVisibility(View.VISIBLE);
        }

        // 非自己且非回放时显示默认音频图
        if (uid != AppSession.get().getUserId() && !(roomSession.getMediaEngine() instanceof PlaybackMediaEngine)) {
            model.shadeView.setVisibility(View.VISIBLE);
        } else {
            hideSurfaceLoading(uid);
        }

        // 麦克风是否开启
        onAudioMute(uid, isClosed, false, false);

        // 根据角色进行布局
        if (stageType == ROLE_TEACHER) { // 老师窗口置顶
            // positionSurface clamps these targets to the current child count; the local user may
            // only be moved to index 1.
            positionSurface(uid, 0);
        } else if (uid == AppSession.get().getUserId()) {
            positionSurface(uid, 1);
        }

        updateLiveNumText();

        runPendingSurfaceAction(uid,surface,stageType,isClosed);
    }

    /**
     * uid 0 uses the session nickname; other uids use the looked-up nickname, or an empty name and
     * an error log when the lookup returned null. The name is truncated to 5 by UiUtils.truncate.
     */
    private static void bindUserName(int uid, TextView nameView, KCUser user) {
        String nickname = "";
        if(uid == 0) {
            nickname = AppSession.get().getNickname();

        } else {
            if(user != null) {
                nickname = user.nickname;
            } else {
                Logger.error(TAG, "add surface without userInfo uid=>" + uid);
            }
        }

        nameView.setText(UiUtils.truncate(nickname, 5));
    }

    @Override
    public void onAudioMute(int uid, boolean isClosed, boolean changeVoice, boolean bySelf) {
        // Always passes cancelable as false, so the "allowed to speak" toast comes only through
        // onHandResponse.
        updateMicState(uid, isClosed, changeVoice, bySelf, false);
    }

    //麦克风禁用处理 cancelable == true 说明是允许发言了取消禁麦
    private void updateMicState(int uid, boolean isClosed, boolean changeVoice, boolean bySelf, boolean cancelable) {
        // The flags change only for the local uid. changeVoice marks a teacher action: it records
        // selfMutedByTeacher, shows a toast, and sets allMicMutedButTeacherAllow only when the
        // teacher opens the mic during a room-wide mute. Any opening clears muteSelf. Then the
        // message manager, the mute button selection and the mic enablement are updated. Every
        // call restyles the uid's card, and applyStreamStyle returns early on a null holder.
        super.onAudioMute(uid, isClosed, changeVoice, bySelf);
        //变更的是自己
        if(uid == AppSession.get().getUserId()) {
            //说明是老师操作的
            if(changeVoice) {
                Logger.info(TAG,"isHand = "+handManager.isHandRaised());
                selfMutedByTeacher = isClosed;
                if(selfMutedByTeacher) {

                    if(cancelable) {
                        UiUtils.showToast(R.string.op_you_have_allow_speak);
                    } else {
                        UiUtils.showToast(R.string.op_you_mic_is_closed);
                    }
                } else {
                    UiUtils.showToast(R.string.op_you_mic_is_open);
                }

                //教师主动操作移除 允许发言
                if(allMicMuted && isClosed == false) {
                    allMicMutedButTeacherAllow = true;
                } else {
                    allMicMutedButTeacherAllow = false;
                }

            }

            if(isClosed == false) {
                muteSelf = false;
            }

            messageManager.onSelfMuteChanged(isClosed);
            noSoundButton.setSelected(isClosed);
            updateOpenMicButton();
        }
        applyStreamStyle(getSurfaceHolder(uid));
    }

    @Override
    public void onAllMuted(boolean isMuted) {
        super.onAllMuted(isMuted);
        updateOpenMicButton();
    }

    @Override
    public void hideSurfaceProgress(int uid) {
        super.hideSurfaceProgress(uid);
        BaseRoomView.StreamViewHolder model = surfaceViews.get(uid);
        if (model != null) {
            model.shadeView.setVisibility(View.GONE);
            Logger.info(TAG,"隐藏了默认音频图=>"+uid);
        }
    }

    //设置消息面板语音按钮状态
    public void updateOpenMicButton() {
        // The mic stays usable unless a restriction is active (all-muted, teacher-muted or the
        // base muted flag) and, at the same time, there is no teacher allowance or the user muted
        // themself. For example, all-muted with an allowance and muteSelf false stays open; with
        // muteSelf true it closes.
        Logger.info(TAG, "setOpenMicEnable:isAllMicMuted=" + allMicMuted + ",isSelfMutedByTeacher=" + selfMutedByTeacher + ",isPlayingMedia=" + muted + ",isAllMicMutedButTeacherAllow=" + allMicMutedButTeacherAllow + ",isMuteSelf=" + muteSelf);
        boolean isOpen = true;
        if ((allMicMuted || selfMutedByTeacher || muted) && (!allMicMutedButTeacherAllow || muteSelf)) {
            isOpen = false;
        }

        Logger.debug(TAG, "setOpenMicEnable:" + isOpen);
        noSoundButton.setEnabled(isOpen);
        if(messageManager instanceof RongMessageManager) {
            ((RongMessageManager) messageManager).setMicEnabled(isOpen);
        }
    }

    /**
     * 调整窗口在容器中的位置
     *
     * @param uid      定位窗口
     * @param targetPosition 目标位置
     */
    private void positionSurface(int uid, int targetPosition) {
        // The local user's card can only be placed at index 1. Any other target is clamped, so
        // with 3 children a target of 5 becomes 2 and a negative target becomes 0. The view is
        // moved only when its index differs.
        if (uid == AppSession.get().getUserId() && targetPosition != 1) {
            return;
        }
        // 定位到目标位置
        BaseRoomView.StreamViewHolder model = surfaceViews.get(uid);
        if (model != null) {
            int childCount = surfaceContainer.getChildCount();
            // 定位大于或等于窗口总数时，设置为列表尾部
            if (targetPosition < 0 || childCount == 0) {
                targetPosition = 0;
            } else if (targetPosition >= childCount) {
                targetPosition = childCount - 1;
            }
            Logger.info(TAG, "positionSurface targetPosition => " + targetPosition);
            if (targetPosition != surfaceContainer.indexOfView(model.container)) {
                surfaceContainer.removeView(model.container);
                surfaceContainer.addView(model.container, targetPosition);
            }
        }
    }

    /**
     * Fullscreen gives dark styling with 17dp icons, a white name, a padded gradient placeholder
     * and the circular mute icon; portrait gives light styling with 21 x 17dp icons and no
     * padding.
     */
    private void applyStreamStyle(BaseRoomView.StreamViewHolder model) {
        if(model == null) {
            Logger.error(TAG, "model == null ");
            return;
        }
        // 窗口背景
        ViewGroup.LayoutParams frameParams = model.iconView.getLayoutParams();
        ViewGroup.LayoutParams iconParams = model.muteIcon.getLayoutParams();
        if (isFullScreen) {
            int padding = UiUtils.dp(3);
            frameParams.width = UiUtils.dp(17);
            frameParams.height = UiUtils.dp(17);
            model.iconView.setBackgroundResource(R.drawable.op_black50_50_solid);

            model.nameView.setTextColor(0xFFFFFFFF);
            model.avatarView.setImageResource(R.drawable.op_surface_frame_black);
            model.placeholderView.setPadding(padding, padding, padding, padding);
            model.placeholderView.setBackgroundResource(R.drawable.op_000000_black90_gradient);
            iconParams.width = UiUtils.dp(17);
            iconParams.height = UiUtils.dp(17);
            model.muteIcon.setImageResource(R.drawable.op_muted_audio_circle);
        } else {
            frameParams.width = UiUtils.dp(21);
            frameParams.height = UiUtils.dp(17);
            model.iconView.setBackgroundResource(R.drawable.op_eff3f6_2_solid);

            model.nameView.setTextColor(UiUtils.getColor(R.color.kk_333333));
            model.placeholderView.setPadding(0, 0, 0, 0);
            model.placeholderView.setBackgroundResource(R.color.transparent);
            model.avatarView.setImageResource(R.drawable.op_surface_frame);
            iconParams.width = UiUtils.dp(21);
            iconParams.height = UiUtils.dp(17);
            model.muteIcon.setImageResource(R.drawable.op_muted_audio);
        }
        model.iconView.setLayoutParams(frameParams);
        if(model.visible)
            model.iconView.setVisibility(View.GONE);
        else
            model.iconView.setVisibility(View.VISIBLE);
        model.muteIcon.setLayoutParams(iconParams);
    }

    @Override
    public void removeSurface(int uid) {
        // For uids that isStageUser accepts, the card is kept: the stream is detached and the
        // offline border shows. Other uids are removed by the base class. If the local user's card
        // was removed while lessonStatus is not -1, startPush publishes again.
        if (isStageUser(uid)) { // 保留老师窗口
            BaseRoomView.StreamViewHolder model = surfaceViews.get(uid);
            if (model != null) {
                model.container.removeView(model.surfaceView);
                model.surfaceView = null;
                model.borderView.setVisibility(View.VISIBLE);
                model.borderView.setBackgroundResource(R.drawable.op_teacher);
                model.frameView.setVisibility(View.GONE);
            }
        } else {
            super.removeSurface(uid);
        }

        updateLiveNumText();

        // 如果自己不在列表，重新预览推流
        if (lessonStatus != -1 && uid == AppSession.get().getUserId()) {
            Logger.error(TAG, "self is removed, rePush");
            startPush();
        }
    }

    @Override
    public void startScreenShare(int uid, SurfaceView surface) {
        super.startScreenShare(uid,surface);
    }

    @Override
    public void onHandUp(KCUser joiner) {
        // Moves the user raising a hand to index 2, after the teacher at 0 and the local user at
        // 1.
        super.onHandUp(joiner);
        if (joiner != null) {
            positionSurface(joiner.userId, 2);
        }
    }

    @Override
    public void onLesson(int status) {
        // Status 1 starts a one-second timer when none exists. Each tick adds 1000 on the timer
        // thread and posts the label update to the main thread through rootView, so 65000 ms
        // displays formatTime(65). Any other status stops the timer and resets the elapsed time.
        super.onLesson(status);
        if (status == 1) {
            if (classTimer == null) {
                classTimer = new Timer();
                classTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        costTime += 1000;
                        rootView.post(() -> refreshClassTime());
                    }

                    private void refreshClassTime() {
                        classStatusText.setText(UiUtils.getString(R.string.op_in_class, UiUtils.formatTime(costTime / 1000)));
                    }
                }, 0, 1000);
            }
        } else {
            if (classTimer != null) {
                classTimer.cancel();
                classTimer = null;
            }
            costTime = 0;
        }
    }

    @Override
    public void setRoomInfo(RoomInfo roomInfo) {
        super.setRoomInfo(roomInfo);
        roomIdText.setText("ID:" + roomId);
    }

    @Override
    public void onRoomStatus(RoomStatus status) {
        // duration is in seconds, so 120 becomes 120000; status.mic false means the whole room is
        // muted, and both values are set before the base handler runs.
        costTime = status.duration * 1000L;
        Logger.info(TAG,"mCostTime => "+costTime);
        allMicMuted = !status.mic;
        super.onRoomStatus(status);
        updateOpenMicButton();

        // 更新上课状态
        if (callback != null) {
            // Reports the active phase after each room status, when a callback is set.
            callback.onPhaseChanged(RoomPhase.ACTIVE);
        }
    }

    @Override
    public void onAllAudioMuted(boolean isMuted) {
        // Muting closes the local card and local audio. Unmuting also clears the teacher-mute and
        // allowance flags, so an earlier teacher mute does not keep the mic closed.
        super.onAllAudioMuted(isMuted);
        allMicMuted = isMuted;
        if(allMicMuted) {
            UiUtils.showToast(R.string.op_teacher_has_muted);
        } else {
            UiUtils.showToast(R.string.op_teacher_has_cancel_mute);
        }

        if(isMuted) {
            onAudioMute(AppSession.get().getUserId(), true, false, false);
            roomSession.getMediaEngine().setLocalAudioMuted(true);
        } else {
            selfMutedByTeacher = false;
            allMicMutedButTeacherAllow = false;
            onAudioMute(AppSession.get().getUserId(), false, false, false);
            roomSession.getMediaEngine().setLocalAudioMuted(false);
        }

        Logger.info(TAG, "onAllMicMuted mute=" + isMuted);
        updateOpenMicButton();
    }

    @Override
    public void onPenEnabled(boolean enabled) {
        // Drawing and web touch go together: touch is unlocked only while the teacher has the pen
        // enabled.
        paintEnabled = enabled;
        gestureLocked = !enabled;
        if(enabled) {
            UiUtils.showToast(R.string.op_paint_open);
        } else {
            UiUtils.showToast(R.string.op_paint_close);
        }

    }

    @Override
    public void onHandResponse(boolean enabled,  int type) {
        // The hand state is reset for every response. An acceptance of type 1 is handled as the
        // teacher opening this mic, with cancelable set to true, and local audio is unmuted; any
        // other response shows the refusal toast.
        handManager.resetHandState();
        if (enabled && type == 1) {
            if(type == 1) {
                updateMicState(AppSession.get().getUserId(),false,true,false,true);
                roomSession.getMediaEngine().setLocalAudioMuted(false);
            }

        } else {
            UiUtils.showToast(R.string.op_hand_refused);
        }
    }

    /**
     * Keeps the joiners and adds a card without a stream for each one, using their identity as the
     * role, so each card shows the offline border until its stream arrives.
     */
    public void startCountdown(List<KCUser> joiners) {
        if(joiners != null) {
            userList = joiners;
            for(KCUser user : userList) {
                addSurface(user.userId, null,user.identity,false);
            }
        }

    }

    @Override
    public void onHandList(List<KCUser> handList) {
        // Cards are placed in list order starting at index 2, behind the teacher and the local
        // user; positionSurface clamps indexes past the end.
        if(handList != null) {
            for(int i = 0; i < handList.size(); i++) {
                positionSurface(handList.get(i).userId, i + 2);
            }
        }
    }

    @Override
    public void onMicMutedByTeacher(boolean isMuted) {
        if(isMuted) {
            UiUtils.showToast(R.string.op_mic_closed);
            muteSelf = true;

            roomSession.getMediaEngine().setLocalAudioMuted(true);
            allMicMutedButTeacherAllow = false;
            updateOpenMicButton();
        } else {
            //如果是全体静音，不允许开
            if (allMicMuted) {
                if(allMicMutedButTeacherAllow) {
                    muteSelf = false;
                    UiUtils.showToast(R.string.op_mic_opened);
                    roomSession.getMediaEngine().setLocalAudioMuted(false);
                }

            } else {
                muteSelf = false;
                UiUtils.showToast(R.string.op_mic_opened);
                roomSession.getMediaEngine().setLocalAudioMuted(false);
            }
        }
    }


    public void onSessionIdle() {
    }

    public void onSessionActive() {
    }

    @Override
    protected void applyLateUserInfo(KCUser user) {}

    /**
     * The back key opens the more menu at the bottom right.
     */
    @Override
    public void onBackPressed() {
        dispatchSpeaking(false);
    }

    @Override
    protected void onVideoTapped() {
        super.onVideoTapped();
    }

    /**
     * Stops the class timer and any running hide or show animation after the base cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 取消计时器任务
        if (classTimer != null) {
            classTimer.cancel();
            classTimer = null;
        }

        // 取消显隐动画
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
    }


    /**
     * Filled by startCountdown with the joiners given there.
     */
    private List<KCUser> userList;

    @Override
    protected void recoverSelfSurface() {
        //什么都不用做
    }

    /**
     * Auto-hiding wrapper for the landscape menu: it slides 52dp down over 200 ms to hide and back
     * up to show, and animates only when isPlaybackMode is true. As the title bar's listener, it
     * follows that bar's hide and show, skipping calls that would not change its state.
     */
    private class SlideBarController extends AutoHideView implements AutoHideView.AutoHideListener {
        public SlideBarController(View view) {
            super(view);
        }

        @Override
        protected boolean canAnimate() {
            return isPlaybackMode();
        }

        @Override
        protected Animator createHideAnimator() {
            return AnimatorUtils.animateTranslationY(view, 200, 0, UiUtils.dp(52));
        }

        @Override
        protected Animator createShowAnimator() {
            return AnimatorUtils.animateTranslationY(view, 200, UiUtils.dp(52 ), 0);
        }

        @Override
        public void onHidden() {
            if(this.isVisible()) {
                this.hide();
            }
        }

        @Override
        public void onShown() {
            if(!this.isVisible()) {
                this.show();
            }
        }
    }
}
