/*
 * Exercises the launcher's schedule tab through Robolectric, giving each test its own server.
 * start lets a test edit the seed JSON (add lessons, playback flags, files) before logging in. The
 * test then taps calendar days, filter options and row buttons, and checks the listed row names,
 * the started intents and the requests the server recorded. Helpers at the end build seed lessons,
 * find rows by their name text, send real touch events to the calendar, and call AppDriver.settle
 * after each action so the UI catches up. The h1200dp qualifier runs every test on a 1200dp-high
 * screen configuration.
 */
package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mimeren.main.H5Activity;
import com.mimeren.main.coursefile.CourseFileListActivity;
import com.mimeren.main.play.PlayActivity;
import com.mimeren.main.play.SignalReplayActivity;
import com.mimeren.widget.calenderview.CalendarDay;
import com.mimeren.widget.calenderview.CalendarUtils;
import com.mimeren.widget.calenderview.CalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import schoolserver.SchoolServer;

/** The schedule and course tab jobs, from the launcher, on a stand-in server of each test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ScheduleJobsTest {
    /**
     * Set by start; later assertions read this test's recorded requests and room entries from it.
     */
    private SchoolServer server;

    @After
    public void tearDown() {
        AppDriver.closeAll();
    }

    /**
     * edit runs on the seed before the server exists, so added lessons are present from the first
     * schedule request; seed -> { } keeps the default seed.
     */
    private Activity start(String account, String password, Consumer<JsonObject> edit) throws Exception {
        server = AppDriver.ownServer(edit);
        return AppDriver.startLoggedIn(server, account, password);
    }

    @Test
    public void scheduleMarksLessonDaysListsATappedDayTogglesAndRefreshes() throws Exception {
        Activity main = start("student01", "Study2024", seed -> { });
        View page = main.findViewById(R.id.page_my_course_root);
        CalendarView calendar = page.findViewById(R.id.calendarView);
        // With the default seed, the student's today lists one lesson.
        assertEquals(Collections.singletonList("2- 第2讲 函数图像"), rowNames(page));

        // in the shown week: tomorrow's lesson (Wednesday's when today is Saturday) and a free day
        CalendarDay today = CalendarUtils.today();
        // dayOfWeek gives the column, 0 to 6. The lesson is tomorrow, or 3 days back when today is
        // in column 6, because tomorrow would then fall outside the shown week. The free day
        // starts at the week's first column and skips offsets 0, 1, 2 and -3: for column 0 it goes
        // 0→1→2→3, and for column 3 it goes -3→-2.
        int weekday = CalendarUtils.dayOfWeek(today);
        int lessonOffset = weekday == 6 ? -3 : 1;
        int freeOffset = -weekday;
        while (Arrays.asList(0, 1, 2, -3).contains(freeOffset)) {
            freeOffset++;
        }
        tapDay(calendar, CalendarUtils.addDays(today, lessonOffset));
        assertNotNull(calendar.getSelectedCalendar().getScheme());
        // The expected row depends on which of the two lesson days was tapped.
        assertEquals(Collections.singletonList(lessonOffset == 1 ? "3- 第3讲 待定系数法" : "1- Unit 1 Reading"), rowNames(page));
        tapDay(calendar, CalendarUtils.addDays(today, freeOffset));
        assertNull(calendar.getSelectedCalendar().getScheme());
        assertEquals(View.VISIBLE, page.findViewById(R.id.linear_no_course).getVisibility());

        // tv_week switches between week and month view. After the first click it reads "周" and the
        // calendar is more than three times the week height; the second click must restore the
        // exact week height.
        TextView mode = main.findViewById(R.id.tv_week);
        int weekHeight = calendar.getHeight();
        mode.performClick();
        AppDriver.settle();
        assertEquals("周", mode.getText().toString());
        assertTrue(calendar.getHeight() > weekHeight * 3);
        mode.performClick();
        AppDriver.settle();
        assertEquals(weekHeight, calendar.getHeight());

        // Today's button shows because another day is selected; tapping it selects today again and
        // lists today's lesson.
        View todayButton = main.findViewById(R.id.tv_today);
        assertEquals(View.VISIBLE, todayButton.getVisibility());
        todayButton.performClick();
        AppDriver.settle();
        assertTrue(calendar.getSelectedCalendar().isToday());
        assertEquals(Collections.singletonList("2- 第2讲 函数图像"), rowNames(page));

        // Counts the requests ending in searchStudentLessonList before the refresh; the refresh
        // must add at least one.
        int asked = count(server.requests(), "searchStudentLessonList");
        pullToRefresh(page.findViewById(R.id.swipe_refresh_layout));
        assertTrue(count(server.requests(), "searchStudentLessonList") > asked);
    }

    @Test
    public void teacherFilterShowsOnlyMatchingLessonsAndResetClearsIt() throws Exception {
        // Adds a teacher lesson today from 23:50 to 23:59, so today lists two rows before any
        // filter.
        Activity main = start("teacher01", "Teach2024", seed -> addLesson(seed, 9203, 503, "第3讲 说明文", 3,
                "@0d 23:50", "@0d 23:59", 1));
        View page = main.findViewById(R.id.page_my_course_root);
        assertEquals(Arrays.asList("2- 第2讲 函数图像", "3- 第3讲 说明文"), rowNames(page));

        // today was seen unfiltered; the filter is set on another day, then today is tapped again
        CalendarView calendar = page.findViewById(R.id.calendarView);
        CalendarDay today = CalendarUtils.today();
        // Taps a neighbouring day in the same week: +1 when today is column 0, otherwise -1, so
        // the tap stays inside the shown week row.
        tapDay(calendar, CalendarUtils.addDays(today, CalendarUtils.dayOfWeek(today) == 0 ? 1 : -1));
        page.findViewById(R.id.filter_btn).performClick();
        AppDriver.settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        View subjects = filter.findViewById(R.id.class_sub_recycler);
        // Choosing the grade reveals the subject list; the subject is chosen only after that.
        tapOption(filter, R.id.class_grade_recycler, "七年级");
        assertEquals(View.VISIBLE, subjects.getVisibility());
        tapOption(filter, R.id.class_sub_recycler, "语文");
        filter.findViewById(R.id.sure).performClick();
        AppDriver.settle();
        // Tapping today again reloads its list under the new filter, leaving only the 语文 lesson.
        tapDay(calendar, today);
        assertEquals(Collections.singletonList("3- 第3讲 说明文"), rowNames(page));
        // The badge counts the chosen options, here grade and subject, giving "2".
        assertEquals("2", ((TextView) page.findViewById(R.id.filter_num)).getText().toString());

        page.findViewById(R.id.filter_btn).performClick();
        // The same dialog object is reused. Tapping the grade again deselects it and hides the
        // subjects, and the status 上课中 then leaves lesson 2.
        tapOption(filter, R.id.class_grade_recycler, "七年级");
        assertEquals(View.GONE, subjects.getVisibility());
        tapOption(filter, R.id.class_status_recycler, "上课中");
        filter.findViewById(R.id.sure).performClick();
        AppDriver.settle();
        assertEquals(Collections.singletonList("2- 第2讲 函数图像"), rowNames(page));

        page.findViewById(R.id.filter_btn).performClick();
        // reset clears every choice; after sure, both rows return and the badge is gone.
        filter.findViewById(R.id.reset).performClick();
        filter.findViewById(R.id.sure).performClick();
        AppDriver.settle();
        assertEquals(Arrays.asList("2- 第2讲 函数图像", "3- 第3讲 说明文"), rowNames(page));
        assertEquals(View.GONE, page.findViewById(R.id.filter_num).getVisibility());
    }

    @Test
    public void lessonRowsEnterTheRoomOpenFilesAndTheReplay() throws Exception {
        // Adds the finished lesson 9011 and a lesson 9014 from 23:50 today whose row must not show
        // a join button.
        Activity main = start("student01", "Study2024", seed -> {
            finishedLesson(seed);
            addLesson(seed, 9014, 501, "第5讲 拓展", 5, "@0d 23:50", "@0d 23:59", 1);
        });
        View page = main.findViewById(R.id.page_my_course_root);
        assertEquals(View.GONE, row(page, "5- 第5讲 拓展").findViewById(R.id.tv_join_class).getVisibility());
        row(page, "2- 第2讲 函数图像").findViewById(R.id.tv_join_class).performClick();
        AppDriver.settle();
        // The first recorded room entry carries the room id, the student's token "S" + room id,
        // and the user id.
        JsonObject entry = server.roomEntries().get(0);
        assertEquals("700102", entry.get("roomId").getAsString());
        assertEquals("S700102", entry.get("token").getAsString());
        assertEquals(10001, entry.get("userId").getAsLong());

        View done = row(page, "0- 第0讲 预习课");
        // The file icon starts CourseFileListActivity and the playback button starts PlayActivity,
        // each carrying 9011 in its extra.
        done.findViewById(R.id.file_icon).performClick();
        Intent files = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CourseFileListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(9011, files.getIntExtra("key_course_id", 0));
        done.findViewById(R.id.play_back).performClick();
        Intent replay = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(9011, replay.getIntExtra("key_lesson_id", 0));
    }

    @Test
    public void lessonReportOpensWithATicketFromTheServer() throws Exception {
        // The report URL is filled in only after a server round trip, hence the settle before
        // reading the started intent.
        Activity main = start("teacher01", "Teach2024", ScheduleJobsTest::finishedLesson);
        row(main.findViewById(R.id.page_my_course_root), "0- 第0讲 预习课").findViewById(R.id.study_icon).performClick();
        AppDriver.settle();
        Intent report = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), report.getComponent().getClassName());
        // The ticket placeholder must be replaced by "TK" followed by word characters.
        assertTrue(report.getStringExtra(H5Activity.KEY_URL).matches(".*lessonId=9011&ticket=TK\\w+"));
    }

    @Test
    public void replayOpensWhatTheLessonsKindSaysAndNeedsTheNetwork() throws Exception {
        Activity main = start("student01", "Study2024", seed -> {
            // replayType 2 starts SignalReplayActivity; replayType 3 starts no activity and adds
            // one child layer to the page instead.
            addLesson(seed, 9012, 501, "第0讲 信令回放", 0, "@0d 00:05", "@0d 00:35", 2).addProperty("_hasPlayback", true);
            addLesson(seed, 9013, 501, "第1讲 网页回放", 1, "@0d 00:10", "@0d 00:40", 3).addProperty("_hasPlayback", true);
        });
        ViewGroup page = main.findViewById(R.id.page_my_course_root);
        row(page, "0- 第0讲 信令回放").findViewById(R.id.play_back).performClick();
        Intent signal = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SignalReplayActivity.class.getName(), signal.getComponent().getClassName());
        assertEquals(9012, signal.getIntExtra("key_lesson_id", 0));

        int layers = page.getChildCount();
        row(page, "1- 第1讲 网页回放").findViewById(R.id.play_back).performClick();
        AppDriver.settle();
        assertEquals(layers + 1, page.getChildCount());

        // With no active network, the replay button starts nothing and shows the kk_no_network
        // toast.
        Shadows.shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(page, "0- 第0讲 信令回放").findViewById(R.id.play_back).performClick();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.kk_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLessonIsListedUnderTheDayItStarts() throws Exception {
        CalendarDay today = CalendarUtils.today();
        // The lesson starts today, or yesterday when today is column 6, so the start day and the
        // next day both lie in the shown week. For example, column 6 gives a start at 23:50
        // yesterday and an end at 00:20 today.
        int day = CalendarUtils.dayOfWeek(today) < 6 ? 0 : -1;
        Activity main = start("student01", "Study2024", seed -> addLesson(seed, 9015, 501, "第6讲 夜课", 6,
                "@" + day + "d 23:50", "@" + (day + 1) + "d 00:20", 1));
        View page = main.findViewById(R.id.page_my_course_root);
        CalendarView calendar = page.findViewById(R.id.calendarView);
        CalendarDay start = CalendarUtils.addDays(today, day);
        tapDay(calendar, start);
        // The row shows month-day, then start and end times across midnight, then subject and
        // teacher; the next day must not list it.
        String time = String.format("%02d-%02d 23:50-00:20", start.getMonth(), start.getDay());
        assertEquals(time + " · 数学 · 王芳", ((TextView) row(page, "6- 第6讲 夜课").findViewById(R.id.time_teacher))
                .getText().toString());
        tapDay(calendar, CalendarUtils.addDays(start, 1));
        assertFalse(rowNames(page).contains("6- 第6讲 夜课"));
    }

    // ---------------------------------------------------------------- seed rows and driving the screens

    /** Today's finished lesson 9011 of course 501, with a playback, a report and a file. */
    private static void finishedLesson(JsonObject seed) {
        // Lesson 9011 runs 00:05 to 00:35 today with replayType 1; the flags, the report URL with
        // its {base} and ${ticket} parts, and one file of the same course and lesson are added to
        // the seed.
        JsonObject done = addLesson(seed, 9011, 501, "第0讲 预习课", 0, "@0d 00:05", "@0d 00:35", 1);
        done.addProperty("_hasPlayback", true);
        done.addProperty("_hasReport", true);
        done.addProperty("classreportUrl", "{base}files/reports/report.html?lessonId=9011&ticket=${ticket}");
        JsonObject file = new JsonObject();
        file.addProperty("id", 7011);
        file.addProperty("fileName", "预习讲义.pdf");
        file.addProperty("courseId", 501);
        file.addProperty("lessonId", 9011);
        seed.getAsJsonArray("files").add(file);
    }

    /** Adds a lesson of the course (times as the seed writes them) and returns it. */
    private static JsonObject addLesson(JsonObject seed, int id, int courseId, String name, int order, String start,
                                        String end, int replayType) {
        // Times are passed as the seed writes them ("@Nd HH:mm"). The room id is id + 691100, so
        // 9011 gives "700111" and the student code "S700111".
        JsonObject lesson = new JsonObject();
        lesson.addProperty("lessonId", id);
        lesson.addProperty("courseId", courseId);
        lesson.addProperty("lessonName", name);
        lesson.addProperty("lessonOrderNum", order);
        lesson.addProperty("lessonStartTime", start);
        lesson.addProperty("lessonEndTime", end);
        lesson.addProperty("replayType", replayType);
        lesson.addProperty("roomId", String.valueOf(id + 691100));
        lesson.addProperty("studentRoomCode", "S" + (id + 691100));
        seed.getAsJsonArray("lessons").add(lesson);
        return lesson;
    }

    /** Taps the option named name in one of the filter dialog's lists. */
    private static void tapOption(Dialog dialog, int listId, String name) throws InterruptedException {
        // Matches the option's classname text among the list's laid-out children, clicks its
        // class_view and settles; an option not laid out counts as missing.
        RecyclerView list = dialog.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView option = list.getChildAt(i).findViewById(R.id.classname);
            if (name.contentEquals(option.getText())) {
                list.getChildAt(i).findViewById(R.id.class_view).performClick();
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    /** The row of the list under root whose R.id.name reads name. */
    private static View row(View root, String name) {
        // Only laid-out children are searched; children without R.id.name are skipped, and the
        // error lists the names that were shown.
        RecyclerView list = root.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rowNames(root));
    }

    /** Taps the day in the calendar's week row (the week view shows the selected day's week). */
    private static void tapDay(CalendarView calendar, CalendarDay day) throws InterruptedException {
        // x is the centre of the day's column out of 7: with width 700 and column 3, x = 3.5 × 100
        // = 350. y is fixed at (28 + 22) dp.
        float density = calendar.getResources().getDisplayMetrics().density;
        float x = (CalendarUtils.dayOfWeek(day) + 0.5f) * calendar.getWidth() / 7f;
        float y = (28 + 22) * density;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart are dispatched as one tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle();
    }

    /** What the list's pull gesture ends in: the layout's refresh listener is told. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads SwipeRefreshLayout's private mListener and calls onRefresh directly, which is what
        // a finished pull ends in, without the drag animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        AppDriver.settle();
    }

    /** The texts of the R.id.name views of the rows shown in the list under root. */
    private static List<String> rowNames(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // An invisible list yields no names, so a day showing the no-course view gives an empty
        // list.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Counts requests whose path ends with tail, whatever comes before it.
     */
    private static int count(List<String> requests, String tail) {
        int n = 0;
        for (String r : requests) {
            n += r.endsWith(tail) ? 1 : 0;
        }
        return n;
    }
}
