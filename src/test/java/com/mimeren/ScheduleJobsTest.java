package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mimeren.widget.calenderview.CalendarDay;
import com.mimeren.widget.calenderview.CalendarUtils;
import com.mimeren.widget.calenderview.CalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import schoolserver.SchoolServer;

/** The schedule and course tab jobs, from the launcher, on a stand-in server of each test's own. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    private SchoolServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private Activity start(String account, String password, Consumer<JsonObject> edit) throws Exception {
        server = AppDriver.ownServer(edit);
        AppDriver.freshInstall(server);
        Activity main = AppDriver.logIn(AppDriver.openLogin(), account, password);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    @Test
    public void scheduleMarksLessonDaysListsATappedDayTogglesAndRefreshes() throws Exception {
        Activity main = start("student01", "Study2024", seed -> { });
        View page = main.findViewById(R.id.page_my_course_root);
        CalendarView calendar = page.findViewById(R.id.calendarView);
        assertEquals(Collections.singletonList("2- 第2讲 函数图像"), rowNames(page));

        // in the shown week: tomorrow's lesson (Wednesday's when today is Saturday) and a free day
        CalendarDay today = CalendarUtils.today();
        int weekday = CalendarUtils.dayOfWeek(today);
        int lessonOffset = weekday == 6 ? -3 : 1;
        int freeOffset = -weekday;
        while (Arrays.asList(0, 1, 2, -3).contains(freeOffset)) {
            freeOffset++;
        }
        tapDay(calendar, CalendarUtils.addDays(today, lessonOffset));
        assertNotNull(calendar.getSelectedCalendar().getScheme());
        assertEquals(Collections.singletonList(lessonOffset == 1 ? "3- 第3讲 待定系数法" : "1- Unit 1 Reading"), rowNames(page));
        tapDay(calendar, CalendarUtils.addDays(today, freeOffset));
        assertNull(calendar.getSelectedCalendar().getScheme());
        assertEquals(View.VISIBLE, page.findViewById(R.id.linear_no_course).getVisibility());

        TextView mode = main.findViewById(R.id.tv_week);
        int weekHeight = calendar.getHeight();
        mode.performClick();
        AppDriver.settle();
        assertEquals("周", mode.getText().toString());
        assertTrue(calendar.getHeight() > weekHeight * 3);
        mode.performClick();
        AppDriver.settle();
        assertEquals(weekHeight, calendar.getHeight());

        View todayButton = main.findViewById(R.id.tv_today);
        assertEquals(View.VISIBLE, todayButton.getVisibility());
        todayButton.performClick();
        AppDriver.settle();
        assertTrue(calendar.getSelectedCalendar().isToday());
        assertEquals(Collections.singletonList("2- 第2讲 函数图像"), rowNames(page));

        int asked = count(server.requests(), "searchStudentLessonList");
        pullToRefresh(page.findViewById(R.id.swipe_refresh_layout));
        assertTrue(count(server.requests(), "searchStudentLessonList") > asked);
    }

    // ---------------------------------------------------------------- driving the screens

    /** Taps the day in the calendar's week row (the week view shows the selected day's week). */
    private static void tapDay(CalendarView calendar, CalendarDay day) throws InterruptedException {
        float density = calendar.getResources().getDisplayMetrics().density;
        float x = (CalendarUtils.dayOfWeek(day) + 0.5f) * calendar.getWidth() / 7f;
        float y = (28 + 22) * density;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle();
    }

    /** What the list's pull gesture ends in: the layout's refresh listener is told. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        AppDriver.settle();
    }

    /** The texts of the R.id.name views of the rows shown in the list under root. */
    private static List<String> rowNames(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static int count(List<String> requests, String tail) {
        int n = 0;
        for (String r : requests) {
            n += r.endsWith(tail) ? 1 : 0;
        }
        return n;
    }
}
