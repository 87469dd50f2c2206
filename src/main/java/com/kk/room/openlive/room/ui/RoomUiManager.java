/*
 * Shows the class room's video cards, teacher placeholders and web container, and moves them
 * between a portrait layout and a full-screen landscape layout. Each user's card is a
 * StreamViewHolder kept in surfaceViews and keyed by uid. addSurface builds a card into whichever
 * strip matches isFullScreen. onEnterFullScreen and onExitFullScreen detach every card and rebuild
 * the other strip from surfaceViews, placing stage users first. The hide-video button's selected
 * state is shared as a "landscape cards hidden" flag, and onEnterFullScreen, addSurface and
 * showTeacherHolder all read it.
 */
package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.widget.VoiceView;
import com.kk.room.openlive.room.RoomControl;
import com.kk.room.openlive.room.SurfaceContainHelper;
import com.kk.room.openlive.room.ui.BaseRoomView.StreamViewHolder;

import util.AppConfig;
import util.AppSession;
import util.Logger;
import util.UiUtils;
import res.R;

import java.util.Map;

/**
 * Ui 层实现类，处理视图逻辑展现.
 */
public class RoomUiManager extends RoomClassLayout {
    public static final String TAG = "RoomUiManager";

    /**
     * Portrait strip of cards. It is emptied on entering full screen and refilled on exit.
     */
    private LinearLayout vertSurfaceContain;
    private TextView roomIdText;
    private RelativeLayout surfaceBar;
    /**
     * Landscape strip of cards. It is emptied on exit from full screen and refilled on entry.
     */
    private LinearLayout horiSurfaceContain;
    private RelativeLayout.LayoutParams horiLayoutParams;
    /**
     * Placeholder shown in the portrait strip while no stage user has a card.
     */
    private View vertTeacherHold;
    /**
     * Placeholder for the landscape strip, used the same way as vertTeacherHold.
     */
    private View horiTeacherHold;
    private View extraHoldView;
    /**
     * Toggles the landscape cards. Its selected state means the cards are hidden.
     */
    private View hideVideoButton;
    /**
     * Landscape size of the web container. It starts at the full screen, initViews narrows it to
     * 16:9, and onEnterFullScreen applies it.
     */
    private float webviewHoriWidth = AppConfig.screenWidth;

    private float webviewHoriHeight = AppConfig.screenHeight;

    int sizeLarge = UiUtils.dp2px(146);
    int sizeMedium = UiUtils.dp2px(110);
    int sizeSmall = UiUtils.dp2px(72);
    int sizeTiny = UiUtils.dp2px(54);
    /**
     * Match-parent params for classInfoView in landscape. They are created on the first
     * full-screen entry and then reused.
     */
    private RelativeLayout.LayoutParams fullLayoutParams;

    public RoomUiManager(Activity context, RoomControl baseRoomControl, View rootView, int roomId) {
        super(context, baseRoomControl, rootView, roomId);
    }

    /**
     * Applies a late user profile to a card whose user is still in pendingUserInfoIds. The id is
     * removed once handled, even when no card exists, so each user is processed at most once.
     */
    @Override
    protected void applyLateUserInfo(KCUser userInfo) {
        if (userInfo != null && pendingUserInfoIds.size() > 0) {
            Integer uid = userInfo.userId;
            if (pendingUserInfoIds.contains(uid)) {
                StreamViewHolder holder = surfaceViews.get(uid);
                if (holder != null) {
                    holder.nameView.setText(UiUtils.ellipsize(userInfo.nickname, 5));
                    if (userInfo.identity == 2) {
                        holder.badgeView.setBackgroundResource(R.drawable.kk_identity_teacher);
                        holder.badgeView.setVisibility(View.VISIBLE);

                        // Hides whichever placeholder is currently on screen, checking the
                        // landscape one first, because the teacher now has a real card.
                        if (horiTeacherHold.isShown()) {
                            horiTeacherHold.setVisibility(View.GONE);
                        } else if (vertTeacherHold.isShown()) {
                            vertTeacherHold.setVisibility(View.GONE);
                            Logger.d(TAG, "隐藏老师占位图");
                        }
                        // In playback mode the index is taken in the landscape strip, otherwise in
                        // the portrait strip. If the card is not in that strip the index is -1,
                        // which also counts as not first.
                        int tIndex;
                        if (isPlaybackMode()) {
                            tIndex = horiSurfaceContain.indexOfChild(holder.container);
                        } else {
                            tIndex = vertSurfaceContain.indexOfChild(holder.container);
                        }
                        if (tIndex != 0) {
                            // The card is moved to the front of the parent it actually has, so the
                            // teacher is drawn first in either strip.
                            ViewParent parent = holder.container.getParent();
                            if (parent != null && parent instanceof ViewGroup) {
                                ViewGroup viewGroup = (ViewGroup) parent;
                                viewGroup.removeView(holder.container);
                                viewGroup.addView(holder.container, 0);
                            }
                        }
                        Logger.d(TAG, "teacher index => " + tIndex);
                    } else if (userInfo.identity == 4) {
                        holder.badgeView.setBackgroundResource(R.drawable.kk_identity_assist);
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.GONE);
                    }
                }
                // The id is removed inside the contains branch only, so a profile for an id that
                // is not pending changes nothing.
                pendingUserInfoIds.remove(uid);
                Logger.e(TAG, "checkDelayUserInfo => " + userInfo.userId + ", name = " + userInfo.nickname);
            }

        }
    }

    /**
     * Looks up the views and takes classInfoView's portrait params before anything replaces them.
     * It also computes the landscape web size and fills in the room id label.
     */
    @Override
    protected void initViews() {
        super.initViews();
        vertSurfaceContain = (LinearLayout) findView(R.id.vert_surface_contain);
        surfaceBar = (RelativeLayout) findView(R.id.surface_bar);

        horiSurfaceContain = (LinearLayout) findView(R.id.hori_surface_contain);
        new SurfaceContainHelper(horiSurfaceContain, rootView);

        horiLayoutParams = (RelativeLayout.LayoutParams) classInfoView.getLayoutParams();
        vertTeacherHold = findView(R.id.vert_teacher_hold);
        horiTeacherHold = findView(R.id.hori_teacher_hold);
        // The portrait placeholder starts visible, so the strip shows a teacher slot until a stage
        // user's card arrives.
        vertTeacherHold.setVisibility(View.VISIBLE);

        // keep the web view at 16:9 in landscape
        if ((float) AppConfig.screenHeight / AppConfig.screenWidth < VIDEO_ASPECT_RATIO) {
            // A screen flatter than the ratio keeps the full height and gets width = height /
            // ratio. A taller screen keeps the full width and gets height = width * ratio. Both
            // values stay floats until onEnterFullScreen casts them to int.
            webviewHoriWidth = AppConfig.screenHeight / VIDEO_ASPECT_RATIO;
            webviewHoriHeight = AppConfig.screenHeight;
        } else {
            webviewHoriWidth = AppConfig.screenWidth;
            webviewHoriHeight = AppConfig.screenWidth * VIDEO_ASPECT_RATIO;
        }

        hideVideoButton = findView(R.id.im_hide_video);
        hideVideoButton.setOnClickListener(this);

        roomIdText = (TextView) findView(R.id.tv_room_id);
        roomIdText.setText(UiUtils.getString(R.string.op_room_id, new Object[]{roomId}));
        Logger.d(TAG, "webviewHoriWide=" + webviewHoriWidth + ", webviewHoriHeight=" + webviewHoriHeight);
    }


    /**
     * A tap on the root closes the keyboard and collapses the message panel. A tap on the
     * hide-video button flips its selected state and shows or hides the landscape cards to match.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.root) {
            hideSoftInput();
            messageManager.collapse();
        } else if (id == R.id.im_hide_video) {
            // Selected means the cards are hidden now, so this branch shows them again and clears
            // the flag.
            if (hideVideoButton.isSelected()) {
                hideVideoButton.setSelected(false);
                horiSurfaceContain.setVisibility(View.VISIBLE);
                setSurfaceVisibility(View.VISIBLE);
            } else {
                hideHoriSurfaces();
                hideVideoButton.setSelected(true);
            }

        }
    }

    /**
     * Hides the landscape strip and passes GONE to setSurfaceVisibility, which leaves the selected
     * flag untouched.
     */
    private void hideHoriSurfaces() {
        horiSurfaceContain.setVisibility(View.GONE);
        setSurfaceVisibility(View.GONE);
    }


    @Override
    protected void onVideoTapped() {
        super.onVideoTapped();
        messageManager.collapse();
    }

    /**
     * Switches to the landscape layout. It sizes the web container, moves every card into the
     * horizontal strip, restores the placeholder if there is no stage user, and then puts the mic,
     * hand, notice and web controls into landscape mode.
     */
    @Override
    public void onEnterFullScreen() {
        super.onEnterFullScreen();

        // Applies the size computed in initViews. The float values are truncated to whole pixels.
        ViewGroup.LayoutParams layoutParams = webContainer.getLayoutParams();
        layoutParams.width = (int) webviewHoriWidth;
        layoutParams.height = (int) webviewHoriHeight;
        webContainer.setLayoutParams(layoutParams);

        rootView.setBackgroundColor(UiUtils.getColor(R.color.kk_444444));
        surfaceBar.setVisibility(View.GONE);
        hideVideoButton.setVisibility(View.VISIBLE);
        titleText.setMaxEms(25);

        boolean hasTeacher = false;
        if (surfaceViews.size() > 0) {
            for (Map.Entry<Integer, StreamViewHolder> entry : surfaceViews.entrySet()) {
                StreamViewHolder tStreamHolder = entry.getValue();
            }
            // The strip is shown only if the user has not hidden the cards with the hide-video
            // button.
            if (!hideVideoButton.isSelected()) {
                horiSurfaceContain.setVisibility(View.VISIBLE);
            }
            // removeAllViews also detaches vertTeacherHold, so showTeacherHolder re-adds it when
            // it is next needed.
            vertSurfaceContain.removeAllViews();
            vertSurfaceContain.setVisibility(View.GONE);

            hasTeacher = false;
            for (Map.Entry<Integer, StreamViewHolder> entry : surfaceViews.entrySet()) {
                StreamViewHolder tStreamHolder = entry.getValue();
                // A view can have only one parent, so each card is detached before it is added to
                // the horizontal strip.
                removeFromParent(tStreamHolder.container);
                // Landscape params are created once per holder and reused on later entries.
                if (tStreamHolder.surfaceParams == null) {
                    tStreamHolder.surfaceParams = createLandscapeCardParams(tStreamHolder.uid);
                }
                tStreamHolder.container.setLayoutParams(tStreamHolder.surfaceParams);

                // While the strip is hidden, each card's surface is hidden as well.
                if (horiSurfaceContain.getVisibility() == View.GONE) {
                    tStreamHolder.surfaceView.setVisibility(View.GONE);
                }
                // Stage users are inserted at index 0, and others are appended in the map's
                // iteration order.
                if (isStageUser(tStreamHolder.uid)) {
                    horiSurfaceContain.addView(tStreamHolder.container, 0);
                    hasTeacher = true;
                } else {
                    horiSurfaceContain.addView(tStreamHolder.container);
                }

            }
        }

        micController.toLandscape();
        handManager.toLandscape();
        if (fullLayoutParams == null) {
            fullLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        classInfoView.setLayoutParams(fullLayoutParams);

        showTeacherHolder(hasTeacher, horiTeacherHold, horiSurfaceContain);

        reattachScreenShare();

        noticePanel.setLandscape(true);
        webBridge.toLandscape();
        // The web bridge's controls are enabled only when the video is visible and the class is in
        // session.
        if (videoVisible && isInClass()) {
            webBridge.setControlEnabled(true);
        } else {
            webBridge.setControlEnabled(false);
        }

        // With a screen share present and the strip visible, the button is clicked twice. The
        // first click hides the cards and the delayed click shows them again 100 ms later, so the
        // selected state ends unchanged.
        if (screenShareView != null && horiSurfaceContain.getVisibility() == View.VISIBLE) {
            hideVideoButton.performClick();

            horiSurfaceContain.postDelayed(() -> {
                Logger.e(TAG, "延迟100显示");
                hideVideoButton.performClick();
            }, 100);
        }
        // Asks for a fresh layout pass 200 ms after the switch.
        rootView.postDelayed(() -> relayoutBar(), 200);
    }

    private void relayoutBar() {
        rootView.requestLayout();
    }


    /**
     * Acts only in playback mode, on API levels below 26, while the room state reports screen
     * sharing. Removing the share view and adding it again makes it the last child of
     * webContainer, so it is drawn on top.
     */
    private void reattachScreenShare() {
        if (screenShareView != null && isPlaybackMode() && Build.VERSION.SDK_INT < 26 && roomSession.getRoomState().isScreenSharing()) {
            webContainer.removeView(screenShareView);
            webContainer.addView(screenShareView);
            Logger.d(TAG, "重新添加下屏幕共享");
        }
    }

    /**
     * Null-safe detach. A view without a ViewGroup parent is left as it is.
     */
    private void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(view);
        }
    }

    /**
     * Does nothing when hasTeacher is true. Otherwise it re-attaches the placeholder at index 0 if
     * removeAllViews took it out, and shows it with its strip. The other layout's placeholder is
     * then hidden, chosen by isPlaybackMode.
     */
    private void showTeacherHolder(boolean hasTeacher, View teacherHolder, LinearLayout surfaceContain) {
        Logger.d(TAG, "hasTeacher=" + hasTeacher + ", holder=" + teacherHolder + ", contain=" + surfaceContain);

        if (!hasTeacher) {
            if (teacherHolder.getParent() == null) {
                surfaceContain.addView(teacherHolder, 0);
            }
            teacherHolder.setVisibility(View.VISIBLE);
            surfaceContain.setVisibility(View.VISIBLE);
            Logger.d(TAG, "显示老师占位图");
            if (isPlaybackMode()) {
                vertTeacherHold.setVisibility(View.GONE);
                // In playback mode the strip stays hidden when the user has hidden the cards, even
                // while it shows only the placeholder.
                if (hideVideoButton.isSelected()) {
                    surfaceContain.setVisibility(View.GONE);
                }
            } else {
                horiTeacherHold.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirror of onEnterFullScreen. It restores the portrait web size, background and title width,
     * moves every card back into the vertical strip, and then puts the controls into portrait
     * mode.
     */
    @Override
    public void onExitFullScreen() {
        super.onExitFullScreen();

        resizeWebContainer();
        rootView.setBackgroundColor(UiUtils.getColor(R.color.kk_white));
        surfaceBar.setVisibility(View.VISIBLE);
        vertSurfaceContain.setVisibility(View.VISIBLE);
        horiSurfaceContain.setVisibility(View.GONE);
        hideVideoButton.setVisibility(View.GONE);
        titleText.setMaxEms(10);

        boolean hasTeacher = false;
        if (surfaceViews.size() > 0) {
            for (Map.Entry<Integer, StreamViewHolder> entry : surfaceViews.entrySet()) {
                StreamViewHolder tStreamHolder = entry.getValue();
            }
            // This also detaches horiTeacherHold, which is re-added only when it is next shown.
            horiSurfaceContain.removeAllViews();

            hasTeacher = false;
            for (Map.Entry<Integer, StreamViewHolder> entry : surfaceViews.entrySet()) {
                StreamViewHolder tStreamHolder = entry.getValue();
                removeFromParent(tStreamHolder.container);
                // Portrait params come from createPortraitCardParams and are cached per holder.
                if (tStreamHolder.containerParams == null) {
                    tStreamHolder.containerParams = createPortraitCardParams();
                }
                tStreamHolder.container.setLayoutParams(tStreamHolder.containerParams);
                // Portrait has no hide-video button, so every surface is made visible again
                // whatever the landscape state was.
                tStreamHolder.surfaceView.setVisibility(View.VISIBLE);

                if (isStageUser(tStreamHolder.uid)) {
                    hasTeacher = true;
                    vertSurfaceContain.addView(tStreamHolder.container, 0);
                } else {
                    vertSurfaceContain.addView(tStreamHolder.container);
                }
            }
        }

        micController.toPortrait();
        handManager.toPortrait();
        // horiLayoutParams holds the params classInfoView had in initViews, before onEnterFullScreen
        // replaced them with match-parent.
        classInfoView.setLayoutParams(horiLayoutParams);
        showTeacherHolder(hasTeacher, vertTeacherHold, vertSurfaceContain);

        noticePanel.setLandscape(false);
        webBridge.toPortrait();
    }


    /**
     * Ignores null views and uids that already have a card, so each key has at most one
     * card. The card goes into the strip of the current layout; stage users go first and hide that
     * layout's placeholder.
     */
    @Override
    public void addSurface(int uid, SurfaceView view, int identity, boolean videoVisible) {
        // A null view is ignored silently, and nothing is registered in surfaceViews.
        if (view == null) {
            return;
        }
        if (surfaceViews.containsKey(uid)) {
            return;
        }
        StreamViewHolder holder = new StreamViewHolder();
        holder.timestamp = System.currentTimeMillis();
        holder.uid = uid;
        RelativeLayout itemView = null;
        // The card is built for the strip of the current layout. On entry to full screen it is
        // later moved by onEnterFullScreen.
        if (isFullScreen) {
            if (!horiSurfaceContain.isShown() && !hideVideoButton.isSelected()) {
                horiSurfaceContain.setVisibility(View.VISIBLE);
            }
            // Inflating with the strip as parent but attachToRoot false gives the card
            // LinearLayout params without attaching it. The card is added explicitly below.
            itemView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.op_student_window, horiSurfaceContain, false);
            ViewGroup.MarginLayoutParams layoutParams = createLandscapeCardParams(uid);
            itemView.setLayoutParams(layoutParams);
            holder.surfaceParams = layoutParams;
            if (isStageUser(uid)) {
                horiTeacherHold.setVisibility(View.GONE);
                horiSurfaceContain.addView(itemView, 0);
            } else {
                horiSurfaceContain.addView(itemView);
            }

        } else {
            itemView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.op_student_window, vertSurfaceContain, false);
            holder.containerParams = createPortraitCardParams();
            itemView.setLayoutParams(holder.containerParams);
            if (isStageUser(uid)) {
                vertTeacherHold.setVisibility(View.GONE);
                Logger.d(TAG, "隐藏老师占位图");
                vertSurfaceContain.addView(itemView, 0);
            } else {
                vertSurfaceContain.addView(itemView);
            }
        }
        // The surface gets a fixed 98 x 73 dp size. It is inserted at index 0, so the layout's own
        // overlays, such as name, badge and mute icon, are drawn above it.
        view.setLayoutParams(new ViewGroup.LayoutParams(UiUtils.dp2px(98), UiUtils.dp2px(73)));
        itemView.addView(view, 0);
        // The uid is stored in the card's tag under op_id_data.
        itemView.setTag(R.id.op_id_data, uid);

        holder.container = itemView;
        holder.surfaceView = view;
        holder.progressView = itemView.findViewById(R.id.im_surface_progress);
        holder.shadeView = itemView.findViewById(R.id.im_audio_pic);
        holder.nameView = (TextView) itemView.findViewById(R.id.name);
        holder.voiceView = (VoiceView) itemView.findViewById(R.id.voice_view);
        holder.badgeView = (ImageView) itemView.findViewById(R.id.tv_identity);
        holder.muteIcon = (ImageView) itemView.findViewById(R.id.im_audio_muted);

        holder.identity = identity;
        // The name is filled in through the user cache callback, with uid and holder captured for
        // when it runs.
        roomSession.getUserCache().fetchUser(uid,
                userInfo -> updateSurfaceName(uid, holder, userInfo));
        // Identity 2 and 4 pick the teacher and assistant badges, as they do in
        // applyLateUserInfo.
        if (identity == 2) {
            holder.badgeView.setBackgroundResource(R.drawable.kk_identity_teacher);
        } else if (identity == 4) {
            holder.badgeView.setBackgroundResource(R.drawable.kk_identity_assist);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // The holder is registered before the superclass's addSurface is called.
        surfaceViews.put(uid, holder);
        Logger.d(TAG, "addSurface => uid=" + uid + ", identity=" + identity);
        super.addSurface(uid, view, identity, videoVisible);
        reattachScreenShare();
        // A new card would otherwise show in a strip the user has hidden, so the hidden state is
        // applied again.
        if(isFullScreen && hideVideoButton.isSelected()) {
            hideHoriSurfaces();
        }
    }

    /**
     * Uid 0 shows the session's own nickname. Otherwise it shows the cached user's
     * nickname, or an empty name if none came back. Either way the name is passed to ellipsize
     * with 5.
     */
    private static void updateSurfaceName(int uid, StreamViewHolder holder, KCUser userInfo) {
        String name = "";
        if (uid == 0) {
            name = AppSession.getInstance().getNickname();
        } else if (userInfo != null) {
            name = userInfo.nickname;
        } else {
            Logger.e(TAG, "add surface without userInfo uid=>" + uid);
        }
        holder.nameView.setText(UiUtils.ellipsize(name, 5));
    }

    @Override
    protected void enterPictureInPicture() {
        // In playback mode, cards with identity 1 are moved to the end of the horizontal strip.
        if (isPlaybackMode()) {
            for (Map.Entry<Integer, StreamViewHolder> entry : surfaceViews.entrySet()) {
                StreamViewHolder tStreamHolder = entry.getValue();
                if (tStreamHolder.identity == 1) {
                    horiSurfaceContain.removeView(tStreamHolder.container);
                    horiSurfaceContain.addView(tStreamHolder.container);
                }
            }
        }
    }

    /**
     * Portrait card with the base class's cardWidth, full strip height and an 8 dp gap on the
     * left. The params are LinearLayout params because both strips are LinearLayouts.
     */
    @Override
    protected ViewGroup.MarginLayoutParams createPortraitCardParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = UiUtils.dp2px(8);
        return layoutParams;
    }

    /**
     * Landscape card of cardWidth by cardHeight with a 4 dp top gap. The uid is not used in the
     * size.
     */
    @Override
    protected ViewGroup.MarginLayoutParams createLandscapeCardParams(int uid) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        layoutParams.topMargin = UiUtils.dp2px(4);
        return layoutParams;
    }

    @Override
    public void removeSurface(int uid) {
        // The superclass removes the card first. If the uid is a stage user, the placeholder for
        // the current layout is then shown again.
        super.removeSurface(uid);
        if (isStageUser(uid)) {
            showTeacherHolder(false, isFullScreen ? horiTeacherHold : vertTeacherHold, isFullScreen ? horiSurfaceContain : vertSurfaceContain);
        }
    }
}
