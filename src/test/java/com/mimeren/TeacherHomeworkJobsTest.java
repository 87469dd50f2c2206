/*
 * Drives the teacher's homework screens end to end under Robolectric with native graphics, then
 * checks both the widgets and the records kept by the school server object. Each test gets a new
 * server and a new install in setUp, logs in, and opens the homework tab through openHomeworkTab.
 * From there it taps rows found by title on the tab pager's pages, confirms dialogs, and calls
 * Screens.quiet(server) before reading server state. The correction tests share
 * openDoodleOnLiMingsAnswer, which also fills the teacherMain and teacherPager fields; only a test
 * that called it may read those fields.
 */
package com.mimeren;

import static com.mimeren.Screens.confirm;
import static com.mimeren.Screens.list;
import static com.mimeren.Screens.page;
import static com.mimeren.Screens.row;
import static com.mimeren.Screens.rows;
import static com.mimeren.Screens.text;
import static com.mimeren.Screens.holds;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonObject;
import com.kk.common.AppConfig;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.mimeren.main.homework.teacher.CorrectWorkActivity;
import com.mimeren.main.homework.teacher.CorrectWorkScoreActivity;
import com.mimeren.main.homework.teacher.TeacherHomeworkDetailActivity;
import com.mimeren.main.homework.teacher.doodle.DoodleActivity;
import com.mimeren.main.homework.teacher.doodle.DoodleColorAdapter;
import com.mimeren.main.homework.teacher.doodle.DoodleEditActivity;
import com.mimeren.widget.SlidingTabLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleView;

import schoolserver.SchoolServer;

/**
 * The teacher's homework jobs: the assignment tabs and their actions, the detail, the
 * mark type, the correction lists and correcting an answer with the doodle, each on a fresh
 * school-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeacherHomeworkJobsTest {
    /**
     * Replaced in setUp for every test; assertions read its homework, answers, request log and
     * uploaded bytes to see what the app sent.
     */
    private SchoolServer server;
    /** The teacher's main screen and homework tab pager, set by openDoodleOnLiMingsAnswer. */
    private Activity teacherMain;
    /**
     * Null until openDoodleOnLiMingsAnswer runs; the marking test uses it after the score screen
     * closes to reload the homework tab it came from.
     */
    private ViewPager teacherPager;

    @After
    public void closeScreens() {
        // Runs after every test, even a failed one, so no activity carries over into the next
        // test's fresh install.
        AppDriver.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        // The server is replaced before the app data, so the new install only ever talks to this
        // test's server.
        server = AppDriver.freshServer();
        AppDriver.freshInstall();
    }

    @Test
    public void statusTabsFromTheServerAndCancelUrgeAllowLateDelete() throws Exception {
        Activity main = AppDriver.startLoggedIn("teacher01", "Teach2024");
        View tab = openHomeworkTab(main);
        SlidingTabLayout tabs = tab.findViewById(R.id.tab_layout);
        ViewPager pager = tab.findViewById(R.id.view_page);
        assertEquals(main.getString(R.string.kk_t_homework_status_unstart) + "(1)", text(tabs.getTitleView(1)));
        assertEquals(main.getString(R.string.kk_t_homework_status_doing) + "(5)", text(tabs.getTitleView(2)));
        // Expected row counts for the tab pages 0 to 3. Pages 1 and 2 match the (1) and (5) counts
        // in the tab titles checked just above.
        int[] rows = {8, 1, 5, 1};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], rows(list(page(pager, i))));
        }

        // Cancelling the single not-started assignment must set _cancelled on the server and leave
        // page 1 with no rows.
        row(list(page(pager, 1)), "第3讲课前预习").findViewById(R.id.work_cancel).performClick();
        confirm();
        Screens.quiet(server);
        assertTrue(assignment(8005).get("_cancelled").getAsBoolean());
        assertEquals(0, rows(list(page(pager, 1))));

        // Formatted in the JVM's default zone, the same one the app uses when it renders the time
        // in this process, so the strings compare equal.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(assignment(8002).get("startTime").getAsLong()));
        String time = text(row(list(page(pager, 2)), "函数图像作业").findViewById(R.id.answer_time));
        // Only the start is computed. The end is checked just by its trailing " 22:00", with the
        // time passed as the failure message.
        assertTrue(time, time.startsWith("作答时间：" + start + " 至 ") && time.endsWith(" 22:00"));
        View urge = row(list(page(pager, 2)), "函数图像作业").findViewById(R.id.work_cuijiao);
        urge.performClick();
        confirm();
        Screens.quiet(server);
        // Compared as JSON text, so both the students reminded and their order must match exactly.
        assertEquals("[10002,10022]", assignment(8002).get("_reminded").toString());
        assertEquals(main.getString(R.string.kk_t_homework_work_cuijiao_suc), ShadowToast.getTextOfLatestToast());
        // After a successful reminder the button stays disabled, so the same row cannot send a
        // second one.
        assertFalse(urge.isEnabled());

        View late = row(list(page(pager, 2)), "第一单元复习").findViewById(R.id.work_delay_commit);
        // The allow-late button must be shown on this doing row before it is tapped, otherwise the
        // click would test nothing.
        assertEquals(View.VISIBLE, late.getVisibility());
        late.performClick();
        confirm();
        Screens.quiet(server);
        assertTrue(assignment(8004).get("allowDelay").getAsBoolean());
        assertFalse(late.isEnabled());

        row(list(page(pager, 3)), "课堂练习：函数的概念").findViewById(R.id.work_del).performClick();
        confirm();
        Screens.quiet(server);
        assertTrue(assignment(8003).get("_deleted").getAsBoolean());
        // row returns null when no row has the title, so this proves the deleted assignment left
        // the list.
        assertNull(row(list(page(pager, 3)), "课堂练习：函数的概念"));
    }

    @Test
    public void detailShowsStatusFilesCountsProgressAndGradePie() throws Exception {
        Activity main = AppDriver.startLoggedIn("teacher01", "Teach2024");
        ViewPager pager = openHomeworkTab(main).findViewById(R.id.view_page);
        // Tapping the row's content, not an action button, opens the detail screen.
        row(list(page(pager, 3)), "课堂练习：函数的概念").findViewById(R.id.content).performClick();
        Activity detail = AppDriver.topActivity(main);
        Screens.quiet(server);
        assertEquals(TeacherHomeworkDetailActivity.class, detail.getClass());
        assertEquals(R.drawable.kk_homework_detail_status_done, drawable(detail, R.id.status_1_icon));
        assertEquals(R.drawable.kk_homework_detail_status_done, drawable(detail, R.id.status_2_icon));
        // The first two stages show as done and the third as in progress; drawable compares the
        // resource ids the icons were built from.
        assertEquals(R.drawable.kk_homework_detail_status_doing, drawable(detail, R.id.status_3_icon));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.workanswer_recycler)).getAdapter().getItemCount());
        assertEquals("3", text(detail.findViewById(R.id.data_need_commit)));
        assertEquals("2", text(detail.findViewById(R.id.data_commited)));
        assertEquals("1", text(detail.findViewById(R.id.data_uncommit)));
        assertEquals("0", text(detail.findViewById(R.id.data_toread)));
        assertEquals("2", text(detail.findViewById(R.id.data_readed)));
        // 100 equals the 2 read of 2 committed answers, not 2 of the 3 students who needed to
        // commit (which would be 66).
        assertEquals(100, ((ProgressBar) detail.findViewById(R.id.commit_progress)).getProgress());
        PieChart pie = detail.findViewById(R.id.pie_chart);
        assertEquals(View.VISIBLE, pie.getVisibility());
        List<String> labels = new ArrayList<>();
        // Each pie slice becomes "label=count", with the value cut to an int, so the list string
        // below also fixes the slice order.
        for (PieEntry entry : pie.getData().getDataSet().getValues()) {
            labels.add(entry.getLabel() + "=" + (int) entry.getValue());
        }
        // Two grade bands of one answer each, which accounts for both read answers.
        assertEquals("[良好[75%,90%)=1, 优秀[90%,100%]=1]", labels.toString());
    }

    @Test
    public void anAssignmentWithoutMarkTypeAsksForItFirst() throws Exception {
        Activity main = AppDriver.startLoggedIn("teacher01", "Teach2024");
        ViewPager pager = openHomeworkTab(main).findViewById(R.id.view_page);
        View read = row(list(page(pager, 2)), "一次函数练习").findViewById(R.id.work_read);
        read.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On this assignment, which has no mark type yet, the read button opens the mark-type
        // dialog instead of the correction lists.
        dialog.findViewById(R.id.score_view).performClick();
        ((EditText) dialog.findViewById(R.id.score_edit)).setText("12.5");
        dialog.findViewById(R.id.sure).performClick();
        Screens.quiet(server);
        assertFalse(dialog.isShowing());
        // Choosing a score total stores mark type 1 and the total 12.5, and the same total goes to
        // the correction screen as an extra.
        assertEquals(1, assignment(8001).get("markType").getAsInt());
        assertEquals(12.5, assignment(8001).get("scoreSum").getAsDouble(), 0);
        // getNextStartedActivity removes the intent from Robolectric's queue, so the check after
        // the second tap sees only that tap's intent.
        Intent correct = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CorrectWorkActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals(12.5, correct.getDoubleExtra(CorrectWorkActivity.EXTRA_SCORE_SUM, 0), 0);

        // Set once, the next tap goes straight to the correction lists.
        read.performClick();
        // No dialog this time: the stored mark type makes the button open CorrectWorkActivity at
        // once.
        assertEquals(CorrectWorkActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void markTypeSureStaysDisabledUntilLevelOrAValidTotal() throws Exception {
        Activity main = AppDriver.startLoggedIn("teacher01", "Teach2024");
        ViewPager pager = openHomeworkTab(main).findViewById(R.id.view_page);
        row(list(page(pager, 2)), "一次函数练习").findViewById(R.id.work_read).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View sure = dialog.findViewById(R.id.sure);
        EditText total = dialog.findViewById(R.id.score_edit);
        // Follows the enabled state through the choices: true on open, false after lv_view, still
        // false once score_view is picked with an empty total.
        assertTrue(sure.isEnabled());
        dialog.findViewById(R.id.lv_view).performClick();
        assertFalse(sure.isEnabled());
        dialog.findViewById(R.id.score_view).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.score_edit_view).getVisibility());
        assertFalse(sure.isEnabled());
        // The total box keeps its value between 1 and 9999 with one decimal place: 0 becomes 1,
        // 12345 becomes 9999, and 12.34 becomes 12.3.
        total.setText("0");
        assertEquals("1", total.getText().toString());
        total.setText("12345");
        assertEquals("9999", total.getText().toString());
        total.setText("12.34");
        assertEquals("12.3", total.getText().toString());
        assertTrue(sure.isEnabled());
        total.setText("");
        assertFalse(sure.isEnabled());
        // The request log holds entries as "METHOD path". Since sure was never tapped, no
        // mark-type update may have reached the server.
        assertFalse(server.requests().contains("POST k12/front/teacher/assignment/updateMarkType"));
    }

    @Test
    public void correctionListsHaveThreeTabsAClassFilterAndCopyTheMissingNames() throws Exception {
        Activity main = AppDriver.startLoggedIn("teacher01", "Teach2024");
        ViewPager pager = openHomeworkTab(main).findViewById(R.id.view_page);
        // The to-read count on the row opens the correction lists at the to-read tab.
        row(list(page(pager, 2)), "函数图像作业").findViewById(R.id.answer_status1_view).performClick();
        Activity correct = AppDriver.topActivity(main);
        Screens.quiet(server);
        assertEquals(CorrectWorkActivity.class, correct.getClass());
        CommonNavigator tabs = (CommonNavigator) ((MagicIndicator) correct.findViewById(R.id.magic_indicator)).getNavigator();
        // The to-read and uncommitted titles carry counts in brackets; the read title has none.
        assertEquals(correct.getString(R.string.kk_t_homework_status_to_read) + "(3)", text((View) tabs.getPagerTitleView(0)));
        assertEquals(correct.getString(R.string.kk_t_homework_status_readed), text((View) tabs.getPagerTitleView(1)));
        assertEquals(correct.getString(R.string.kk_t_homework_status_uncommit) + "(2)", text((View) tabs.getPagerTitleView(2)));
        ViewPager lists = correct.findViewById(R.id.view_page);
        View toRead = page(lists, 0);
        assertEquals(3, rows(list(toRead)));

        toRead.findViewById(R.id.filter_btn).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        Screens.quiet(server);
        // clickClass needs the dialog's class lists to be laid out, so it runs only after
        // Screens.quiet(server).
        clickClass(filter, "八年级(3)班");
        filter.findViewById(R.id.sure).performClick();
        Screens.quiet(server);
        assertEquals(1, rows(list(toRead)));
        // Row names are the grade, the class name (which itself begins with the grade) and the
        // student name, exactly as the data holds them.
        assertNotNull(row(list(toRead), "八年级八年级(3)班 刘洋"));
        assertEquals("1", text(toRead.findViewById(R.id.filter_num)));
        // One class filter narrows both tabs: to-read drops from 3 to 1 and uncommitted from 2 to
        // 1.
        assertEquals(1, rows(list(page(lists, 2))));

        // The same filter dialog object is used again, so the test expects the filter button to
        // show that instance, not build a new one.
        toRead.findViewById(R.id.filter_btn).performClick();
        filter.findViewById(R.id.reset).performClick();
        filter.findViewById(R.id.sure).performClick();
        Screens.quiet(server);
        assertEquals(3, rows(list(toRead)));
        // Resetting and confirming brings back all 3 rows and hides the filter count badge.
        assertEquals(View.GONE, toRead.findViewById(R.id.filter_num).getVisibility());

        View missing = page(lists, 2);
        // Copy puts the copy-content string first, then one line per uncommitted student, each
        // ending in a newline.
        missing.findViewById(R.id.filter_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) correct.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(correct.getString(R.string.kk_t_homework_correct_copy_content)
                        + "八年级八年级(2)班 陈晓\n八年级八年级(3)班 周敏\n",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(correct.getString(R.string.kk_t_homework_correct_copy_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void correctingAnAnswerDoodlesScoresUploadsAndTheStudentSeesIt() throws Exception {
        Activity doodle = openDoodleOnLiMingsAnswer();
        // The answer has two images, so the title counts pages as 1/2.
        assertEquals("1/2", text(doodle.findViewById(R.id.doodle_title)));
        DoodleView page1 = doodleView(doodle, 0);
        doodle.findViewById(R.id.tool_pen).performClick();
        // Lets the pen's colour selector lay out its children before one of them is tapped.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView colors = doodle.findViewById(R.id.color_sclector);
        // The colour at index 2 is picked. It is later shown to be Color.RED, which the red-pixel
        // check depends on.
        colors.getChildAt(2).findViewById(R.id.color).performClick();
        stroke(page1, 40, 40, 160, 120);
        stroke(page1, 40, 140, 200, 140);
        // Each finished stroke adds one item. Recall removes the last one, and the text tool then
        // adds one back.
        assertEquals(2, page1.getAllItem().size());
        assertTrue(doodle.findViewById(R.id.recall).isEnabled());
        doodle.findViewById(R.id.recall).performClick();
        assertEquals(1, page1.getAllItem().size());
        doodle.findViewById(R.id.tool_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit)).setText("注意单位");
        input.findViewById(R.id.save).performClick();
        assertEquals(2, page1.getAllItem().size());
        assertEquals(((DoodleColorAdapter) colors.getAdapter()).getSelectedColor(), ((DoodleColor) page1.getColor()).getColor());

        // The first next keeps the drawing and moves to page 2. The second, on the last page,
        // opens the score screen.
        doodle.findViewById(R.id.next).performClick();
        Screens.quiet(server);
        assertEquals("2/2", text(doodle.findViewById(R.id.doodle_title)));
        doodle.findViewById(R.id.next).performClick();
        Activity score = AppDriver.topActivity(doodle);
        assertEquals(CorrectWorkScoreActivity.class, score.getClass());
        CorrectWorkCommitBean data = score.getIntent().getParcelableExtra(CorrectWorkScoreActivity.EXTRA_DATA);
        File annotated = new File(data.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO().getCorrectedPath());
        // Only page 1 has marks, so only its answer image gets a saved corrected file under
        // AppConfig.correctDir. Page 2's path stays null.
        assertTrue(annotated.length() > 0);
        assertTrue(annotated.getPath().startsWith(AppConfig.correctDir));
        assertNull(data.getAnswerResourceVOS().get(1).getStudentAnswerResourceVO().getCorrectedPath());
        // The pen and text are drawn in red on the (red-free) answer photo.
        assertEquals(Color.RED, ((DoodleColorAdapter) colors.getAdapter()).getSelectedColor());
        // The served photo has no red pixels, so the more than 100 red pixels in the saved file
        // can only come from the pen and text.
        assertEquals(0, reddish(BitmapFactory.decodeFile(Screens.served("homework/liming-8002-1.png").toString())));
        assertTrue(reddish(BitmapFactory.decodeFile(annotated.getPath())) > 100);

        // Gives the score screen time to load its images before the fields are filled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ((EditText) score.findViewById(R.id.score_edit)).setText("95");
        // The xueba check becomes markerResultTag 1 on the server. The first quick comment is
        // remembered so it can be matched in both the server and the student views.
        score.findViewById(R.id.xueba_check_view).performClick();
        score.findViewById(R.id.quick_comment).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog comments = ShadowDialog.getLatestDialog();
        RecyclerView quick = comments.findViewById(R.id.recycler_view);
        String comment = text(quick.getChildAt(0).findViewById(R.id.text));
        quick.getChildAt(0).findViewById(R.id.text).performClick();
        score.findViewById(R.id.right_text).performClick();
        confirm();
        Screens.quiet(server);
        assertTrue(score.isFinishing());
        // Status 2, score 95, the tag and the comment must all have reached the server's record of
        // this answer.
        JsonObject answer = answerOf(8002, 10001);
        assertEquals(2, answer.get("status").getAsInt());
        assertEquals(95, answer.get("score").getAsDouble(), 0);
        assertEquals(1, answer.get("markerResultTag").getAsInt());
        assertEquals(comment, answer.get("comment").getAsString());
        JsonObject file = answer.getAsJsonArray("files").get(0).getAsJsonObject();
        String url = file.getAsJsonObject("_corrected").get("url").getAsString();
        // The server address plus "oss/" is cut from the corrected URL to get the upload key, and
        // the stored bytes must equal the local annotated file.
        assertArrayEquals(Files.readAllBytes(annotated.toPath()), server.upload(url.substring((server.url() + "oss/").length())));
        assertFalse(answer.getAsJsonArray("files").get(1).getAsJsonObject().has("_corrected"));

        // Back on the homework tab, the assignment's counts are the server's new ones.
        Instrumentation system = new Instrumentation();
        // A pause and resume of the teacher's main screen makes the homework tab load again, so
        // its counts reflect the marking.
        system.callActivityOnPause(teacherMain);
        system.callActivityOnResume(teacherMain);
        Screens.quiet(server);
        View row = row(list(page(teacherPager, 2)), "函数图像作业");
        // The to-read count drops from the 3 seen in the correction lists to 2, and the read count
        // shows 1.
        assertEquals("2", text(row.findViewById(R.id.answer_status1_count)));
        assertEquals("1", text(row.findViewById(R.id.answer_status2_count)));

        // The student's homework detail shows the marking.
        AppDriver.clearAppData();
        Activity main = AppDriver.startLoggedIn("student01", "Study2024");
        main.findViewById(R.id.tab_homework).performClick();
        Screens.quiet(server);
        main.findViewById(R.id.work_title).performClick();
        Screens.quiet(server);
        ViewPager pager = main.findViewById(R.id.homework_view).findViewById(R.id.view_page);
        row(list(page(pager, 3)), "函数图像作业").findViewById(R.id.content).performClick();
        Activity detail = AppDriver.topActivity(main);
        Screens.quiet(server);
        // The result line reads the score, the score unit and the xueba marker. There is one
        // corrected image to show, from page 1.
        assertEquals("95" + main.getString(R.string.kk_t_homework_score_fen) + main.getString(R.string.kk_my_homework_answer_xueba_dot),
                text(detail.findViewById(R.id.correct_res)));
        assertTrue(text(detail.findViewById(R.id.correct_comment)).contains(comment));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.corrected_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void recallAfterAStrokeAndATextUndoesTheStrokeAndKeepsTheText() throws Exception {
        // Recall undoes the last pen stroke only; a text added after it stays on the page.
        Activity doodle = openDoodleOnLiMingsAnswer();
        DoodleView page1 = doodleView(doodle, 0);
        doodle.findViewById(R.id.tool_pen).performClick();
        stroke(page1, 40, 40, 160, 120);
        doodle.findViewById(R.id.tool_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit)).setText("注意单位");
        input.findViewById(R.id.save).performClick();
        assertEquals(2, page1.getAllItem().size());

        doodle.findViewById(R.id.recall).performClick();
        assertEquals(1, page1.getAllItem().size());
        // The item left after recall is the text, so recall removed the stroke even though the
        // text was added later.
        assertEquals(DoodlePen.TEXT, page1.getAllItem().get(0).getPen());
    }

    @Test
    public void theScoreScreenEditsADoodleAndClearsIt() throws Exception {
        Activity doodle = openDoodleOnLiMingsAnswer();
        doodle.findViewById(R.id.tool_pen).performClick();
        stroke(doodleView(doodle, 0), 40, 40, 160, 120);
        // right_txt on the doodle screen goes straight to the score screen. The stroke drawn so
        // far gives page 1 a corrected path.
        doodle.findViewById(R.id.right_txt).performClick();
        Activity score = AppDriver.topActivity(doodle);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView files = score.findViewById(R.id.file_recyclerview);
        CorrectWorkCommitBean data = score.getIntent().getParcelableExtra(CorrectWorkScoreActivity.EXTRA_DATA);
        assertNotNull(data.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO().getCorrectedPath());

        files.getChildAt(0).findViewById(R.id.edit).performClick();
        // Peeked, not taken, so the same intent can be passed to receiveResult once the edit
        // screen finishes.
        Intent started = Shadows.shadowOf(score).peekNextStartedActivity();
        Activity edit = AppDriver.topActivity(score);
        assertEquals(DoodleEditActivity.class, edit.getClass());
        Screens.quiet(server);
        // The edit screen opens with no doodle items, even though a corrected image exists for
        // that page.
        assertEquals(0, doodleView(edit, 0).getAllItem().size());
        edit.findViewById(R.id.right_txt).performClick();
        confirm();
        Screens.quiet(server);
        // right_txt followed by confirm clears the page. Next then finishes the edit screen with a
        // result whose page 1 corrected path is null again.
        edit.findViewById(R.id.next).performClick();
        assertTrue(edit.isFinishing());
        Intent result = Shadows.shadowOf(edit).getResultIntent();
        CorrectWorkCommitBean cleared = result.getParcelableExtra(DoodleActivity.EXTRA_ANSWERS);
        assertNull(cleared.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO().getCorrectedPath());

        // Robolectric does not pass the finished screen's result back by itself, so the test
        // delivers it to the score screen by hand.
        Shadows.shadowOf(score).receiveResult(started, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Uncorrected images left: committing asks first.
        ((EditText) score.findViewById(R.id.score_edit)).setText("80");
        // With an image left without marks, commit shows a dialog asking about the uncorrected
        // images instead of sending.
        score.findViewById(R.id.right_text).performClick();
        assertTrue(holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                score.getString(R.string.kk_t_homework_correct_score_commit_allcorrected)));
    }

    @Test
    public void theScoreIsClampedToTheTotalAndOneDecimal() throws Exception {
        Activity doodle = openDoodleOnLiMingsAnswer();
        doodle.findViewById(R.id.right_txt).performClick();
        Activity score = AppDriver.topActivity(doodle);
        EditText edit = score.findViewById(R.id.score_edit);
        View commit = score.findViewById(R.id.right_text);
        // Commit is disabled while the score is empty and enabled once it holds a valid value.
        assertFalse(commit.isEnabled());
        // The score stays between 0 and the total of 100 with one decimal: 105 becomes 100, -3
        // becomes 0, and 87.25 shows as 87.2.
        edit.setText("105");
        assertEquals("100", edit.getText().toString());
        edit.setText("-3");
        assertEquals("0", edit.getText().toString());
        edit.setText("87.25");
        assertEquals("87.2", edit.getText().toString());
        assertTrue(commit.isEnabled());
        // The full-marks and zero buttons set the score to the two ends of that range.
        score.findViewById(R.id.score100_btn).performClick();
        assertEquals("100", edit.getText().toString());
        score.findViewById(R.id.score0_btn).performClick();
        assertEquals("0", edit.getText().toString());
        edit.setText("");
        assertFalse(commit.isEnabled());
    }

    // ---------------------------------------------------------------- helpers

    /** Teacher: homework tab → 函数图像作业's to-read count → 李明's correct button → the doodle screen. */
    private Activity openDoodleOnLiMingsAnswer() throws Exception {
        // Sets the shared fields first, so a test that calls this helper can later reach the
        // teacher's main screen and homework pager.
        teacherMain = AppDriver.startLoggedIn("teacher01", "Teach2024");
        teacherPager = openHomeworkTab(teacherMain).findViewById(R.id.view_page);
        row(list(page(teacherPager, 2)), "函数图像作业").findViewById(R.id.answer_status1_view).performClick();
        Activity correct = AppDriver.topActivity(teacherMain);
        Screens.quiet(server);
        View toRead = page((ViewPager) correct.findViewById(R.id.view_page), 0);
        // The correct button on this student's to-read row opens DoodleActivity for that answer.
        row(list(toRead), "八年级八年级(2)班 李明").findViewById(R.id.correct_btn).performClick();
        Activity doodle = AppDriver.topActivity(correct);
        Screens.quiet(server);
        assertEquals(DoodleActivity.class, doodle.getClass());
        return doodle;
    }

    /** The doodle view of the doodle screen's page. */
    private static DoodleView doodleView(Activity doodle, int position) throws Exception {
        // Looks through the children of the page's doodle_container for a DoodleView. If none is
        // there, the page's image has not loaded and the test fails.
        ViewGroup container = page((ViewPager) doodle.findViewById(R.id.viewpager), position).findViewById(R.id.doodle_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof DoodleView) {
                return (DoodleView) container.getChildAt(i);
            }
        }
        throw new AssertionError("the image did not load on page " + position);
    }

    /** A finger drawn across the view from (x1, y1) to (x2, y2). */
    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        // Sends one down, ten moves 16 ms apart along a straight line, and an up at 200 ms. For
        // example, (40,40) to (160,120) passes (100,80) at step 5.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x2, y2, 0));
        // Runs the work the view posted for the touch, so the stroke is counted as an item before
        // the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** Pixels that are clearly red. */
    private static int reddish(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // Counts a pixel only if red is above 150 while green and blue stay below 100.
                // Pure red counts; white and grey never do.
                count += Color.red(c) > 150 && Color.green(c) < 100 && Color.blue(c) < 100 ? 1 : 0;
            }
        }
        return count;
    }

    private JsonObject answerOf(long assignmentId, long studentId) {
        // Finds the first answer whose _assignmentId and _studentId both match, and fails the test
        // if none does.
        for (JsonObject a : server.homeworkAnswers()) {
            if (a.get("_assignmentId").getAsLong() == assignmentId && a.get("_studentId").getAsLong() == studentId) {
                return a;
            }
        }
        throw new AssertionError("no answer");
    }

    /** Taps the class of the filter dialog's grids whose name is className. */
    private static void clickClass(Dialog filter, String className) {
        // The outer list has one entry per school, each with its own class grid. Only children
        // already laid out are searched, and the first class whose view contains className is
        // tapped.
        RecyclerView schools = filter.findViewById(R.id.recycler_view);
        for (int i = 0; i < schools.getChildCount(); i++) {
            RecyclerView classes = schools.getChildAt(i).findViewById(R.id.class_recyclerl);
            for (int j = 0; j < classes.getChildCount(); j++) {
                if (Screens.holds(classes.getChildAt(j), className)) {
                    classes.getChildAt(j).findViewById(R.id.class_view).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no class " + className);
    }

    /** Taps the homework tab; returns the teacher's homework page (the one page the container shows). */
    private View openHomeworkTab(Activity main) throws Exception {
        main.findViewById(R.id.tab_homework).performClick();
        // The page is looked up only after Screens.quiet(server), so it already holds the lists
        // the server sent.
        Screens.quiet(server);
        return Screens.shownPage(main);
    }

    private static int drawable(Activity activity, int imageId) {
        // Robolectric records which resource each drawable was built from, so the result can be
        // compared with R.drawable ids.
        return Shadows.shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private JsonObject assignment(long id) {
        // Looks an assignment up by its id field in the server's homework records, and fails the
        // test if none matches.
        for (JsonObject a : server.homework()) {
            if (a.get("id").getAsLong() == id) {
                return a;
            }
        }
        throw new AssertionError("no assignment " + id);
    }
}
