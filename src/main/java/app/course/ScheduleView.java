/*
 * Shows a calendar and the lessons of the selected day, and keeps that list updated. createView
 * inflates the layout and wires the calendar, the today and mode buttons and a filter dialog. Its
 * last step, init, builds the CourseScheduleModel, loads the first lessons and starts a timer.
 * Picking a day or changing a filter calls loadLessonsForDate, which reads the dialog's current
 * filters; refreshLessons also asks for per-day scheme markers and puts them on the calendar. A
 * single-thread executor posts a reload onto rootView every REFRESH_INTERVAL_MS. startRefreshTimer
 * and onDestroyTimer set `active`, which onResume checks. Row buttons open the live room, report,
 * files, replay or attendance; report and attendance pages go through openTicketUrl.
 */
package app.course;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.ListItemAdapter;
import adapter.ViewHolder;
import dialog.DialogHost;
import app.prefs.CourseStatusUtil;
import app.ui.RoomJoinUtil;
import app.video.popup.VideoListPopup;
import com.kk.common.AppLog;
import com.kk.common.ReportDetail;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.bean.Lesson;
import com.kk.common.bean.back.TicketBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.BaseRecyclerPage;
import com.mimeren.main.H5Activity;
import com.mimeren.main.coursefile.CourseFileListActivity;
import com.mimeren.main.play.PlayActivity;
import com.mimeren.main.play.SignalReplayActivity;
import com.mimeren.widget.calenderview.CalendarDay;
import com.mimeren.widget.calenderview.CalendarLayout;
import com.mimeren.widget.calenderview.CalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduleView {

    private final String tag = getClass().getSimpleName();
    private Context context;
    private CalendarView calendarView;
    private boolean weekMode;
    private CalendarLayout calendarLayout;
    private TextView todayBtn;
    private LessonListView listView;
    private TextView modeBtn;
    private CourseScheduleModel lessonLoader;
    private View emptyView;
    private View rootView;
    private ScheduledExecutorService refreshTimer;
    private TextView countText;
    private DialogHost replayPopup;
    private CourseFilterDialog filterDialog;
    private View filterBtn;
    private TextView filterNum;
    private ImageView filterIcon;
    /**
     * Set by the today button so that the next calendar selection loads that day directly, as a
     * tap would. That selection clears it again.
     */
    private boolean clickedToday;
    /**
     * Day of the month taken when the calendar is ready; onResume compares it with the current
     * date.
     */
    private int currentDay;      // 1 - 30/31
    /**
     * True from startRefreshTimer until onDestroyTimer; while it is false, onResume returns at
     * once.
     */
    private boolean active;

    public ScheduleView(Context context, TextView todayBtn, TextView modeBtn) {
        this.context = context;
        this.todayBtn = todayBtn;
        this.modeBtn = modeBtn;
    }

    public View createView() {
        AppLog.debug(tag, "initView");
        // A second call returns the cached root without wiring the listeners again.
        if (rootView != null) return rootView;

        rootView = LayoutInflater.from(context).inflate(R.layout.kk_page_my_course_lsit, null);
        listView = new LessonListView(context, rootView);
        calendarLayout = findView(R.id.calendar_layout);
        calendarView = findView(R.id.calendarView);
        emptyView = findView(R.id.linear_no_course);
        todayBtn.setOnClickListener(v -> onTodayClick(v));
        modeBtn.setOnClickListener(v -> onModeClick(v));

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(CalendarDay calendar, boolean isClick) {
                AppLog.debug(tag, "onCalendarSelect => " + calendar.toString() + ", isClick = " + isClick);
                updateEmptyView(calendar);
                // Taps, and the selection that follows the today button, load only that day's
                // lessons. Other selections, such as swiping, go through refreshLessons, which
                // also reloads the calendar's scheme markers. Neither path scrolls to the first
                // item.
                if (isClick || clickedToday) {
                    clickedToday = false;
                    loadLessonsForDate(calendar.getTimeInMillis(), false);
                } else {
                    refreshLessons(false);
                }
                Analytics.trackEvent("schedule_slidecalender");
            }

            @Override
            public void onCalendarOutOfRange(CalendarDay calendar) {
            }
        });

        calendarView.setOnMonthChangeListener((year, month) -> onMonthChange(year, month));
        calendarView.setOnViewChangeListener(b -> updateModeLabel(b));
        // Posting waits until the calendar view has been laid out, so the current day and the
        // selected calendar can be read.
        calendarView.post(() -> onCalendarReady());

        countText = findView(R.id.tv_count);
        filterBtn = findView(R.id.filter_btn);
        filterNum = findView(R.id.filter_num);
        filterIcon = findView(R.id.filter_icon);
        // The dialog must exist before init runs, because loadLessonsForDate reads its filter
        // values.
        filterDialog = new CourseFilterDialog(context);
        filterDialog.setOnFilterListener((source, classType, classStatus, grade) -> {
            onFilterChanged(source, classType, classStatus, grade);
        });
        filterBtn.setOnClickListener(v -> onFilterClick(v));
        // Only teachers see the filter button; for other users the dialog's defaults still go into
        // every lesson request.
        filterBtn.setVisibility(UserSession.getInstance().isTeacher() ? View.VISIBLE : View.GONE);
        // init comes last because the load and the timer it starts use the views found above.
        init();
        return rootView;
    }

    private void onTodayClick(View v) {
        if (ToastUtils.canProceed()) {
            clickedToday = true;
            calendarView.scrollToToday();
            Analytics.trackEvent("schedule_taday");
        }
    }

    private void onModeClick(View v) {
        setWeekMode(!weekMode);
    }

    private void onMonthChange(int year, int month) {
        AppLog.debug(tag, "onMonthChange => " + year + "-" + month);
    }

    private void updateModeLabel(boolean month) {
        // The listener passes true for month view, so weekMode is its inverse. The button label
        // names the mode a click switches to: in week mode it reads "month".
        weekMode = !month;
        if (weekMode) {
            modeBtn.setText(ToastUtils.getString(R.string.kk_month));
        } else {
            modeBtn.setText(ToastUtils.getString(R.string.kk_week));
        }
    }

    private void onCalendarReady() {
        calendarView.getCurMonth();
        calendarView.getCurYear();
        currentDay = calendarView.getCurDay();
        // This toggles the mode. While weekMode still holds its initial false, the ready callback
        // switches the calendar to week mode and shrinks the layout.
        setWeekMode(!weekMode);
        CalendarDay calendar = calendarView.getSelectedCalendar();
        if (calendar != null) {
            updateEmptyView(calendar);
        }
    }

    private void onFilterChanged(int source, String classType, String classStatus, String grade) {
        AppLog.verbose(tag, (source + " | " + classType
                + " | " + classStatus + " | " + grade));
        int count = filterDialog.getSelectedCount();
        // A background resource of 0 removes the highlighted background when no filter is chosen.
        filterBtn.setBackgroundResource(count > 0 ? R.drawable.kk_correct_filter_btn_bg : 0);
        filterBtn.setSelected(count > 0);
        // The icon and the count badge swap places. With 2 filters chosen the badge shows "2" and
        // the icon is hidden; with 0 the icon shows and the badge is hidden.
        filterIcon.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        filterNum.setText(String.valueOf(count));
        filterNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // A filter change reloads only the selected day, with scrollToFirst true, and does not
        // request scheme markers.
        loadLessonsForDate(calendarView.getSelectedCalendar().getTimeInMillis(), true);
    }

    private void onFilterClick(View v) {
        filterDialog.show();
    }

    public void showDate(long timeMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        // java.util.Calendar counts months from zero, so 1 is added: March comes out of get() as 2
        // and is passed as 3.
        calendarView.scrollToDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE));
    }

    /**
     * Despite its name, this only toggles the today button: it is hidden when the selected day is
     * today.
     */
    private void updateEmptyView(CalendarDay calendar) {
        if (calendar.isToday()) {
            todayBtn.setVisibility(View.GONE);
        } else {
            todayBtn.setVisibility(View.VISIBLE);
        }
    }

    public boolean isTodaySelected() {
        CalendarDay calendar = calendarView.getSelectedCalendar();
        if (calendar != null) {
            return calendar.isToday();
        }
        return false;
    }

    private void init() {
        lessonLoader = new CourseScheduleModel();
        refreshLessons(true);
        startRefreshTimer();
    }

    public void onResume() {
        if (!active) {
            return;
        }
        // the day may have changed while the page was away
        int toady = new Date().getDate();
        AppLog.debug(tag, "onResume today=" + toady + ", mSavedCurrentDay=" + currentDay);
        // Only the day of the month is compared. For example, a saved 14 and a current 15 clear
        // the selection, scroll to today and store 15.
        if (currentDay != toady) {
            calendarView.clearSelection();
            calendarView.scrollToToday();
            calendarView.invalidate();
            currentDay = toady;
        }
    }

    private void refreshLessons(boolean scrollToFirst) {
        // Assumes a selected day exists, unlike isTodaySelected, which checks for null.
        long timeMills = calendarView.getSelectedCalendar().getTimeInMillis();
        loadLessonsForDate(timeMills, scrollToFirst);
        // The scheme map arrives in a callback. applySchemes copies it into a new HashMap before
        // handing it to the calendar.
        lessonLoader.requestSchemes(timeMills, schemes -> {
            applySchemes(schemes);
        });
    }

    private void applySchemes(Map schemes) {
        calendarView.setSchemeDate(new HashMap<>(schemes));
    }

    /**
     * The filter values are read at call time, so every load uses whatever the dialog holds at
     * that moment.
     */
    private void loadLessonsForDate(long timeMills, boolean scrollToFirst) {
        int classType = filterDialog.getClassType();
        String classStatus = filterDialog.getClassStatus();
        String grade = filterDialog.getGrade();
        String schoolSubjectId = filterDialog.getSubject();
        lessonLoader.getLessons(timeMills, scrollToFirst, classType, classStatus, grade, schoolSubjectId,
                new CourseScheduleModel.LessonsCallback() {
                    @Override
                    public void onLessons(List<Lesson> list) {
                        showLessons(list);
                    }

                    @Override
                    public void onError(String msg) {
                        // A failed request is shown the same way as an empty day: the empty view
                        // appears and the count is 0.
                        showLessons(null);
                    }
                });
    }

    ///////////////////////// timer refresh course list /////////////////////////

    public void startRefreshTimer() {
        // Only one executor is ever created, so calling this again does not stack timers. The
        // active flag is set on every call.
        if (refreshTimer == null) {
            refreshTimer = Executors.newScheduledThreadPool(1);
            // The first run comes one interval after the start and then repeats every 180000 ms.
            refreshTimer.scheduleAtFixedRate(
                    () -> onTimerRefresh(),
                    REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS
            );
        }
        active = true;
    }

    private void onTimerRefresh() {
        AppLog.debug(tag, "timer refresh");
        // This runs on the executor thread; post moves the reload onto the thread that owns
        // rootView.
        rootView.post(() -> reloadLessons());
    }

    private void reloadLessons() {
        refreshLessons(true);
    }

    // 3 minutes
    public static final long REFRESH_INTERVAL_MS = 180000L;

    private void showLessons(List<Lesson> items) {
        // A null list and an empty list both show the empty view and set the count text to 0.
        // stopRefreshing is called only on this branch.
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.hideRecycler();
            listView.stopRefreshing();
            countText.setText(Html.fromHtml(ToastUtils.formatString(R.string.kk_toady_has_lessons, 0)));
        } else {
            emptyView.setVisibility(View.GONE);
            listView.showRecycler();
            listView.setItems(items);
            // The count text goes through Html.fromHtml, so the formatted string may contain
            // markup.
            countText.setText(Html.fromHtml(ToastUtils.formatString(R.string.kk_toady_has_lessons, items.size())));
        }
    }

    public void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        // Switching the mode updates the label, resizes the calendar layout and records an
        // analytics event each time, including the automatic switch in onCalendarReady.
        if (weekMode) {
            modeBtn.setText(ToastUtils.getString(R.string.kk_month));
            calendarLayout.shrink(10);
            Analytics.trackEvent("schedule_week");
        } else {
            modeBtn.setText(ToastUtils.getString(R.string.kk_week));
            calendarLayout.expand(10);
            Analytics.trackEvent("schedule_month");
        }
    }

    private CalendarDay createCalendar(int year, int month, int day, int color, String text) {
        // Builds a CalendarDay from the year, month and day, with the text as its scheme.
        CalendarDay calendar = new CalendarDay();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setScheme(text);
        return calendar;
    }

    public void onDestroyTimer() {
        if (refreshTimer != null) {
            // shutdown stops future runs. Nulling the field lets a later startRefreshTimer create
            // a new executor.
            refreshTimer.shutdown();
            refreshTimer = null;
        }
        this.active = false;
    }

    ////////////// 上课、看报告、上课资料、看回放 ///////////////////

    private class LessonListView extends BaseRecyclerPage {

        public LessonListView(Context context, View parent) {
            super(context, parent);
        }

        @Override
        protected RecyclerView.Adapter<ViewHolder> createAdapter(Context context) {
            return new LessonAdapter(context);
        }

        @Override
        public void setItems(List items) {
            super.setItems(items);
        }

        @Override
        protected void loadData() {
            // A pull-to-refresh reloads the selected day and its scheme markers, scrolling to the
            // first item.
            refreshLessons(true);
            Analytics.trackEvent("schedule_refresh");
        }

    }

    private class LessonAdapter extends ListItemAdapter<Lesson> {

        private View.OnClickListener joinClickListener;
        private View.OnClickListener reportClickListener;
        private View.OnClickListener fileClickListener;
        private View.OnClickListener replayClickListener;
        private View.OnClickListener attendanceClickListener;

        public LessonAdapter(Context context) {
            super(context);
            // Each listener is created once per adapter and shared by all rows. The lesson a click
            // acts on is read from the clicked view's tag at click time.
            joinClickListener = v -> onJoinClick(v);
            reportClickListener = v -> onReportClick(v);
            fileClickListener = v -> onFileClick(v);
            replayClickListener = v -> onReplayClick(v);
            attendanceClickListener = v -> onAttendanceClick(v);
        }

        @Override
        public void release() {
            super.release();
        }

        private void onJoinClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Lesson) {
                Lesson lesson = (Lesson) tag;
                RoomJoinUtil.joinLessonRoom(context, lesson);
                Analytics.trackEvent("schedule_enterclass");
            }
        }

        private void onReportClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Lesson) {
                Lesson lesson = (Lesson) tag;
                // Teachers open the class report URL straight away with a ticket; other users go
                // through openReport, which requests the report detail first.
                if (UserSession.getInstance().isTeacher()) {
                    openTicketUrl(lesson.classreportUrl);
                } else {
                    openReport(lesson);
                    Analytics.trackEvent("schedule_report");
                }
            }
        }

        private void onFileClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Lesson) {
                Lesson lesson = (Lesson) tag;
                CourseFileListActivity.start(context, lesson.lessonId, false);
                Analytics.trackEvent("schedule_file");
            }
        }

        private void onReplayClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Lesson) {
                // The network check comes before any replay type is picked, so no replay screen
                // opens while offline.
                if(!ToastUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.kk_no_network);
                    return;
                }
                Lesson lesson = (Lesson) tag;
                // The replay types are tried in order: mp4, signal, php. When none matches,
                // nothing opens but the analytics event is still sent.
                if (lesson.isMp4Replay()) {
                    PlayActivity.start(context, lesson.lessonId, lesson.lessonCourseType);
                } else if (lesson.isSignalReplay()) {
                    SignalReplayActivity.startLesson(context, lesson.lessonId, lesson.lessonName);
                } else if (lesson.isPhpReplay()) {
                    if (replayPopup == null) {
                        // The DialogHost is created once and reused for later popups. The cast
                        // requires the context to be an Activity.
                        replayPopup = new DialogHost(findView(R.id.page_my_course_root), (Activity) context);
                    }
                    VideoListPopup popup = new VideoListPopup(replayPopup, context);
                    popup.setCourseId(lesson.lessonId);
                    popup.show(Gravity.BOTTOM);
                }
                Analytics.trackEvent("schedule_record");
            }
        }

        private void onAttendanceClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Lesson) {
                Lesson lesson = (Lesson) tag;
                openTicketUrl(lesson.attendanceUrl);
            }
        }

        @Override
        protected void bindView(ViewHolder holder, Lesson lesson, int position) {
            final TextView nameView = holder.getView(R.id.name);
            nameView.setText(lesson.lessonOrderNum + "- " + lesson.lessonName);
            TextView timeTeacher = holder.getView(R.id.time_teacher);
            timeTeacher.setText(ToastUtils.formatString(R.string.kk_time_course_teacher,
                    ToastUtils.formatTimeRange(lesson.lessonStartTime, lesson.lessonEndTime),
                    lesson.subjectName, lesson.teacherName));

            if (!lesson.isLocalSchoolCourse) {
                // Lessons from another school get " · " and the school name added after the time
                // and teacher.
                timeTeacher.append(" · " + lesson.schoolName);
            }
            View joinClass = holder.getView(R.id.tv_join_class);
            // Hidden first, so a recycled row never keeps a join button from an earlier lesson.
            joinClass.setVisibility(View.GONE);
            joinClass.setTag(lesson);
            joinClass.setOnClickListener(joinClickListener);
            final ImageView statusIcon = holder.getView(R.id.status_icon);
            TextView tvAudition = holder.getView(R.id.tv_audition);
            tvAudition.setVisibility(lesson.isAudition ? View.VISIBLE : View.GONE);
            if (CourseStatusUtil.isWaiting(lesson.lessonStatus)) {
                statusIcon.setImageResource(R.drawable.kk_status_wait);
                nameView.setTextColor(ToastUtils.getColor(R.color.kk_333333));
                timeTeacher.setTextColor(ToastUtils.getColor(R.color.kk_76808E));
            } else if (CourseStatusUtil.isPlaying(lesson.lessonStatus)) {
                nameView.setTextColor(ToastUtils.getColor(R.color.kk_2FABFF));
                timeTeacher.setTextColor(ToastUtils.getColor(R.color.kk_76808E));
                statusIcon.setImageResource(R.drawable.kk_status_play);
                joinClass.setVisibility(View.VISIBLE);
            } else {
                nameView.setTextColor(ToastUtils.getColor(R.color.kk_94A8B1));
                timeTeacher.setTextColor(ToastUtils.getColor(R.color.kk_96A3B6));
                statusIcon.setImageResource(R.drawable.kk_status_end);
            }

            //判断是否可以加入课程
            if (lesson.canJoinClass && !UserSession.getInstance().isTeacher()) {
                statusIcon.setImageResource(R.drawable.kk_status_play);
                joinClass.setVisibility(View.VISIBLE);
            } else {
                joinClass.setVisibility(View.GONE);
            }

            // icon
            View line1 = holder.getView(R.id.line1);
            View line2 = holder.getView(R.id.line2);
            View line3 = holder.getView(R.id.line3);
            View studyIcon = holder.getView(R.id.study_icon);
            View fileIcon = holder.getView(R.id.file_icon);
            View playBack = holder.getView(R.id.play_back);
            View chuQin = holder.getView(R.id.chu_qin);

            // The listeners are set on every bind. Tags are set only on icons that become visible,
            // and hidden icons cannot be clicked.
            studyIcon.setOnClickListener(reportClickListener);
            fileIcon.setOnClickListener(fileClickListener);
            chuQin.setOnClickListener(attendanceClickListener);
            playBack.setOnClickListener(replayClickListener);

            if (lesson.canSeeData) {
                studyIcon.setVisibility(View.VISIBLE);
                studyIcon.setTag(lesson);
            } else {
                studyIcon.setVisibility(View.GONE);
            }
            if (lesson.canSeeFile()) {
                fileIcon.setVisibility(View.VISIBLE);
                fileIcon.setTag(lesson);
                // A divider shows only when an icon is visible on its left. line1 needs data,
                // line2 needs data or file, and line3 needs any of data, file or video.
                line1.setVisibility(lesson.canSeeData ? View.VISIBLE : View.GONE);
            } else {
                fileIcon.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
            if (lesson.canSeeVideo) {
                playBack.setVisibility(View.VISIBLE);
                playBack.setTag(lesson);
                line2.setVisibility(lesson.canSeeData || lesson.canSeeFile() ? View.VISIBLE : View.GONE);
            } else {
                playBack.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            }
            if (UserSession.getInstance().isTeacher()) {
                if (lesson.attendanceStatus) {
                    chuQin.setTag(lesson);
                    chuQin.setVisibility(View.VISIBLE);
                    line3.setVisibility(lesson.canSeeData || lesson.canSeeFile() || lesson.canSeeVideo ?
                            View.VISIBLE : View.GONE);
                } else {
                    chuQin.setVisibility(View.GONE);
                    line3.setVisibility(View.GONE);
                }
            } else {
                chuQin.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // The row is 87dp tall when none of the four flags is set and 121dp otherwise.
            // attendanceStatus counts here even for non-teachers, whose attendance icon is hidden.
            if (!lesson.canSeeData && !lesson.canSeeFile() && !lesson.canSeeVideo && !lesson.attendanceStatus) {
                params.height = ToastUtils.dpToPx(87.0F);
            } else {
                params.height = ToastUtils.dpToPx(121.0F);
            }
            holder.itemView.setLayoutParams(params);

            // no bottom line under the last item
            if (position == items.size() - 1) {
                holder.setVisible(R.id.im_bottom_line, false);
            } else {
                holder.setVisible(R.id.im_bottom_line, true);
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_my_course_item;
        }

    }

    ////////////////////////// 查看报告 //////////////////////////

    private void openTicketUrl(String url) {
        // A null or empty URL returns before any request, so nothing opens and no toast appears.
        if (TextUtils.isEmpty(url)) return;
        ApiClient.init().createLoginTicket("9", new RequestCallback<TicketBack>() {
            @Override
            public void onSuccess(@NonNull TicketBack ticket) {
                // The literal "${ticket}" placeholder in the URL is replaced by the fetched
                // ticket: "a=${ticket}" with ticket "xy" becomes "a=xy". Without a ticket nothing
                // opens.
                if (ticket != null && !TextUtils.isEmpty(ticket.ticket)) {
                    String ticketUrl = url.replace("${ticket}", ticket.ticket);
                    H5Activity.startWithUrl(context, ticketUrl);
                }
            }

            @Override
            public void onError(String code, String msg) {
                // A failed ticket request shows the server message as a toast; a success without a
                // ticket does nothing.
                ToastUtils.showToast(msg);
            }
        });
    }

    public void openReport(Lesson Lesson) {
        if (Lesson == null) return;
        ApiClient.init().getReportDetail(Lesson.lessonId, new RequestCallback<ReportDetail>() {
            @Override
            public void onSuccess(@NonNull ReportDetail c) {
                // The detail is not read. A successful detail request leads to openTicketUrl, so a
                // student's report takes two requests: the detail, then the ticket.
                openTicketUrl(Lesson.classreportUrl);
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils.showToast(msg);
            }
        });

    }

    ///////////////////////// view finder ///////////////////////////

    protected <T extends View> T findView(@IdRes int id) {
        // The result is cast to the caller's type, and rootView must already exist, so this works
        // only after createView has inflated it.
        return rootView.findViewById(id);
    }

}
