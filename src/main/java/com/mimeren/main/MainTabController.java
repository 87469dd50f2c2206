/*
 * Runs the main screen's bottom tab bar: five tab views switch between pages that are created on
 * first use and inflated into one shared container. Showing a tab starts its page, calls
 * onDestroyView on every other page created so far, and marks only that tab as selected; if the
 * page's onBackPressed returns true, the switch stops before any of this. The user's role shapes
 * the bar: teachers lose the course and message tabs and get no message badge, and Bsaas users
 * lose the homework tab and get a different course page. Activity results, pausing and refresh
 * requests are forwarded to the pages that exist, and three badges show counts reported by the
 * pages and by a message notifier.
 */
package com.mimeren.main;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.common.AppConfig;
import com.kk.common.UserSession;
import com.mimeren.Analytics;
import com.mimeren.R;

import app.course.BasePage;
import app.course.CourseTabPage;
import app.course.ExcellentCoursePage;
import app.course.MessageFragment;
import app.course.MessageNotifier;
import app.course.MyCoursePage;
import app.course.MyHomeworkFragment;
import app.course.MyPageFragment;
import app.course.TeacherWorkPage;

public class MainTabController {

    /**
     * Values for currentTab used by showCurrentTab; the homework tab has no constant here and is
     * reached only by tapping it.
     */
    public static final int TAB_SCHEDULE = 0;
    public static final int TAB_COURSE = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_MY = 3;

    private View tabSchedule;
    private View tabCourse;
    private View tabMessage;
    private View tabHomework;
    private View tabMy;
    private TextView tabCourseText;
    /**
     * myCount, msgCount and workMsgCount are the badges for the My, message and homework tabs.
     */
    private TextView myCount;
    private TextView msgCount;
    private TextView workMsgCount;
    private Context context;
    private View rootView;
    private LayoutInflater inflater;
    private FrameLayout container;
    /**
     * Each page field stays null until its tab is first shown and is never reset to null in this
     * class, so later visits reuse the same page.
     */
    private MyCoursePage scheduleFragment;
    private BasePage courseFragment;
    private MessageFragment messageFragment;
    private MyPageFragment myFragment;
    private BasePage homeworkFragment;
    private MessageFragment.MessageListener messageCountListener;
    private MessageNotifier messageCounter;
    /**
     * Read only by showCurrentTab; calling setCurrentTab alone shows nothing.
     */
    private int currentTab = TAB_SCHEDULE;

    public MainTabController(Context context, View root) {
        this.context = context;
        this.rootView = root;
        initViews();
    }

    /**
     * Unchecked cast: the caller's target type decides the cast, so a mismatch with the real view
     * class fails with a ClassCastException where the result is assigned.
     */
    public <T extends View> T findView(@IdRes int id) {
        return (T) rootView.findViewById(id);
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        container = findView(R.id.container);

        tabSchedule = findView(R.id.tab_my_course);
        tabCourse = findView(R.id.tab_choose_center);
        tabMy = findView(R.id.tab_my);
        tabMessage = findView(R.id.tab_message);
        tabHomework = findView(R.id.tab_homework);

        msgCount = findView(R.id.msg_count);
        myCount = findView(R.id.my_count);
        workMsgCount = findView(R.id.work_msg_count);
        tabCourseText = findView(R.id.tab_choose_center_txt);
        // Bsaas users see the kk_choosed_course label instead of kk_choose_center; the same flag
        // later picks CourseTabPage and hides the homework tab.
        tabCourseText.setText(UserSession.getInstance().isBsaas() ? R.string.kk_choosed_course : R.string.kk_choose_center);
        tabSchedule.setOnClickListener(tabClickListener);
        tabHomework.setOnClickListener(tabClickListener);
        tabCourse.setOnClickListener(tabClickListener);
        tabMy.setOnClickListener(tabClickListener);
        tabMessage.setOnClickListener(tabClickListener);

        // Every tab gets a fifth of the screen's short side, even when some tabs are hidden below;
        // for example, 1080px gives 216px each.
        int tabWidth = AppConfig.screenShortSide / 5;
        ViewGroup.LayoutParams layoutParams;
        layoutParams = tabSchedule.getLayoutParams();
        layoutParams.width = tabWidth;
        tabSchedule.setLayoutParams(layoutParams);
        layoutParams = tabCourse.getLayoutParams();
        layoutParams.width = tabWidth;
        tabCourse.setLayoutParams(layoutParams);
        layoutParams = tabMy.getLayoutParams();
        layoutParams.width = tabWidth;
        tabMy.setLayoutParams(layoutParams);
        layoutParams = tabMessage.getLayoutParams();
        layoutParams.width = tabWidth;
        tabMessage.setLayoutParams(layoutParams);
        layoutParams = tabHomework.getLayoutParams();
        layoutParams.width = tabWidth;
        tabHomework.setLayoutParams(layoutParams);

        if (UserSession.getInstance().isTeacher()) {
            tabCourse.setVisibility(View.GONE);
            tabMessage.setVisibility(View.GONE);
        } else {
            // messageCounter and messageCountListener are created only here, so for teachers they
            // stay null.
            initMessageBadge();
        }
        if (UserSession.getInstance().isBsaas()) {
            tabHomework.setVisibility(View.GONE);
        }

    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    /**
     * Asks the message page, if it has been created, to reload its messages; refreshCurrentTab
     * ends with this call.
     */
    public void onDestroy() {
        if (messageFragment != null) {
            messageFragment.loadMessages();
        }
    }

    /**
     * Forwarded to every page created so far, whichever tab is shown, so each page has to ignore
     * request codes it did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (scheduleFragment != null) {
            scheduleFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (courseFragment != null) {
            courseFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (myFragment != null) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (homeworkFragment != null) {
            homeworkFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A currentTab value that matches no case shows nothing.
     */
    public void showCurrentTab() {
        switch (currentTab) {
            case TAB_SCHEDULE:
                showScheduleTab();
                break;
            case TAB_COURSE:
                showCourseTab();
                break;
            case TAB_MY:
                showMyTab();
                break;
            case TAB_MESSAGE:
                showMessageTab();
                break;
        }
    }

    /**
     * showScheduleTab creates the schedule page if needed, so selectCourse has a page even when
     * that method returns early.
     */
    public void showSchedule(long day) {
        setCurrentTab(TAB_SCHEDULE);
        showCurrentTab();
        scheduleFragment.selectCourse(day);
    }

    private void showScheduleTab() {
        if (scheduleFragment == null) {
            scheduleFragment = new MyCoursePage(context);
            scheduleFragment.onCreateView(inflater, container);
        }
        // When this page's onBackPressed returns true, the method stops here: no onStart, no other
        // page torn down, no selection change and no analytics event.
        if (scheduleFragment.onBackPressed()) {
            return;
        }
        // Whenever the message page returns true from onBackPressed, the message badge is hidden
        // before the switch.
        if (messageFragment != null && messageFragment.onBackPressed()) {
            msgCount.setVisibility(View.GONE);
        }
        scheduleFragment.onStart();
        if (courseFragment != null) {
            courseFragment.onDestroyView();
        }
        if (myFragment != null) {
            myFragment.onDestroyView();
        }
        if (messageFragment != null) {
            messageFragment.onDestroyView();
        }
        if (homeworkFragment != null) {
            homeworkFragment.onDestroyView();
        }

        // Selection flags are set on all five tab views, hidden tabs included, so only this one
        // reads as selected.
        tabSchedule.setSelected(true);
        tabCourse.setSelected(false);
        tabMessage.setSelected(false);
        tabMy.setSelected(false);
        tabHomework.setSelected(false);
        Analytics.trackEvent("tab_schedule");
    }

    private void showCourseTab() {
        if (courseFragment == null) {
            // Bsaas users get CourseTabPage and everyone else gets ExcellentCoursePage; the choice
            // is made once, when the page is first created.
            if (UserSession.getInstance().isBsaas()) {
                courseFragment = new CourseTabPage(context);
            } else {
                courseFragment = new ExcellentCoursePage(context);
            }
            courseFragment.onCreateView(inflater, container);
        }
        if (courseFragment.onBackPressed()) {
            return;
        }
        if (messageFragment != null && messageFragment.onBackPressed()) {
            msgCount.setVisibility(View.GONE);
        }
        courseFragment.onStart();
        if (scheduleFragment != null) {
            scheduleFragment.onDestroyView();
        }
        if (myFragment != null) {
            myFragment.onDestroyView();
        }
        if (messageFragment != null) {
            messageFragment.onDestroyView();
        }
        if (homeworkFragment != null) {
            homeworkFragment.onDestroyView();
        }

        tabSchedule.setSelected(false);
        tabCourse.setSelected(true);
        tabMy.setSelected(false);
        tabMessage.setSelected(false);
        tabHomework.setSelected(false);
        Analytics.trackEvent("tab_course");
    }

    private void showMyTab() {
        if (myFragment == null) {
            myFragment = new MyPageFragment(context);
            myFragment.onCreateView(inflater, container);
            // The My page reports its own count into the my-tab badge through updateMessageBadge.
            myFragment.setCountListener(myCount -> updateMessageBadge(myCount));
        }
        if (myFragment.onBackPressed()) {
            return;
        }
        if (messageFragment != null && messageFragment.onBackPressed()) {
            msgCount.setVisibility(View.GONE);
        }
        myFragment.onStart();
        if (scheduleFragment != null) {
            scheduleFragment.onDestroyView();
        }
        if (courseFragment != null) {
            courseFragment.onDestroyView();
        }
        if (homeworkFragment != null) {
            homeworkFragment.onDestroyView();
        }
        if (messageFragment != null) {
            messageFragment.onDestroyView();
        }

        tabSchedule.setSelected(false);
        tabCourse.setSelected(false);
        tabMessage.setSelected(false);
        tabMy.setSelected(true);
        tabHomework.setSelected(false);
        Analytics.trackEvent("tab_my");
    }

    /**
     * Counts from 1 to 99 are shown as they are and counts above 99 as 99+, so 150 gives "99+";
     * zero or a negative count hides the badge and leaves its old text.
     */
    private void updateMessageBadge(int myCount) {
        if (myCount > 0 && myCount <= 99) {
            this.myCount.setText(String.valueOf(myCount));
        } else if (myCount > 99) {
            this.myCount.setText("99+");
        }
        this.myCount.setVisibility(myCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void initMessageBadge() {
        // One listener serves both the notifier and, once it exists, the message page, so both
        // update the same message badge.
        messageCountListener = new MessageFragment.MessageListener() {
            @Override
            public void onCountChanged(int unreadCount, int totalCount) {
                // Caps the text like the other badges: 120 unread shows "99+".
                String text = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
                MainTabController.this.msgCount.setText(text);
                // A count asked for before the message page showed (and marked all read) is stale.
                MainTabController.this.msgCount.setVisibility(unreadCount > 0 && !(messageFragment != null
                        && messageFragment.onBackPressed()) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onMessagesCleared() {
                MainTabController.this.msgCount.setVisibility(View.GONE);
            }

            @Override
            public boolean hasPending() {
                // Reports a pending count whenever the message badge is shown; isShown is false if
                // the badge or any of its ancestors is hidden.
                return MainTabController.this.msgCount.isShown();
            }

            @Override
            public void onSendTimeSelected(long sendTime) {
                // Picking a send time in a message switches to the schedule tab and selects that
                // day.
                showSchedule(sendTime);
            }
        };
        messageCounter = new MessageNotifier(context);
        messageCounter.setListener(messageCountListener);
        // This is reached only during construction, when messageFragment is still null, so the
        // argument here is false.
        messageCounter.fetchUnreadCount(messageFragment != null && messageFragment.onBackPressed());
    }

    private void showMessageTab() {
        if (messageFragment == null) {
            // Shares the notifier made in initMessageBadge, which is null for teachers, whose
            // message tab is hidden.
            messageFragment = new MessageFragment(context, messageCounter);
            messageFragment.onCreateView(inflater, container);
            messageFragment.setMessageListener(messageCountListener);
        }
        // Unlike the other tabs, this switch neither hides the message badge nor logs an analytics
        // event.
        if (messageFragment.onBackPressed()) {
            return;
        }
        messageFragment.onStart();
        if (scheduleFragment != null) {
            scheduleFragment.onDestroyView();
        }
        if (homeworkFragment != null) {
            homeworkFragment.onDestroyView();
        }
        if (courseFragment != null) {
            courseFragment.onDestroyView();
        }
        if (myFragment != null) {
            myFragment.onDestroyView();
        }

        tabSchedule.setSelected(false);
        tabCourse.setSelected(false);
        tabMy.setSelected(false);
        tabMessage.setSelected(true);
        tabHomework.setSelected(false);
    }


    private void showHomeworkTab() {
        if (homeworkFragment == null) {
            // Teachers get TeacherWorkPage with no badge hook; students get MyHomeworkFragment,
            // whose count drives the homework badge.
            if (UserSession.getInstance().isTeacher()) {
                homeworkFragment = new TeacherWorkPage(context);
            } else {
                homeworkFragment = new MyHomeworkFragment(context);
                ((MyHomeworkFragment) homeworkFragment).setCountListener(newCount -> {
                    updateWorkBadge(newCount);
                });
            }
            homeworkFragment.onCreateView(inflater, container);
        }
        if (homeworkFragment.onBackPressed()) {
            return;
        }
        homeworkFragment.onStart();
        if (scheduleFragment != null) {
            scheduleFragment.onDestroyView();
        }
        if (courseFragment != null) {
            courseFragment.onDestroyView();
        }
        if (myFragment != null) {
            myFragment.onDestroyView();
        }
        if (messageFragment != null) {
            messageFragment.onDestroyView();
        }

        tabSchedule.setSelected(false);
        tabCourse.setSelected(false);
        tabMy.setSelected(false);
        tabMessage.setSelected(false);
        tabHomework.setSelected(true);
    }

    private void updateWorkBadge(int newMessageCount) {
        // Visibility is set before the text, and the limits match updateMessageBadge: 7 shows "7"
        // and 0 hides the badge.
        workMsgCount.setVisibility(newMessageCount > 0 ? View.VISIBLE : View.GONE);
        if (newMessageCount > 0 && newMessageCount <= 99) {
            workMsgCount.setText(String.valueOf(newMessageCount));
        } else if (newMessageCount > 99) {
            workMsgCount.setText("99+");
        }
    }

    private void onTabClick(View v) {
        // Views with other ids match no case and do nothing.
        switch (v.getId()) {
            case R.id.tab_choose_center:
                showCourseTab();
                break;
            case R.id.tab_my:
                showMyTab();
                break;
            case R.id.tab_my_course:
                showScheduleTab();
                break;
            case R.id.tab_message:
                showMessageTab();
                break;
            case R.id.tab_homework:
                showHomeworkTab();
                break;

        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews attaches it.
     */
    private View.OnClickListener tabClickListener = v -> onTabClick(v);

    /**
     * Checks the pages in a fixed order and acts only on the first whose onBackPressed returns
     * true: most get onDestroy, and the homework page gets onStart; the message reload at the end
     * runs in every case.
     */
    public void refreshCurrentTab() {
        if (scheduleFragment != null && scheduleFragment.onBackPressed()) {
            scheduleFragment.onDestroy();
        } else if (courseFragment != null && courseFragment.onBackPressed()) {
            courseFragment.onDestroy();
        } else if (messageFragment != null && messageFragment.onBackPressed()) {
            messageFragment.onDestroy();
        } else if (myFragment != null && myFragment.onBackPressed()) {
            myFragment.onDestroy();
        } else if (homeworkFragment != null && homeworkFragment.onBackPressed()) {
            // The homework page reloads its lists when the screen comes back (after a correction).
            homeworkFragment.onStart();
        }
        onDestroy();
    }

    /**
     * Pauses the schedule, course, my, message and homework pages that exist.
     */
    public void releaseAll() {
        // Only pages that already exist are paused; no page is created here.
        if (scheduleFragment != null) {
            scheduleFragment.onPause();
        }
        if (courseFragment != null) {
            courseFragment.onPause();
        }
        if (myFragment != null) {
            myFragment.onPause();
        }
        if (messageFragment != null) {
            messageFragment.onPause();
        }
        if (homeworkFragment != null) {
            homeworkFragment.onPause();
        }
    }

    /**
     * Uses the same order as refreshCurrentTab, but the first matching page gets onResume; the
     * homework page is not checked.
     */
    public void onCurrentTabReselected() {
        if (scheduleFragment != null && scheduleFragment.onBackPressed()) {
            scheduleFragment.onResume();
        } else if (courseFragment != null && courseFragment.onBackPressed()) {
            courseFragment.onResume();
        } else if (messageFragment != null && messageFragment.onBackPressed()) {
            messageFragment.onResume();
        } else if (myFragment != null && myFragment.onBackPressed()) {
            myFragment.onResume();
        }
    }
}
