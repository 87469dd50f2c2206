/*
 * Robolectric tests drive the logged-in launcher through its course lists: my courses, the course
 * centre, and the single course tab a Bsaas account gets. Each test builds its own school server
 * from the seed JSON, logs in, clicks tabs, waits for pending work with AppDriver.settle, and
 * checks adapter counts, row texts and the Intent that a row click starts. Screens.shownPage
 * supplies the page that is currently visible. The h1200dp qualifier gives a tall screen, so more
 * rows are laid out at once, and courseNames reads only laid-out rows.
 */
package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mimeren.main.CourseDetailActivity;
import com.mimeren.widget.SlidingTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import schoolserver.SchoolServer;

/** The course list jobs (my courses, course centre, Bsaas course tab), from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CourseTabJobsTest {
    /**
     * Holds the server from the latest start call; each test replaces it.
     */
    private SchoolServer server;

    @After
    public void tearDown() {
        // Runs after every test so that what AppDriver opened does not carry into the next test.
        AppDriver.closeAll();
    }

    /**
     * The edit callback changes the seed JSON before the server is built; an empty lambda keeps
     * the seed unchanged.
     */
    private Activity start(String account, String password, Consumer<JsonObject> edit) throws Exception {
        server = AppDriver.ownServer(edit);
        return AppDriver.startLoggedIn(server, account, password);
    }

    @Test
    public void myCoursesComeInPagesOfTwentyAndARowOpensTheCourse() throws Exception {
        Activity main = start("student01", "Study2024", seed -> {
            JsonArray courses = seed.getAsJsonArray("courses");
            // Adds 23 courses with ids 701 to 723, each linked to student id 10001, after the
            // seed's own courses.
            for (int i = 1; i <= 23; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("id", 700 + i);
                c.addProperty("courseName", "自习课 " + i);
                c.addProperty("courseType", 1);
                c.addProperty("_schoolId", 1);
                JsonArray students = new JsonArray();
                students.add(10001);
                c.add("_studentIds", students);
                courses.add(c);
            }
        });
        ViewPager pages = main.findViewById(R.id.view_page);
        ((SlidingTabLayout) main.findViewById(R.id.tab_layout)).getTitleView(1).performClick();
        AppDriver.settle();
        // The my-courses list sits on pager child 1, matching tab index 1.
        RecyclerView list = pages.getChildAt(1).findViewById(R.id.recycler_view);
        // The first load shows 21 items; scrolling to position 20 loads the next page and brings
        // the count to 25.
        assertEquals(21, list.getAdapter().getItemCount());
        // The expected next lesson is two days from today, with month and day zero-padded from
        // this same Calendar.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(String.format("下节课：Unit 2 Reading(%1$tm-%1$td 10:00-10:40)", next),
                ((TextView) list.getChildAt(1).findViewById(R.id.course_desc)).getText().toString());
        list.scrollToPosition(20);
        AppDriver.settle();
        assertEquals(25, list.getAdapter().getItemCount());
        list.scrollToPosition(24);
        AppDriver.settle();
        // The last laid-out row is the final added course, so the added courses come after the
        // seed's own.
        assertEquals("自习课 23", courseNames(list).get(courseNames(list).size() - 1));

        list.scrollToPosition(0);
        AppDriver.settle();
        list.getChildAt(0).performClick();
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A default of 0 makes a missing course_id extra fail the check.
        assertEquals(501L, detail.getLongExtra("course_id", 0));
        // A default of true makes a missing flag fail, so the extra must be present and false.
        assertFalse(detail.getBooleanExtra("key_is_from_course_center", true));
    }

    @Test
    public void courseCentreTabsFollowTheSchoolAndTheGradeFilterReloadsTheMarket() throws Exception {
        // The excellent tab of this test lists the seed's own rows (the course-pay seed adds more there).
        Activity main = start("student01", "Study2024", seed -> {
            // Clears the excellent mark on every course-pay seed course.
            for (JsonElement c : seed.getAsJsonObject("coursePay").getAsJsonArray("courses")) {
                c.getAsJsonObject().addProperty("_excellent", false);
            }
        });
        main.findViewById(R.id.tab_choose_center).performClick();
        AppDriver.settle();
        View page = Screens.shownPage(main);
        SlidingTabLayout tabs = page.findViewById(R.id.my_tab_layout);
        assertEquals("精品课", tabs.getTitleView(1).getText().toString());
        ViewPager pager = page.findViewById(R.id.view_page);
        RecyclerView market = pager.getChildAt(0).findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("八年级数学同步提高班", "八年级英语阅读"), courseNames(market));

        page.findViewById(R.id.grade_filter_btn).performClick();
        AppDriver.settle();
        Dialog grades = ShadowDialog.getLatestDialog();
        // Accepts the preselected grade; the label becomes 七年级 and the market reloads with only
        // that grade's course.
        grades.findViewById(R.id.ok).performClick();
        AppDriver.settle();
        assertEquals("七年级", ((TextView) page.findViewById(R.id.grade_filter_text)).getText().toString());
        assertEquals(Arrays.asList("七年级语文写作"), courseNames(market));

        tabs.getTitleView(1).performClick();
        AppDriver.settle();
        // The grade filter applies only to the market tab and is hidden on the excellent tab.
        assertEquals(View.GONE, page.findViewById(R.id.grade_filter_btn).getVisibility());
        RecyclerView excellent = pager.getChildAt(1).findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("八年级数学同步提高班", "七年级语文写作"), courseNames(excellent));
        excellent.getChildAt(0).performClick();
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(501L, detail.getLongExtra("course_id", 0));
    }

    @Test
    public void aSchoolWithoutExcellentCoursesGetsOneMarketTab() throws Exception {
        Activity main = start("student01", "Study2024", seed ->
                seed.getAsJsonArray("schools").get(0).getAsJsonObject().addProperty("showExcellentCourseTab", false));
        main.findViewById(R.id.tab_choose_center).performClick();
        AppDriver.settle();
        ViewPager pager = Screens.shownPage(main).findViewById(R.id.view_page);
        assertEquals(1, pager.getAdapter().getCount());
        SlidingTabLayout tabs = Screens.shownPage(main).findViewById(R.id.my_tab_layout);
        assertEquals("选课中心", tabs.getTitleView(0).getText().toString());
    }

    @Test
    public void bsaasCourseTabListsMyCourses() throws Exception {
        // A different account with the seed unchanged; the same tab button opens a single page of
        // that account's courses.
        Activity main = start("bsaas01", "Bsaas2024", seed -> { });
        main.findViewById(R.id.tab_choose_center).performClick();
        AppDriver.settle();
        ViewPager pager = Screens.shownPage(main).findViewById(R.id.view_page);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("周末数学思维班"), courseNames(pager.getChildAt(0).findViewById(R.id.recycler_view)));
    }

    /** Course names of the rows shown, without the blank room kept for the type badge. */
    private static List<String> courseNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.course_name);
            if (name != null) {
                // Strips the leading dots that row titles carry as room for the type badge.
                names.add(name.getText().toString().replaceFirst("^\\.+", ""));
            }
        }
        return names;
    }
}
