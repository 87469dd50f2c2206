/*
 * Robolectric tests that drive the app's live classroom from a fresh install. Each test logs in
 * through AppDriver, taps a lesson's enter-class button with enter, then fakes the whiteboard
 * WebView's side. pageLoaded plays the page finishing its load, and pageSends plays a message from
 * the page; the tests then read back the JavaScript the room sent to the page, its dialogs, its
 * toasts, and the records on the fake server. setUp runs before each test and tearDown after it,
 * so every test opens its rooms from a fresh install and leaves none running.
 */
package com.mimeren;

import static com.mimeren.RoomPage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.kk.common.bean.Lesson;
import com.kk.opencommon.widget.CommonDialog;
import com.kk.room.openlive.room.LiveRoomActivity;
import com.kk.room.openlive.room.RoomWeb;
import com.kk.room.openlive.room.pad.LiveRoomPadActivity;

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

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ui.RoomJoinUtil;
import io.rong.imlib.ChatRoomHub;
import util.AppSession;

/** The live classroom jobs: entering a lesson from the schedule, and the room driven by its page. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh install, so login, schedule and server records begin the
        // same way for every test.
        AppDriver.freshInstall();
    }

    /** The rooms close (their media engines leave and stop) before the next test runs. */
    @After
    public void tearDown() {
        // As an @After method this runs even when the test's assertions fail, so rooms opened by a
        // failed test are closed too.
        AppDriver.closeAll();
    }

    /** Job 1: enter class from the schedule; the page enters the room and the loading tip goes. */
    @Test
    public void enterClassFromTheScheduleOpensTheRoomAndEntersThePage() throws Exception {
        // student01's schedule holds the lesson whose room id is 700102; enter returns the started
        // room activity.
        Activity room = enter(AppDriver.startLoggedIn("student01", "Study2024"), "700102");
        assertEquals(LiveRoomActivity.class, room.getClass());
        assertNotNull(room.findViewById(R.id.vert_surface_contain));
        // The latest dialog right after entering is taken to be the loading tip, so it must be
        // read before anything else opens a dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(hasText(loading.getWindow().getDecorView(), "正在进入教室…"));
        assertTrue(hasText(room.getWindow().getDecorView(), "第2讲 函数图像"));

        // Finishing the page load is what makes the room call enterRoom on the page;
        // lastCallToPage reads the last javascript: URL it sent.
        pageLoaded(room);
        String enter = lastCallToPage(room);
        assertTrue(enter, enter.startsWith("javascript:window.WBSDK.enterRoom('"));
        // The enterRoom JSON must carry room 700102, the logged-in user 10001 with role 3, and
        // that user's nickname.
        assertTrue(enter, enter.contains("\"roomId\":700102") && enter.contains("\"userId\":10001")
                && enter.contains("\"role\":3") && enter.contains("\"nickname\":\"李明\""));

        // roomStats with status 1 is the page's word that the room was entered, and it takes the
        // loading tip down.
        pageSends(room, "roomStats", "{\"status\":1,\"mic\":true}");
        assertFalse(loading.isShowing());
        assertFalse(room.isFinishing());
    }

    /**
     * Job 1: eight seconds without the page's room status offer retry (reload) or leave; a retry
     * takes the question down, and so does entering after it, without leaving; leaving is the user's.
     */
    @Test
    public void eightSecondsWithoutEnteringOfferRetryOrLeave() throws Exception {
        Activity main = AppDriver.startLoggedIn("student01", "Study2024");
        Activity room = enter(main, "700102");
        Dialog loading = ShadowDialog.getLatestDialog();
        pageLoaded(room);
        // Moving the main looper's clock 8 seconds fires the enter timeout without waiting in real
        // time.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
        CommonDialog fail = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("进入教室超时，是否重试？", fail.getMessage());

        // The positive button is retry: it reloads the page once and shows the loading tip again,
        // which starts a new 8-second wait.
        fail.getPositiveButton().performClick();
        assertFalse(fail.isShowing());
        assertEquals(1, Shadows.shadowOf(page(room)).getReloadInvocations());
        assertTrue(loading.isShowing());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        CommonDialog again = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("进入教室超时，是否重试？", again.getMessage());
        // A room status that arrives while the second timeout dialog is up takes that dialog down
        // and keeps the room open.
        pageSends(room, "roomStats", "{\"status\":1,\"mic\":true}");
        ShadowLooper.idleMainLooper();
        assertFalse(again.isShowing());
        assertFalse(room.isFinishing());

        // A second room is entered from the same schedule to test the leave button of the timeout
        // dialog.
        room = enter(main, "700102");
        pageLoaded(room);
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        ((CommonDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        // Idling lets work posted by the click run before the room is checked for finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(room.isFinishing());
    }

    /** Job 1 by template and device: a small-class lesson opens the small class; a tablet the pad room. */
    @Test
    public void theRoomScreenFollowsTheTemplateAndTheDevice() throws Exception {
        // bsaas01's schedule holds the small-class lesson 700602, whose room shows a scrolling
        // video strip and the room id.
        Activity main = AppDriver.startLoggedIn("bsaas01", "Bsaas2024");
        Activity room = enter(main, "700602");
        assertEquals(LiveRoomActivity.class, room.getClass());
        assertNotNull(room.findViewById(R.id.vert_surface_scrollview));
        assertTrue(hasText(room.getWindow().getDecorView(), "ID:700602"));
        // The first room is finished so that the next enter starts a new room screen.
        room.finish();

        // The xlarge-land qualifiers make the device a landscape tablet, so the same lesson now
        // opens LiveRoomPadActivity.
        RuntimeEnvironment.setQualifiers("xlarge-land");
        room = enter(main, "700602");
        assertEquals(LiveRoomPadActivity.class, room.getClass());
        assertFalse(room.isFinishing());
        assertNotNull(room.findViewById(R.id.teacher_surface_root));
    }

    /** The launcher's rules: the room id must be a number other than 0; a wrong room token is refused. */
    @Test
    public void aBadRoomIdOpensNothingAndAWrongTokenShowsTheServersMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counts the token-exchange requests made so far; the two bad room ids below must not add
        // any.
        long exchanges = exchanges();
        // "abc" is not a number and "0" is zero; neither may reach the server.
        RoomJoinUtil.joinRoomInternal(app, "abc", "S700102", 3, null, 10001, "李明", null);
        RoomJoinUtil.joinRoomInternal(app, "0", "S700102", 3, null, 10001, "李明", null);
        ShadowLooper.idleMainLooper();
        assertEquals(exchanges, exchanges());

        // With a token the server refuses, the server's message shows as a toast and no room
        // activity starts.
        RoomJoinUtil.joinRoomInternal(app, "700102", "WRONG", 3, null, 10001, "李明", null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("教室口令无效", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** Job 2: the page's lesson state, a warning and a socket error (reconnect). */
    @Test
    public void lessonStateFromThePageShowsTipsStatesAndReconnects() throws Exception {
        Activity room = enterRoom(AppDriver.startLoggedIn("student01", "Study2024"));
        View screen = room.getWindow().getDecorView();

        // Status 1 is the lesson starting, which hides the class info; status -1 below is the
        // lesson ending, which shows it with the ended text.
        pageSends(room, "lesson", "{\"status\":1}");
        assertTrue(hasText(screen, "上课了"));
        assertEquals(View.GONE, room.findViewById(R.id.class_info).getVisibility());

        pageSends(room, "lesson", "{\"status\":-1}");
        assertTrue(hasText(screen, "下课了"));
        assertEquals("已下课", ((TextView) room.findViewById(R.id.tv_class_status)).getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.class_info).getVisibility());

        pageSends(room, "webWarning", "\"老师的网络不稳定\"");
        assertEquals("老师的网络不稳定", ((CommonDialog) ShadowDialog.getLatestDialog()).getMessage());

        // The negative button of the disconnect dialog asks the page to reconnect its socket
        // instead of leaving.
        pageSends(room, "connectingFailed", "{}");
        CommonDialog wsError = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("与教室的连接已断开", wsError.getMessage());
        wsError.getNegativeButton().performClick();
        assertEquals("javascript:window.WBSDK.reConnectWs()", lastCallToPage(room));
        assertFalse(room.isFinishing());
    }

    /** Job 2: kicked out leaves after 3 s; exit and not-supported leave. */
    @Test
    public void thePageSendsTheUserOut() throws Exception {
        Activity main = AppDriver.startLoggedIn("student01", "Study2024");
        Activity room = enterRoom(main);
        pageSends(room, "kicked", "{}");
        assertEquals("你已被请出教室", ((CommonDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertFalse(room.isFinishing());
        // The kicked dialog stays up for 3 seconds of looper time before the room finishes by
        // itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(room.isFinishing());

        room = enterRoom(main);
        pageSends(room, "exitRoom", "{}");
        assertTrue(room.isFinishing());

        room = enterRoom(main);
        // The value "pdf" still brings the general message about the browser core being too old;
        // confirming it leaves.
        pageSends(room, "webNotSupport", "\"pdf\"");
        CommonDialog notSupported = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前浏览器内核版本过低，无法进入教室", notSupported.getMessage());
        notSupported.getPositiveButton().performClick();
        assertTrue(room.isFinishing());
    }

    /** Job 3: the page's notice opens its page; the reply reaches the server with room and notice id. */
    @Test
    public void aNoticeFromThePageOpensItAndRepliesWithRoomAndNoticeId() throws Exception {
        Activity room = enterRoom(AppDriver.startLoggedIn("student01", "Study2024"));
        // urlH5 points at the fake server and keeps a {userId} placeholder in its query.
        pageSends(room, "noticeMessage", "{\"id\":801,\"subject\":\"课堂公告\",\"urlH5\":\""
                + AppDriver.server().url() + "files/notices/notice-801.html?userId={userId}\"}");
        assertTrue(hasText(room.getWindow().getDecorView(), "课堂公告"));
        // The reply is sent in the background, so the test waits until the server holds a record
        // before checking it.
        waitFor(() -> !AppDriver.server().classroomRecords("noticeReply").isEmpty());
        List<JsonObject> replies = AppDriver.server().classroomRecords("noticeReply");
        assertEquals(1, replies.size());
        assertEquals("700102", replies.get(0).get("roomId").getAsString());
        assertEquals(801, replies.get(0).get("noticeId").getAsInt());
        assertEquals(10001, replies.get(0).get("userId").getAsInt());
    }

    /** Job 4: back asks with the leave dialog; leaving releases the room (its chat room is left). */
    @Test
    public void backAsksToLeaveAndLeavingReleasesTheRoom() throws Exception {
        Activity room = enterRoom(AppDriver.startLoggedIn("student01", "Study2024"));
        // Joining the chat room happens in the background, so the test waits for user 10001 to be
        // a member.
        waitFor(() -> ChatRoomHub.getMembers("chat-700102").contains("10001"));
        assertTrue(ChatRoomHub.getMembers("chat-700102").contains("10001"));

        room.onBackPressed();
        CommonDialog leave = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要离开教室吗？", leave.getMessage());
        leave.getPositiveButton().performClick();
        assertTrue(room.isFinishing());
        assertFalse(ChatRoomHub.getMembers("chat-700102").contains("10001"));
    }

    /** RoomWeb's routing of the page's keys to the room. */
    @Test
    public void thePagesKeysReachTheRoomAsTheyAreMeant() throws Exception {
        // With user 10001 logged in, a handResponse to 10001 is taken as the user's own, and one
        // to 10002 is not.
        AppSession.getInstance().setUser(10001, "李明", "t");
        List<String> calls = new ArrayList<>();
        // The proxy records every callback as its name plus its arguments, and uses "[]" when
        // there are none, as in "onExitRoom[]".
        RoomWeb.RoomWebCallback callback = (RoomWeb.RoomWebCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RoomWeb.RoomWebCallback.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "[]" : Arrays.deepToString(args)));
                    return null;
                });
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        new RoomWeb(RuntimeEnvironment.getApplication(), webView).setWebCallback(callback);
        // The bridge is found under the name "AndroidJS", and onMessage is called by reflection
        // with accessibility forced on, so a bridge class that is not public can still be called.
        Object bridge = Shadows.shadowOf(webView).getJavascriptInterface("AndroidJS");
        Method onMessage = bridge.getClass().getMethod("onMessage", String.class);
        onMessage.setAccessible(true);
        // Eleven messages give eight calls: fileType, the handResponse to user 10002 and the
        // unknown key produce none. A question with status 0 gives optionNum 0 and null answers. A
        // chat status of 0 comes with -1. The connectingFailed key maps to state -1. muted false
        // gives onAllAudioMuted true.
        for (String msg : new String[]{
                "{\"key\":\"question\",\"value\":{\"status\":1,\"optionNum\":4,\"answers\":[2,1]}}",
                "{\"key\":\"question\",\"value\":{\"status\":0}}",
                "{\"key\":\"questionRespones\",\"value\":-2}",
                "{\"key\":\"chat\",\"value\":{\"status\":0}}",
                "{\"key\":\"fileType\",\"value\":5}",
                "{\"key\":\"connectingFailed\",\"value\":\"\"}",
                "{\"key\":\"audioMuteAll\",\"value\":{\"muted\":false}}",
                "{\"key\":\"handResponse\",\"value\":{\"toUserId\":10002,\"type\":1,\"action\":1}}",
                "{\"key\":\"handResponse\",\"value\":{\"toUserId\":10001,\"type\":1,\"action\":1}}",
                "{\"key\":\"exitRoom\",\"value\":\"bye\"}",
                "{\"key\":\"noSuchKey\",\"value\":{}}"}) {
            onMessage.invoke(bridge, msg);
        }
        // The list is compared in order, so the routing must keep the page's message order.
        assertEquals(Arrays.asList(
                "onQuestion[1, 4, [2, 1], 1]",
                "onQuestion[0, 0, null, 1]",
                "onQuestionResponse[-2]",
                "onChat[0, -1]",
                "onConnectState[-1]",
                "onAllAudioMuted[true]",
                "onHandResponse[true, 1]",
                "onExitRoom[]"), calls);
    }

    // ---------------------------------------------------------------- helpers

    private static long exchanges() {
        // Counts only requests whose text equals exactly "POST api/classroom/exchangetoken".
        return AppDriver.server().requests().stream().filter("POST api/classroom/exchangetoken"::equals).count();
    }

    /** Enters lesson 9002's room from the schedule: the page loaded and the room status came. */
    private static Activity enterRoom(Activity main) throws Exception {
        // Enters room 700102, finishes the page load and sends the entered status, so callers
        // start with the loading tip gone.
        Activity room = enter(main, "700102");
        pageLoaded(room);
        pageSends(room, "roomStats", "{\"status\":1,\"mic\":true}");
        return room;
    }

    /** Taps "enter class" on the schedule row of the lesson with roomId; returns the room screen. */
    private static Activity enter(Activity main, String roomId) throws Exception {
        // The schedule loads in the background, so the button is looked for until it appears and
        // then found again for the click.
        waitFor(() -> findJoin(main.getWindow().getDecorView(), roomId) != null);
        View join = findJoin(main.getWindow().getDecorView(), roomId);
        assertNotNull("no enter-class button for room " + roomId, join);
        join.performClick();
        // Waits until the click has started an activity before taking the top activity as the
        // room.
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return AppDriver.topActivity(main);
    }





    /** The whiteboard page finished loading. */
    private static void pageLoaded(Activity room) {
        WebView page = page(room);
        // Robolectric loads no real page, so the WebView client's onPageFinished is called
        // directly with the last URL the room asked to load.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
    }


}
