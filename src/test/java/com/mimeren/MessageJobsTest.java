/*
 * Exercises the message tab, the unread alerts and the unread badge against a SchoolServer that
 * each test builds from the default seed plus its own edits. start() hands the edit to
 * AppDriver.ownServer and logs in as student01. After each tap, AppDriver.settle() lets server
 * replies land before the checks run. Checks read both the screens and server.messages() and
 * roomEntries(), to show what the app sent. The row and texts helpers look only at laid-out
 * children, which the tall h1200dp screen makes more of.
 */
package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kk.room.openlive.room.LiveRoomActivity;
import com.mimeren.main.CourseDetailActivity;
import com.mimeren.main.H5Activity;
import com.mimeren.main.StudyReportActivity;
import com.mimeren.main.coursefile.CourseFileListActivity;
import com.mimeren.main.homework.mine.HomeworkDetailActivity;
import com.mimeren.widget.calenderview.CalendarUtils;
import com.mimeren.widget.calenderview.CalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import schoolserver.SchoolServer;

/** The message jobs, from the launcher, on a stand-in server of each test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MessageJobsTest {
    /**
     * Set by start(), so each test calls start() before it uses the server.
     */
    private SchoolServer server;

    @After
    public void tearDown() {
        AppDriver.closeAll();
    }

    /**
     * The edit changes the parsed seed before the server starts; an empty lambda keeps the default
     * seed.
     */
    private Activity start(Consumer<JsonObject> edit) throws Exception {
        server = AppDriver.ownServer(edit);
        return AppDriver.startLoggedIn(server, "student01", "Study2024");
    }

    @Test
    public void messagesListFromTheServerAreReadOnOpeningAndClearedAfterConfirming() throws Exception {
        Activity main = start(seed -> { });
        TextView badge = main.findViewById(R.id.msg_count);
        // Unread messages at login: 3 in the default seed.
        assertEquals("3", badge.getText().toString());

        main.findViewById(R.id.tab_message).performClick();
        AppDriver.settle();
        View page = Screens.shownPage(main);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("课程开始", "上课提醒", "资料更新", "作业提醒", "新课上线"), texts(list, R.id.msg_title));
        // Formats sendTime as yyyy-MM-dd HH:mm in the test JVM's default time zone, so this check
        // depends on the app formatting in that same zone.
        String sent = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
                server.messages("student01").get(1).get("sendTime").getAsLong()));
        assertEquals(sent, ((TextView) row(list, "课程开始").findViewById(R.id.msg_time)).getText().toString());
        // Opening the tab hides the badge and marks every message read on the server.
        assertEquals(View.GONE, badge.getVisibility());
        for (JsonObject m : server.messages("student01")) {
            assertTrue(m.get("_read").getAsBoolean());
        }

        row(list, "新课上线").performClick();
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(503L, detail.getLongExtra("course_id", 0));
        assertTrue(detail.getBooleanExtra("key_is_from_course_center", false));

        page.findViewById(R.id.message_clear).performClick();
        // button1 is the dialog's positive button; the clear happens only after it.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppDriver.settle();
        // Once cleared, the empty view shows, the list is hidden, the clear button is disabled and
        // every server message carries _deleted.
        assertEquals(View.VISIBLE, page.findViewById(R.id.linear_no_course).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(page.findViewById(R.id.message_clear).isEnabled());
        for (JsonObject m : server.messages("student01")) {
            assertTrue(m.get("_deleted").getAsBoolean());
        }
    }

    @Test
    public void unreadAlertsShowOneDialogAfterAnother() throws Exception {
        Activity main = start(seed -> {
            // A second alert for user 10001, added to the seed's alerts.
            JsonObject second = new JsonObject();
            second.addProperty("id", 2);
            second.addProperty("_userId", 10001);
            second.addProperty("title", "放假通知");
            second.addProperty("content", "周五下午不上课。");
            seed.getAsJsonArray("alerts").add(second);
        });
        // The alerts come after the login's own requests; a loaded machine answers later.
        for (int i = 0; i < 10 && alertShown() == null; i++) {
            AppDriver.settle();
        }
        // Alerts show one at a time: the added alert first, then the seeded one after the first is
        // confirmed.
        Dialog first = alertShown();
        assertTrue(first.isShowing());
        assertEquals("放假通知", title(first));
        first.findViewById(android.R.id.button1).performClick();
        AppDriver.settle();
        Dialog next = alertShown();
        // next != first makes sure a new dialog was shown, not the first one shown again.
        assertTrue(next != first && next.isShowing());
        assertEquals("调课通知", title(next));
        next.findViewById(android.R.id.button1).performClick();
        AppDriver.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTappedMessageOpensWhatItsTypeSays() throws Exception {
        Activity main = start(seed -> {
            // Type 1 opens the study report; type 18 carries the card id, user type and sign in
            // frontParam, and they reappear in the H5 URL.
            addMessage(seed, 11, 1, "学习报告", "{}");
            addMessage(seed, 12, 18, "答题卡", "{\"cardId\":\"Q77\",\"userType\":4,\"sign\":\"sg1\"}");
        });
        main.findViewById(R.id.tab_message).performClick();
        AppDriver.settle();
        RecyclerView list = Screens.shownPage(main).findViewById(R.id.recycler_view);

        assertEquals(StudyReportActivity.class.getName(), opened(main, row(list, "学习报告")).getComponent().getClassName());
        Intent card = opened(main, row(list, "答题卡"));
        assertEquals(H5Activity.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getStringExtra(H5Activity.KEY_URL).contains("/m/answer/Q77?userId=10001&userType=4&sign=sg1&"));
        Intent homework = opened(main, row(list, "作业提醒"));
        assertEquals(HomeworkDetailActivity.class.getName(), homework.getComponent().getClassName());
        assertEquals(8001, homework.getIntExtra("assignmentId", 0));
        Intent files = opened(main, row(list, "资料更新"));
        assertEquals(CourseFileListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(9001, files.getIntExtra("key_course_id", 0));
        // Builds the file list from the intent the tap produced, to check that the course id it
        // passes loads files.
        Activity fileList = Robolectric.buildActivity(CourseFileListActivity.class, files).setup().get();
        AppDriver.settle();
        assertTrue(Screens.rows(fileList.findViewById(R.id.recycler_view)) > 0);
        assertEquals(CourseDetailActivity.class.getName(), opened(main, row(list, "新课上线")).getComponent().getClassName());

        // The class-start message asks the server for room entry first; the entry records token
        // S700102 and room 700102 before the live room starts.
        row(list, "课程开始").performClick();
        AppDriver.settle();
        assertEquals("S700102", server.roomEntries().get(0).get("token").getAsString());
        assertEquals("700102", server.roomEntries().get(0).get("roomId").getAsString());
        assertEquals(LiveRoomActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The class reminder switches to the my-course tab with the calendar on the day before
        // today, and starts no activity.
        row(list, "上课提醒").performClick();
        AppDriver.settle();
        assertTrue(main.findViewById(R.id.tab_my_course).isSelected());
        CalendarView calendar = main.findViewById(R.id.calendarView);
        assertEquals(CalendarUtils.addDays(CalendarUtils.today(), -1), calendar.getSelectedCalendar());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void manyUnreadShow99PlusAndTheListLoadsTwentyMoreAtItsEnd() throws Exception {
        Activity main = start(seed -> {
            // 100 extra unread messages on top of the seed's 3 make 103, shown as 99+.
            for (int i = 0; i < 100; i++) {
                addMessage(seed, 100 + i, 5, "作业批改 " + i, "{\"assignmentId\":8001}");
            }
        });
        assertEquals("99+", ((TextView) main.findViewById(R.id.msg_count)).getText().toString());
        main.findViewById(R.id.tab_message).performClick();
        AppDriver.settle();
        RecyclerView list = Screens.shownPage(main).findViewById(R.id.recycler_view);
        // Each load adds 20 items: 21 at first, then 41 after scrolling to position 20.
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        AppDriver.settle();
        assertEquals(41, list.getAdapter().getItemCount());
        list.scrollToPosition(39);
        AppDriver.settle();
        // Titles come only from laid-out rows, so the last one is the row at the visible end after
        // scrolling to 39.
        List<String> titles = texts(list, R.id.msg_title);
        assertEquals("作业批改 38", titles.get(titles.size() - 1));
    }

    // ---------------------------------------------------------------- seed rows and driving the screens

    /** Adds an unread message for student01, sent id + 60 minutes ago. */
    private static void addMessage(JsonObject seed, int id, int type, String text, String frontParam) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("_userId", 10001);
        m.addProperty("msgType", type);
        m.addProperty("msgText", text);
        m.addProperty("content", text);
        // The server's relative time form, now minus id + 60 minutes, e.g. id 11 gives @now-71m,
        // so a higher id is older.
        m.addProperty("sendTime", "@now-" + (id + 60) + "m");
        m.addProperty("first", false);
        m.addProperty("frontParam", frontParam);
        m.addProperty("_read", false);
        JsonArray messages = seed.getAsJsonArray("messages");
        messages.add(m);
    }

    /** The alert on screen; the questionnaire's dialog may open before or after it. */
    private static Dialog alertShown() {
        Dialog shown = null;
        // Keeps the last AlertDialog still showing, whatever the order of the questionnaire's
        // dialog; returns null when there is none, which the waiting loop relies on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                shown = dialog;
            }
        }
        return shown;
    }

    private static String title(Dialog dialog) {
        // The title view is found by the platform id name alertTitle, looked up at run time.
        return ((TextView) dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier("alertTitle", "id", "android"))).getText().toString();
    }

    /** Taps the row and returns the screen it starts. */
    private static Intent opened(Activity main, View row) {
        row.performClick();
        // Consumes the started intent, so each call returns only what its own tap started, or null
        // if it started nothing.
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.msg_title);
            // contentEquals compares the characters of any CharSequence, so a spanned title still
            // matches.
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // The failure lists the titles that are on screen.
        throw new AssertionError("no message " + title + " in " + texts(list, R.id.msg_title));
    }
}
