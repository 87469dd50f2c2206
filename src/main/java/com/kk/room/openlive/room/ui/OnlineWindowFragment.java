/*
 * Shows a live room's video windows and side tabs. Stage users fill the teacher container, while
 * every other user gets a small tile in a horizontal student strip. A pager holds chat,
 * online-list and raised-hand tabs. Room events from the base view are passed on to those tabs,
 * and a local count of online users is kept and shown in the second tab's title. initViews must
 * run before any surface or user callback, because those callbacks use the containers, tabs and
 * indicator it sets up.
 */
package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.widget.VoiceView;
import com.kk.opencommon.widget.tab.PageSlideIndicator;
import com.kk.ronglib.rongyun.RongListener;
import com.kk.ronglib.rongyun.RongManager;
import com.kk.room.openlive.bean.Star;
import com.kk.room.openlive.room.RoomControl;
import app.popup.ChatPresenter;
import landscape.StudentPresenter;
import res.R;
import tab.ChatTab;
import tab.HandUpTab;
import tab.OnlineListTab;
import tab.TabView;
import util.AppSession;
import util.Logger;
import util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OnlineWindowFragment extends BaseRoomView {

	private RelativeLayout teacherRoot;
	private LinearLayout studentRoot;

	private List<TabView> tabs;

	private ChatTab chatTab;
	private OnlineListTab onlineTab;
	private HandUpTab handUpTab;
	private PageSlideIndicator tabIndicator;
	/**
	 * Set from the full list size in onClassUsersChanged, then moved by one on each join or leave;
	 * onUsersUpdated leaves it unchanged.
	 */
	private int onlineCount;

	public OnlineWindowFragment(Activity activity, RoomControl roomControl, View root, int roomId) {
		super(activity, roomControl, root, roomId);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The layout must hold these ids with these view types, or the casts fail.
		teacherRoot = (RelativeLayout) findView(R.id.teacher_surface_root);
		studentRoot = (LinearLayout) findView(R.id.student_surface_root);
		initTabs();
	}

	@Override
	protected ChatPresenter createAnswerDialog() {
		return new StudentPresenter(dialogHost, activity);
	}

	@Override
	public RongManager getChatClient() {
		// Stays null until initTabs has created the chat tab.
		return chatTab != null ? chatTab.getRongManager() : null;
	}

	@Override
	public RongListener getChatController() {
		if (chatTab != null) {
			// Fetching the controller also registers this view as its callback, which is why
			// attachChatCallback only calls this method.
			RongListener chatController = chatTab.getRongListener();
			if (chatController != null) {
				// this view receives the chat callbacks
				chatController.setCallback(this);
			}
			return chatController;
		}
		return null;
	}

	@Override
	protected void onTurnClick() {

	}

	@Override
	protected void onBackClick() {
		showLeaveDialog();
	}

	@Override
	protected void onReconnectRequested() {

	}

	@Override
	protected void onRestartRequested() {

	}

	@Override
	public void addSurface(int uid, SurfaceView surface, int identity, boolean publish) {
		// Holds at most one window per uid. A second surface for a uid that is already
		// shown is ignored, as is a null surface.
		if (surface == null || surfaceViews.containsKey(uid)) {
			return;
		}
		StreamViewHolder holder = new StreamViewHolder();
		// Holds the time at which the window was created.
		holder.timestamp = System.currentTimeMillis();
		holder.uid = uid;

		// Passing teacherRoot only gives the inflater a parent for its layout params; the window
		// is not attached there, because it may go to the strip instead.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.op_student_window, teacherRoot, false);
		if (isStageUser(uid)) {
			// -1 is MATCH_PARENT, so a stage user's window fills the teacher container.
			ViewGroup.MarginLayoutParams surfaceParams = new ViewGroup.MarginLayoutParams(-1, -1);
			layout.setLayoutParams(surfaceParams);
			holder.surfaceParams = surfaceParams;
			teacherRoot.addView(layout);
		} else {
			// Non-stage users get a fixed 120 x 90 dp tile.
			ViewGroup.MarginLayoutParams surfaceParams = new ViewGroup.MarginLayoutParams(UiUtils.dp2px(120), UiUtils.dp2px(90));
			// Each tile after the first gets a 2 dp left gap: adding a third tile sees a child
			// count of 2 and gets the margin, while the first tile sits flush.
			if (studentRoot.getChildCount() >= 1) {
				surfaceParams.leftMargin = UiUtils.dp2px(2);
			}
			layout.setLayoutParams(surfaceParams);
			holder.surfaceParams = surfaceParams;
			studentRoot.addView(layout);
			// The strip may have been hidden earlier by removeSurface or dispatchMessage, so
			// adding a tile shows it again.
			if (!studentRoot.isShown()) {
				studentRoot.setVisibility(View.VISIBLE);
			}
		}
		surface.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		// Index 0 draws the video beneath the overlay views (progress, name, mute icon) already in
		// the window layout.
		layout.addView(surface, 0);
		holder.container = layout;
		holder.surfaceView = surface;
		holder.progressView = layout.findViewById(R.id.im_surface_progress);
		holder.shadeView = layout.findViewById(R.id.im_audio_pic);
		holder.nameView = (TextView) layout.findViewById(R.id.name);
		holder.voiceView = (VoiceView) layout.findViewById(R.id.voice_view);
		holder.muteIcon = (ImageView) layout.findViewById(R.id.im_audio_muted);
		holder.badgeView = (ImageView) layout.findViewById(R.id.tv_identity);
		// The frame view is always hidden in this room.
		layout.findViewById(R.id.im_frame).setVisibility(View.GONE);

		// The name lookup may answer after this method returns; the callback writes into the
		// captured holder.
		roomSession.getUserManager().getUser(uid, user -> {
			String name = "";
			// Uid 0 is labelled with the local session nickname, not the looked-up user.
			// Other uids stay blank when the lookup yields no user.
			if (uid == 0) {
				name = AppSession.getInstance().getNickname();
			} else {
				if (user != null) {
					name = user.nickname;
				}
			}
			// The name goes through UiUtils.ellipsize with a limit of 5 before it is shown.
			holder.nameView.setText(UiUtils.ellipsize(name, 5));
			holder.nameView.setTextColor(UiUtils.getColor(R.color.kk_white));
		});

		// This map entry is what the duplicate check at the top of the method tests.
		surfaceViews.put(uid, holder);
		super.addSurface(uid, surface, identity, publish);
	}

	@Override
	public void removeSurface(int uid) {
		super.removeSurface(uid);
		// When the map holds exactly one window, that window's user is looked up. For example,
		// with a teacher and one student shown, removing the student leaves one entry, and the
		// strip is hidden if that entry is the teacher.
		if (surfaceViews.size() == 1) {
			Iterator<Map.Entry<Integer, StreamViewHolder>> iterator = surfaceViews.entrySet().iterator();
			Map.Entry<Integer, StreamViewHolder> entry = iterator.next();
			if (entry != null) {
				Integer key = entry.getKey();
				roomSession.getUserManager().getUser(key, user -> hideStudentRootIfTeacher(user));
			}
		}
	}

	private void hideStudentRootIfTeacher(KCUser user) {
		// A null user or a non-teacher leaves the strip as it is.
		if (user != null && user.isTeacher()) {
			studentRoot.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserVolume(int uid, int audioLevel) {
		super.setUserVolume(uid, audioLevel);
	}

	private void initTabs() {
		// The order in which tabs are added sets the page order: chat 0, online 1, hand-up 2.
		// getPageTitle and updateOnlineCount rely on those positions.
		tabs = new ArrayList<>();
		chatTab = new ChatTab(activity);
		chatTab.setRoomId(roomId);
		chatTab.setUserProvider(new RongManager.UserProvider() {
			@Override
			public KCUser getCurrentUser() {
				return roomSession.getUserManager().getCurrentUser();
			}

			@Override
			public List<KCUser> getUserList() {
				return roomSession.getUserManager().getChatMembers();
			}
		});
		// The chat callback is attached 300 ms later rather than at once.
		rootView.postDelayed(this::attachChatCallback, 300);
		onlineTab = new OnlineListTab(activity);
		Logger.d("MyOnLineFragment", "初始化了onLineFrag => " + onlineTab);
		handUpTab = new HandUpTab(activity);
		tabs.add(chatTab);
		tabs.add(onlineTab);
		tabs.add(handUpTab);
		ViewPager viewPager = (ViewPager) findView(R.id.viewpager);
		TabPagerAdapter pagerAdapter = new TabPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		tabIndicator = (PageSlideIndicator) findView(R.id.indicator);
		tabIndicator.setViewPager(viewPager);
	}

	private void attachChatCallback() {
		getChatController();
	}

	@Override
	public boolean dispatchMessage(boolean clear, int mode) {
		if (super.dispatchMessage(clear, mode)) {
			return true;
		}
		// true hides both containers, false shows them. The strip is only toggled when it holds
		// tiles, so an empty strip keeps its current visibility.
		if (clear) {
			teacherRoot.setVisibility(View.GONE);
			if (studentRoot.getChildCount() > 0) {
				studentRoot.setVisibility(View.GONE);
			}
		} else {
			teacherRoot.setVisibility(View.VISIBLE);
			if (studentRoot.getChildCount() > 0) {
				studentRoot.setVisibility(View.VISIBLE);
			}
		}
		// Returns false after handling it here; only the base class can report the message as
		// consumed.
		return false;
	}

	@Override
	public void onLocalAudioChanged(boolean visible) {

	}

	@Override
	public void onLocalVideoChanged(boolean visible) {

	}

	@Override
	public void onWebMessage(String message) {
		// Null or empty messages are dropped.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		if (chatTab != null) {
			chatTab.addMessage(message);
		}
	}

	@Override
	public void onPenEnabled(boolean enabled) {

	}

	@Override
	public void onClassUsersChanged(List<KCUser> userList) {
		super.onClassUsersChanged(userList);
		Logger.d("MyOnLineFragment", "onUserInit => " + onlineTab);

		// A null list leaves both the online tab and the count unchanged.
		if (onlineTab != null && userList != null) {
			onlineTab.setUsers(userList);
			onlineCount = userList.size();
			updateOnlineCount();
		}
		// The chat member list is refreshed on every full user list.
		if (chatTab != null && chatTab.getRongManager() != null) {
			chatTab.getRongManager().refreshMembers();
		}
	}

	@Override
	public void onUserLeft(KCUser user) {
		super.onUserLeft(user);
		if (onlineTab != null && user != null) {
			onlineTab.removeUser(user);
			onlineCount--;
			updateOnlineCount();
		}
		// Chat members are refreshed only when a teacher or assistant leaves.
		if (user != null && (user.isTeacher() || user.isAssist())) {
			if (chatTab != null && chatTab.getRongManager() != null) {
				chatTab.getRongManager().refreshMembers();
			}
		}
	}

	@Override
	public void onUserJoined(KCUser user) {
		super.onUserJoined(user);
		if (onlineTab != null && user != null) {
			onlineTab.addUser(user);
			onlineCount++;
			updateOnlineCount();
		}
	}

	@Override
	public void onAllAudioMuted(boolean mute) {
	}

	@Override
	public void onUsersUpdated(List<KCUser> changedUserList) {
		super.onUsersUpdated(changedUserList);
		// Updates the rows only; the online count is not recomputed here.
		if (onlineTab != null) {
			onlineTab.setUsers(changedUserList);
		}
	}

	@Override
	public void onStarList(List<KCUser> users) {
		super.onStarList(users);
		// A star list or award re-sends the whole user list to the online tab so the rows are
		// redrawn.
		onUsersUpdated(roomSession.getUserManager().getUsers());
	}

	@Override
	public void onStarAwarded(Star star) {
		super.onStarAwarded(star);
		onUsersUpdated(roomSession.getUserManager().getUsers());
	}

	@Override
	public void onHandList(List<KCUser> users) {

	}

	@Override
	public void onHandUp(KCUser user) {
		super.onHandUp(user);
		if (handUpTab != null) {
			handUpTab.addUser(user);
		}
	}

	@Override
	public void onHandResponse(boolean hand, int temp) {

	}

	@Override
	public void onHandDown(KCUser user) {
		super.onHandDown(user);
		// Mirrors onHandUp: the user is removed from the hand-up tab when it exists.
		if (handUpTab != null)
			handUpTab.removeUser(user);
	}

	@Override
	public void onHandClear() {
		super.onHandClear();
		if (handUpTab != null) {
			handUpTab.clear();
		}
	}

	@Override
	public void onMicDisableList(List<Integer> uidSet) {

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onGetAppState(String appState) {

	}

	/**
	 * The pad room has no status line: the status goes into the title bar.
	 */
	@Override
	public void setStatusText(String text) {
		// The status text becomes the title.
		setTitle(text);
	}

	/**
	 * Room tips go into the chat tab.
	 */
	public void showTip(String message) {
		if (chatTab != null) {
			chatTab.addMessage(message);
		}
	}

	/**
	 * The soft keyboard opened (true, with its height) or closed: the side panel with the chat
	 * moves up above it and back.
	 */
	public void adjustForKeyboard(boolean open, int keyboardHeight) {
		View sidePanel = findView(R.id.side_panel);
		if (sidePanel != null) {
			// A negative translation moves the panel up by the full keyboard height; for example,
			// a 600 px keyboard gives -600, and closing it resets to 0.
			sidePanel.setTranslationY(open ? -keyboardHeight : 0);
		}
	}

	// Shows the online count of the second tab in a smaller, grey font
	private void updateOnlineCount() {
		// The formatted string must contain parentheses. With a string shaped like "Online(12)",
		// start is 6 and end is 9, so the spans cover 6 to 10, which is "(12)".
		String onlineStr = UiUtils.formatString(R.string.kk_online, onlineCount);
		int start = onlineStr.indexOf("(");
		int end = onlineStr.lastIndexOf(")");
		SpannableString spannableString = new SpannableString(onlineStr);
		spannableString.setSpan(new ForegroundColorSpan(UiUtils.getColor(R.color.kk_999999)), start, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// The count in brackets is drawn at 0.875 of the normal size.
		spannableString.setSpan(new RelativeSizeSpan(0.875f), start, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Index 1 is the online tab, matching the order set in initTabs.
		tabIndicator.setTabTitle(1, spannableString);
	}

	@Override
	public boolean handleBackPress() {
		// The chat tab gets the back press first, for example to close its own input; chatTab is
		// set by initTabs, so this expects initViews to have run.
		if (chatTab.handleBackPress()) {
			return true;
		}
		return super.handleBackPress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each tab created in initTabs is destroyed with the room view.
		for (TabView tabView : tabs) {
			tabView.destroy();
		}
	}

	/**
	 * Builds one page per entry in tabs, asking the tab for a new view each time a page is
	 * created.
	 */
	private class TabPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public TabPagerAdapter() {
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Undoes instantiateItem by removing the same view it returned.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			TabView tab = tabs.get(position);
			View view = tab.createView(inflater, container);
			container.addView(view);
			return view;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";

			if (position == 0) {
				title = UiUtils.getString(R.string.kk_discuss);
			} else if (position == 1) {
				// This plain title is what the pager first shows; updateOnlineCount later replaces
				// it with the styled version.
				title = UiUtils.formatString(R.string.kk_online, onlineCount);
			} else if (position == 2) {
				title = UiUtils.getString(R.string.kk_hand_up);
			}
			return title;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}
	}
}
