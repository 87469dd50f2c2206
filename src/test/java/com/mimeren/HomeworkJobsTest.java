/*
 * Drives the student's homework screens under Robolectric against a SchoolServer built fresh for
 * each test, and checks both what the screens show and what the server recorded. Each test logs in
 * through AppDriver and opens a panel by tapping tabs. After every tap it calls
 * Screens.quiet(server), so that pending requests finish before assertions read the lists. Server
 * state is read back through homework(), homeworkAnswers(), answerCards(), requests() and
 * upload(), so a passing check shows the app sent the change and did not only redraw. The helpers
 * at the end open screens, build a larger seed, copy served files onto disk and feed picked
 * pictures back as a gallery result.
 */
package com.mimeren;

import static com.mimeren.Screens.confirm;
import static com.mimeren.Screens.holds;
import static com.mimeren.Screens.list;
import static com.mimeren.Screens.page;
import static com.mimeren.Screens.row;
import static com.mimeren.Screens.rows;
import static com.mimeren.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kk.common.AppConfig;
import com.kk.common.bean.DatiCard;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.mimeren.main.H5Activity;
import com.mimeren.main.coursefile.CourseFileListActivity;
import com.mimeren.main.coursefile.FileCantDisplayActivity;
import com.mimeren.main.coursefile.FileDisplayActivity;
import com.mimeren.main.coursefile.FileDownloadActivity;
import com.mimeren.main.homework.mine.HomeworkDetailActivity;
import com.mimeren.main.homework.mine.MyHomeworkCommitActivity;
import com.mimeren.widget.SlidingTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import adapter.BaseListAdapter;
import schoolserver.SchoolServer;

/**
 * The student's homework jobs: the homework panel, the detail, submitting, answer cards
 * and course files, from the homework and My tabs, each on a fresh school-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {
    /**
     * Replaced before each test, and replaced again by the long-list test with its own seed;
     * assignment() and answerOf() read whichever server the test currently holds.
     */
    private SchoolServer server;

    /**
     * Runs after every test so that screens left open do not carry into the next test's fresh
     * install.
     */
    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts from the default seed and a clean install; a test that needs another
        // seed replaces both itself.
        server = AppDriver.freshServer();
        AppDriver.freshInstall();
    }

    @Test
    public void homeworkPanelShowsTheServersTabsAndCountsAndDeletesAnAnswer() throws Exception {
        Activity main = openHomework();
        View panel = main.findViewById(R.id.homework_view);
        SlidingTabLayout tabs = panel.findViewById(R.id.tab_layout);
        ViewPager pager = panel.findViewById(R.id.view_page);
        // Tab titles append the server's count in brackets: one assignment to commit and two to
        // read in the default seed.
        assertEquals(main.getString(R.string.kk_my_homework_to_commit) + "(1)", text(tabs.getTitleView(1)));
        assertEquals(main.getString(R.string.kk_my_homework_to_read) + "(2)", text(tabs.getTitleView(2)));
        // The panel title shows the same kind of total after a space instead of in brackets; 3
        // matches the 1 to commit plus 2 to read.
        assertEquals(main.getString(R.string.kk_my_work_title) + " 3", text(main.findViewById(R.id.work_title)));
        // The tab badge: 2 cards + 1 to commit + 2 to read.
        assertEquals("5", text(main.findViewById(R.id.work_msg_count)));
        // Expected row counts for the five tabs in pager order; the 7 in tab 0 equals the other
        // four together, 1 + 2 + 2 + 2.
        int[] rows = {7, 1, 2, 2, 2};
        for (int tab = 0; tab < rows.length; tab++) {
            assertEquals(rows[tab], rows(list(page(pager, tab))));
        }

        // Tab 3 holds marked work; the row deleted here belongs to assignment 8007, which is
        // checked on the server below.
        View row = row(list(page(pager, 3)), "第1讲课后练习");
        row.findViewById(R.id.work_delete).performClick();
        // The delete asks first; confirm() accepts that dialog, and only then is the server left
        // to finish.
        confirm();
        Screens.quiet(server);
        // The server keeps the assignment row and lists student 10001 in its _archivedBy array, so
        // the delete hides the work for this student only.
        assertTrue(assignment(8007).getAsJsonArray("_archivedBy").toString().contains("10001"));
        assertNull(row(list(page(pager, 3)), "第1讲课后练习"));
        // Only the tapped row goes; the other marked row must still be listed.
        assertNotNull(row(list(page(pager, 3)), "课堂练习：函数的概念"));
    }

    @Test
    public void aLongListLoadsMoreAndCountsOver99Show99Plus() throws Exception {
        // Swaps in a server whose seed has 120 more assignments to commit, then installs again so
        // that the app starts clean against it.
        server = AppDriver.freshServer(seedWithAssignmentsToCommit(120));
        AppDriver.freshInstall();
        Activity main = openHomework();
        View panel = main.findViewById(R.id.homework_view);
        // Counts above 99 are capped as 99+ in the tab title, the panel title and the badge alike.
        assertEquals(main.getString(R.string.kk_my_homework_to_commit) + "(99+)",
                text(((SlidingTabLayout) panel.findViewById(R.id.tab_layout)).getTitleView(1)));
        assertEquals(main.getString(R.string.kk_my_work_title) + " 99+", text(main.findViewById(R.id.work_title)));
        assertEquals("99+", text(main.findViewById(R.id.work_msg_count)));

        RecyclerView toCommit = list(page(panel.findViewById(R.id.view_page), 1));
        // The first load brings 20 rows; scrolling to the last loaded row asks for the next 20,
        // giving 40 once the server has answered.
        assertEquals(20, rows(toCommit));
        toCommit.scrollToPosition(toCommit.getAdapter().getItemCount() - 1);
        Screens.quiet(server);
        assertEquals(40, rows(toCommit));
    }

    @Test
    public void homeworkDetailShowsFilesReferenceAnswersOwnAnswerMarkingAndGoodAnswers() throws Exception {
        Activity main = openHomework();
        ViewPager pager = main.findViewById(R.id.homework_view).findViewById(R.id.view_page);

        // Tab 2 holds work to read; the tap goes to the row's content area, not its buttons.
        row(list(page(pager, 2)), "函数图像作业").findViewById(R.id.content).performClick();
        Activity detail = AppDriver.topActivity(main);
        // Quieted after topActivity is taken, so the detail's own requests are done before its
        // lists are counted.
        Screens.quiet(server);
        assertEquals(HomeworkDetailActivity.class, detail.getClass());
        assertEquals("函数图像作业", text(detail.findViewById(R.id.workinfo_name)));
        assertEquals(1, count(detail, R.id.workfile_recycler));
        assertEquals(1, count(detail, R.id.workanswer_recycler));
        RecyclerView answers = detail.findViewById(R.id.workanswer_recycler);
        // For work still to read, the reference answer shows its lock; for the marked work opened
        // below, the lock is gone.
        assertEquals(View.VISIBLE, answers.getChildAt(0).findViewById(R.id.lock_view).getVisibility());
        assertEquals(2, count(detail, R.id.myanswer_recycler));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.my_answer_recommit).getVisibility());
        // Finishing the detail puts main back on top, so the next topActivity call returns the
        // next detail.
        detail.finish();

        row(list(page(pager, 3)), "课堂练习：函数的概念").findViewById(R.id.content).performClick();
        detail = AppDriver.topActivity(main);
        Screens.quiet(server);
        answers = detail.findViewById(R.id.workanswer_recycler);
        assertEquals(View.GONE, answers.getChildAt(0).findViewById(R.id.lock_view).getVisibility());
        // The result line is two string resources joined, so a change to either resource changes
        // this check.
        assertEquals(main.getString(R.string.kk_my_homework_answer_res_1)
                + main.getString(R.string.kk_my_homework_answer_xueba_dot), text(detail.findViewById(R.id.correct_res)));
        assertTrue(text(detail.findViewById(R.id.correct_comment)).contains("步骤清楚，书写工整。"));
        // Marked work adds one marked item and one good answer, and the good answer's row names
        // its student.
        assertEquals(1, count(detail, R.id.corrected_recycler));
        assertEquals(1, count(detail, R.id.xueba_recycler));
        assertTrue(holds(detail.findViewById(R.id.xueba_recycler), "李明"));
    }

    @Test
    public void submitUploadsTwoPickedImagesAndTheListShowsItSubmitted() throws Exception {
        Activity main = openHomework();
        ViewPager pager = main.findViewById(R.id.homework_view).findViewById(R.id.view_page);
        // Tab 1 holds work to commit; the row's commit button starts the commit screen.
        row(list(page(pager, 1)), "一次函数练习").findViewById(R.id.work_commit).performClick();
        // Peeked, not consumed, and kept so that the commit screen's result can be handed back to
        // main later.
        Intent started = Shadows.shadowOf(main).peekNextStartedActivity();
        Activity commit = AppDriver.topActivity(main);
        assertEquals(MyHomeworkCommitActivity.class, commit.getClass());

        // Nothing picked: nothing is sent.
        commit.findViewById(R.id.commit_submit).performClick();
        Screens.quiet(server);
        assertEquals(commit.getString(R.string.kk_my_homework_commit_empty), ShadowToast.getTextOfLatestToast());
        // requests() records each call as method and path; with nothing picked, the submit call
        // must be absent.
        assertFalse(server.requests().contains("POST k12/front/student/answer/submitAnswer"));

        // Copies of served answer pictures in the app's external cache, so that the upload can be
        // compared byte for byte with its source.
        File first = picture(commit, "page1.png", "liming-8002-1.png");
        File second = picture(commit, "page2.png", "liming-8002-2.png");
        pick(commit, first, second);
        commit.findViewById(R.id.commit_submit).performClick();
        Screens.quiet(server);
        // A successful submit finishes the commit screen with RESULT_OK.
        assertTrue(commit.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(commit).getResultCode());
        // The server's saved answer for assignment 8001 and student 10001 holds both files, in
        // pick order.
        JsonArray files = answerOf(8001, 10001).getAsJsonArray("files");
        assertEquals(2, files.size());
        for (int i = 0; i < 2; i++) {
            String url = files.get(i).getAsJsonObject().get("url").getAsString();
            // Each file URL starts with server.url() + "oss/"; stripping that prefix leaves the
            // key that upload() looks up.
            byte[] uploaded = server.upload(url.substring((server.url() + "oss/").length()));
            assertArrayEquals(Files.readAllBytes((i == 0 ? first : second).toPath()), uploaded);
        }

        // Main learns of the submit only when this result arrives, so the lists are checked after
        // it has been delivered and quieted.
        Shadows.shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        Screens.quiet(server);
        // The submitted work leaves tab 1 and shows in tab 2 with the to-read status.
        assertNull(row(list(page(pager, 1)), "一次函数练习"));
        View row = row(list(page(pager, 2)), "一次函数练习");
        assertEquals(main.getString(R.string.kk_my_homework_to_read), text(row.findViewById(R.id.status)));
        // Recommitting is offered only before the end time.
        assertEquals(View.VISIBLE, row.findViewById(R.id.work_commit).getVisibility());
        // This other to-read row hides its button, so the visible button above is not shown on
        // every to-read row.
        assertEquals(View.GONE, row(list(page(pager, 2)), "函数与方程小练").findViewById(R.id.work_commit).getVisibility());
    }

    @Test
    public void answerCardsConfirmOpensTheAnswerPageAndDeleteRemovesACard() throws Exception {
        // Same login as openHomework, but the answer cards live in dati_view, so the work_title
        // tap is left out.
        Activity main = AppDriver.startLoggedIn("student01", "Study2024");
        main.findViewById(R.id.tab_homework).performClick();
        Screens.quiet(server);
        View panel = main.findViewById(R.id.dati_view);
        SlidingTabLayout tabs = panel.findViewById(R.id.dati_tab);
        ViewPager pager = panel.findViewById(R.id.dati_view_page);
        assertEquals(main.getString(R.string.kk_my_homework_to_commit) + "(2)", text(tabs.getTitleView(1)));
        // Card tabs in pager order; the 5 in tab 0 equals 2 + 1 + 2 from the other three.
        int[] rows = {5, 2, 1, 2};
        for (int tab = 0; tab < rows.length; tab++) {
            assertEquals(rows[tab], rows(list(page(pager, tab))));
        }

        RecyclerView toCommit = list(page(pager, 1));
        // The first card is read from the adapter to get its sign, which the answer URL must
        // carry.
        DatiCard card = (DatiCard) ((BaseListAdapter<?>) toCommit.getAdapter()).getData().get(0);
        assertEquals("一次函数小测", card.getQuestionTitle());
        row(toCommit, "一次函数小测").findViewById(R.id.work_commit).performClick();
        Screens.quiet(server);
        // The dialog must hold the whole formatted message built from this resource with these
        // three arguments.
        assertTrue(holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.kk_my_dati_dialog_msg, "20", 10, 15)));
        confirm();
        // getNextStartedActivity consumes the intent, so the next call sees only what the next tap
        // starts.
        Intent h5 = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        // server.url() + m/answer/ + card id, with query user id 10001, user type 4, the card's
        // sign and the nickname.
        assertEquals(server.url() + "m/answer/QC2024501?userId=10001&userType=4&sign=" + card.getSign() + "&nickName=李明",
                h5.getStringExtra(H5Activity.KEY_URL));

        // A card opened before goes straight to the answer page.
        row(toCommit, "函数图像随堂测").findViewById(R.id.work_commit).performClick();
        // No dialog is accepted and nothing is quieted here: the intent is read straight after the
        // tap.
        h5 = Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(h5.getStringExtra(H5Activity.KEY_URL).startsWith(server.url() + "m/answer/QC2024502?"));

        // Tab 2 holds completed cards.
        RecyclerView completed = list(page(pager, 2));
        row(completed, "第1讲课堂检测").findViewById(R.id.work_delete).performClick();
        confirm();
        Screens.quiet(server);
        assertNull(row(completed, "第1讲课堂检测"));
        // Only card 9503 may carry _deleted, so a delete that hit the wrong card, or more than
        // one, fails.
        for (JsonObject c : server.answerCards()) {
            assertEquals(c.get("relaId").getAsLong() == 9503, c.has("_deleted"));
        }
    }

    @Test
    public void courseFilesListSearchDownloadAndOpen() throws Exception {
        Activity files = openCourseFiles();
        RecyclerView list = files.findViewById(R.id.recycler_view);
        // The default seed lists four course files.
        assertEquals(4, rows(list));

        // Search: the hit in the name is coloured; blank input asks nothing.
        files.findViewById(R.id.search_layout).performClick();
        Activity search = AppDriver.topActivity(files);
        EditText edit = search.findViewById(R.id.edit_search);
        // Typing alone runs the search, without the search key; two names contain the text.
        edit.setText("函数");
        Screens.quiet(server);
        RecyclerView hits = search.findViewById(R.id.recycler_view);
        assertEquals(2, rows(hits));
        CharSequence name = ((TextView) row(hits, "函数图像示例.png").findViewById(R.id.file_name)).getText();
        // One ForegroundColorSpan covering characters 0 to 2, the two characters of the query at
        // the start of this name.
        ForegroundColorSpan[] spans = ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, ((Spanned) name).getSpanStart(spans[0]));
        assertEquals(2, ((Spanned) name).getSpanEnd(spans[0]));
        // Requests so far; blank input must add none.
        int asked = server.requests().size();
        edit.setText("   ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.quiet(server);
        assertEquals(asked, server.requests().size());
        // A blank search shows the empty view instead.
        assertEquals(View.VISIBLE, search.findViewById(R.id.linear_no_course).getVisibility());
        // A web address typed key by key opens one page, on the search key.
        edit.setText("");
        // Each append is a separate text change; none of them may start a page.
        for (char c : "https://a.cn".toCharArray()) {
            edit.append(String.valueOf(c));
        }
        assertNull(Shadows.shadowOf(search).getNextStartedActivity());
        // Only the search key opens the typed address in H5Activity.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://a.cn", Shadows.shadowOf(search).getNextStartedActivity().getStringExtra(H5Activity.KEY_URL));

        // A file not on disk downloads, then opens in the reader (whose X5 core can't load here).
        row(list, "第1讲讲义.pdf").performClick();
        Activity download = AppDriver.topActivity(files);
        assertEquals(FileDownloadActivity.class, download.getClass());
        download.findViewById(R.id.tv_download).performClick();
        // The progress ring shows as soon as the download starts, before the server has answered.
        assertEquals(View.VISIBLE, download.findViewById(R.id.progress).getVisibility());
        Screens.quiet(server);
        // The local name comes from getFileNameFromUrl on the full served URL, under
        // AppConfig.courseDir.
        File saved = new File(AppConfig.courseDir,
                FileDownloadActivity.getFileNameFromUrl(server.url() + "files/materials/lesson1-handout.pdf"));
        // Screens.served gives the file the server sends, so the saved copy must match it byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(Screens.served("materials/lesson1-handout.pdf")), Files.readAllBytes(saved.toPath()));
        assertTrue(download.isFinishing());
        // The reader is started on top of the finishing download screen.
        Activity reader = AppDriver.topActivity(download);
        assertEquals(FileDisplayActivity.class, reader.getClass());
        // The reader's core fails on its own thread; a loaded machine tells it later.
        String failed = reader.getString(R.string.kk_profile_init_failed);
        // Settles up to ten times until a dialog holds the failure text; the assertion after the
        // loop then fails with a message if it never came.
        for (int i = 0; i < 10 && !(ShadowDialog.getLatestDialog() != null
                && holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failed)); i++) {
            AppDriver.settle();
        }
        assertTrue(holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failed));

        // Tapping the ring cancels a download.
        row(list, "Unit 1 听力.mp3").performClick();
        download = AppDriver.topActivity(files);
        download.findViewById(R.id.tv_download).performClick();
        // A tap on the ring while downloading cancels it.
        download.findViewById(R.id.progress).performClick();
        Screens.quiet(server);
        // After the cancel, the download button is back, the ring is hidden and no reader has been
        // started.
        assertEquals(View.VISIBLE, download.findViewById(R.id.tv_download).getVisibility());
        assertEquals(View.GONE, download.findViewById(R.id.progress).getVisibility());
        assertNull(Shadows.shadowOf(download).getNextStartedActivity());
    }

    @Test
    public void aTappedFileOpensByTypeAndWhetherItIsOnDisk() throws Exception {
        Activity files = openCourseFiles();
        RecyclerView list = files.findViewById(R.id.recycler_view);

        // An image opens in a dialog on this screen and starts no activity.
        row(list, "函数图像示例.png").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Shadows.shadowOf(files).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        row(list, "第1讲讲义.pdf").performClick();
        // The file is not yet on disk, so the tap goes to the download screen.
        assertEquals(FileDownloadActivity.class.getName(), startedBy(files));

        // Once the file sits where a download would save it, the same tap opens the reader
        // directly.
        onDisk("files/materials/lesson1-handout.pdf");
        row(list, "第1讲讲义.pdf").performClick();
        assertEquals(FileDisplayActivity.class.getName(), startedBy(files));

        // An audio file on disk goes to the screen for files that cannot be shown.
        onDisk("files/materials/unit1-listening.mp3");
        row(list, "Unit 1 听力.mp3").performClick();
        assertEquals(FileCantDisplayActivity.class.getName(), startedBy(files));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as student01 and opens the homework tab's homework panel. */
    private Activity openHomework() throws Exception {
        Activity main = AppDriver.startLoggedIn("student01", "Study2024");
        main.findViewById(R.id.tab_homework).performClick();
        Screens.quiet(server);
        // Tapping the panel title shows homework_view; every step is quieted so that its lists
        // have loaded before rows are counted.
        main.findViewById(R.id.work_title).performClick();
        Screens.quiet(server);
        return main;
    }

    /** Logs in as student01 and opens My tab → course files. */
    private Activity openCourseFiles() throws Exception {
        Activity main = AppDriver.startLoggedIn("student01", "Study2024");
        main.findViewById(R.id.tab_my).performClick();
        Screens.quiet(server);
        main.findViewById(R.id.liner_course_file).performClick();
        // The list screen is reached as the top activity after the tap; its first requests are
        // quieted before it is returned.
        Activity files = AppDriver.topActivity(main);
        Screens.quiet(server);
        assertEquals(CourseFileListActivity.class, files.getClass());
        return files;
    }

    /** The default seed plus count assignments of class 82 to commit, in a temp folder. */
    private static Path seedWithAssignmentsToCommit(int count) throws Exception {
        // A relative path, resolved against the working directory, so the test must run where
        // stubs/server is found.
        Path seed = Paths.get("stubs/server/seed.json");
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray homework = root.getAsJsonArray("homework");
        // Every copy clones the first entry and so keeps its class and state; only id and name
        // change, e.g. i = 1 gives id 80001 and 每日一练1.
        JsonObject template = homework.get(0).getAsJsonObject();
        for (int i = 1; i <= count; i++) {
            JsonObject copy = template.deepCopy();
            copy.addProperty("id", 80000 + i);
            copy.addProperty("schoolAssignmentName", "每日一练" + i);
            homework.add(copy);
        }
        // Written to a new temp folder, so the shared seed file is left unchanged.
        Path dir = Files.createTempDirectory("seed");
        Path file = dir.resolve("seed.json");
        Files.write(file, new Gson().toJson(root).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String startedBy(Activity activity) {
        // Consumes the next started intent, so two calls in a row read two different starts.
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private JsonObject assignment(long id) {
        // A linear search over the server's current rows; a missing id throws instead of returning
        // null.
        for (JsonObject a : server.homework()) {
            if (a.get("id").getAsLong() == id) {
                return a;
            }
        }
        throw new AssertionError("no assignment " + id);
    }

    private JsonObject answerOf(long assignmentId, long studentId) {
        for (JsonObject a : server.homeworkAnswers()) {
            // An answer matches only when both _assignmentId and _studentId agree.
            if (a.get("_assignmentId").getAsLong() == assignmentId && a.get("_studentId").getAsLong() == studentId) {
                return a;
            }
        }
        throw new AssertionError("no answer");
    }

    private static int count(Activity activity, int listId) {
        // Counts adapter items, not laid-out children, so rows off screen are included.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Puts the served file where the app keeps its downloads. */
    private void onDisk(String path) throws Exception {
        // The same path the download screen would use, so the list treats the file as already on
        // disk.
        File local = new File(AppConfig.courseDir, FileDownloadActivity.getFileNameFromUrl(server.url() + path));
        local.getParentFile().mkdirs();
        // The served name drops the leading files/, e.g. files/materials/x.pdf becomes
        // materials/x.pdf; without REPLACE_EXISTING a second copy to the same path throws.
        Files.copy(Screens.served(path.substring("files/".length())), local.toPath());
    }

    /** A picture on the phone, a copy of one of the served answer pictures. */
    private static File picture(Activity activity, String name, String source) throws Exception {
        File file = new File(activity.getExternalCacheDir(), name);
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a name be reused within a test.
        Files.copy(Screens.served("homework/" + source), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Picks the pictures through the commit screen's add button, as the gallery hands them back. */
    private static void pick(Activity commit, File... pictures) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        commit.findViewById(R.id.commit_add).performClick();
        // The chooser dialog is posted to the main looper; idling it lets getLatestDialog return
        // that dialog.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        // The album choice starts the gallery, and this is the intent whose result is handed back
        // below.
        Intent gallery = Shadows.shadowOf(commit).getNextStartedActivity();
        assertNotNull(gallery);
        List<LocalMedia> media = new ArrayList<>();
        for (File picture : pictures) {
            LocalMedia m = new LocalMedia();
            m.setPath(picture.getPath());
            m.setMimeType("image/png");
            media.add(m);
        }
        // putIntentResult packs the list the way the picker library returns a selection; the path
        // and PNG type are all the commit screen receives.
        Shadows.shadowOf(commit).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(media));
    }
}
