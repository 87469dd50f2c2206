/*
 * Joins live classrooms under Robolectric and plays the classroom page's side of each exchange:
 * pageSends delivers page messages to the app, and lastCallToPage reads the last script the app
 * sent back. These and the find, hasText, page, findJoin and waitFor helpers come from the static
 * import of RoomPage. Chat goes through ChatRoomHub, which is reset before each test so members,
 * bans and messages start empty. Time moves through waitFor, settle and direct looper idles. Tests
 * with long animations pause the Choreographer and tearDown resumes it. Reflection reaches the
 * activity's presenter and its sound player.
 */
package com.mimeren;

import static com.mimeren.RoomPage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.kk.common.bean.Lesson;
import com.kk.opencommon.widget.HandView;
import com.kk.room.openlive.room.AudioPlayer;
import com.kk.room.openlive.room.RoomControl;
import com.kk.room.openlive.room.ui.BaseRoomView;

import resources.KKResourcesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.rong.imlib.ChatRoomHub;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The live classroom's interactions, in a joined room driven by its page: chat, online users,
 * hand raising, answers, understood/roll call, stars and flowers, the small class's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomInteractionJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshInstall();
        // The hub is reset after the install, so no member, ban or message from an earlier test is
        // left.
        ChatRoomHub.reset();
    }

    /** The hand tests pause the frames; the classes run after this one get them back. */
    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
        AppDriver.closeAll();
    }

    /** Job 1: a typed text is sent to the room's chat and shown; another user's text appears. */
    @Test
    public void chatSendsATextAndShowsAnotherUsersText() throws Exception {
        Activity room = padRoom();
        // Sending waits until the app has joined the room's chat, which shows as user 30001 in the
        // hub's members.
        waitFor(() -> ChatRoomHub.getMembers("chat-700602").contains("30001"));
        ((EditText) room.findViewById(R.id.et_chat_input)).setText("老师好");
        room.findViewById(R.id.tv_chat_send).performClick();
        waitFor(() -> !ChatRoomHub.getMessages("chat-700602").isEmpty());
        List<Message> stored = ChatRoomHub.getMessages("chat-700602");
        // Exactly one message is stored, with the typed text and this user as sender. After settle
        // it shows in the list and the input is empty.
        assertEquals(1, stored.size());
        assertEquals("老师好", ((TextMessage) stored.get(0).getContent()).getContent());
        assertEquals("30001", stored.get(0).getSenderUserId());
        settle();
        assertTrue(hasText(room.getWindow().getDecorView(), "老师好"));
        assertEquals("", ((EditText) room.findViewById(R.id.et_chat_input)).getText().toString());

        // A text published by another user reaches the app through the hub and is shown too.
        ChatRoomHub.publish("chat-700602", "20001", TextMessage.obtain("请大家打开课本"));
        settle();
        assertTrue(hasText(room.getWindow().getDecorView(), "请大家打开课本"));
    }

    /** Job 1's rules: the page's ban blocks sending with its toast and tip; allow lifts it. */
    @Test
    public void thePagesBanBlocksSendingAndAllowLiftsIt() throws Exception {
        Activity room = padRoom();
        waitFor(() -> ChatRoomHub.getMembers("chat-700602").contains("30001"));
        // status 0 aimed at this user's id bans only them. The send that follows stores nothing
        // and repeats the ban toast.
        pageSends(room, "chat", "{\"status\":0,\"toUserId\":30001}");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        ((EditText) room.findViewById(R.id.et_chat_input)).setText("我要发言");
        room.findViewById(R.id.tv_chat_send).performClick();
        settle();
        assertTrue(ChatRoomHub.getMessages("chat-700602").isEmpty());
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());

        // Resetting the toasts lets the next wait see only the toast that lifts the ban.
        ShadowToast.reset();
        pageSends(room, "chat", "{\"status\":1,\"toUserId\":30001}");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("你已被解除禁言", ShadowToast.getTextOfLatestToast());
        // No new text is set here: the text typed before the ban is sent.
        room.findViewById(R.id.tv_chat_send).performClick();
        waitFor(() -> !ChatRoomHub.getMessages("chat-700602").isEmpty());
        assertEquals(1, ChatRoomHub.getMessages("chat-700602").size());

        // Without toUserId the status applies to everyone, and a tip appears in the chat instead
        // of a toast.
        pageSends(room, "chat", "{\"status\":0}");
        waitFor(() -> hasText(room.getWindow().getDecorView(), "老师已开启全员禁言"));
        assertTrue(hasText(room.getWindow().getDecorView(), "老师已开启全员禁言"));
        pageSends(room, "chat", "{\"status\":1}");
        waitFor(() -> hasText(room.getWindow().getDecorView(), "老师已解除全员禁言"));
        assertTrue(hasText(room.getWindow().getDecorView(), "老师已解除全员禁言"));
    }

    /** Job 1's rules: a send the chat service refuses shows its warning; tapping it resends. */
    @Test
    public void aRefusedSendOffersResend() throws Exception {
        Activity room = padRoom();
        waitFor(() -> ChatRoomHub.getMembers("chat-700602").contains("30001"));
        // A ban in the hub makes the chat service refuse the send, so nothing is stored and the
        // warning icon shows on the message.
        ChatRoomHub.ban("chat-700602", "30001");
        ((EditText) room.findViewById(R.id.et_chat_input)).setText("有人吗");
        room.findViewById(R.id.tv_chat_send).performClick();
        settle();
        assertTrue(ChatRoomHub.getMessages("chat-700602").isEmpty());
        View warning = find(room.getWindow().getDecorView(), R.id.im_send_warning);
        assertNotNull(warning);
        assertEquals(View.VISIBLE, warning.getVisibility());

        ChatRoomHub.unban("chat-700602", "30001");
        // After the unban, tapping the warning resends the same text, and the icon is gone once it
        // is stored.
        warning.performClick();
        waitFor(() -> !ChatRoomHub.getMessages("chat-700602").isEmpty());
        assertEquals("有人吗", ((TextMessage) ChatRoomHub.getMessages("chat-700602").get(0).getContent()).getContent());
        settle();
        assertEquals(null, find(room.getWindow().getDecorView(), R.id.im_send_warning));
    }

    /** Job 2: users joining and leaving (from the page) update the online list and its count. */
    @Test
    public void usersJoiningAndLeavingUpdateTheOnlineList() throws Exception {
        Activity room = padRoom();
        pageSends(room, "userList", "[{\"userId\":30001,\"nickname\":\"赵雷\",\"identity\":1},"
                + "{\"userId\":20001,\"nickname\":\"王老师\",\"identity\":2}]");
        // The count is on screen as soon as pageSends returns, before any settle.
        assertTrue(hasText(room.getWindow().getDecorView(), "(2)"));
        settle();
        // The first name view found is the teacher's, although the page listed the student first.
        assertEquals("王老师", ((TextView) find(room.getWindow().getDecorView(), R.id.name)).getText().toString());
        // One join makes the count 3 and one leave makes it 2 again.
        pageSends(room, "userEnter", "{\"userId\":30002,\"nickname\":\"钱多\",\"identity\":1}");
        assertTrue(hasText(room.getWindow().getDecorView(), "(3)"));
        pageSends(room, "userLeave", "{\"userId\":30002}");
        assertTrue(hasText(room.getWindow().getDecorView(), "(2)"));
    }

    /** Job 3: the hand is raised only while the lesson is on; the 60 s count runs; cancel lowers it. */
    @Test
    public void handRaiseOnlyInClassCountsDownAndCancels() throws Exception {
        // Frames come as the clock moves (the hand's 60 s fill doesn't run to its end at once).
        ShadowChoreographer.setPaused(true);
        Activity room = smallRoom();
        View hand = room.findViewById(R.id.hand_view);
        hand.performClick();
        // A tap before the lesson has started only shows the refusal toast.
        assertEquals("上课后才能举手", ShadowToast.getTextOfLatestToast());

        pageSends(room, "lesson", "{\"status\":1}");
        hand.performClick();
        assertEquals("你已举手", ShadowToast.getTextOfLatestToast());
        // Raising sends handUp with the user id and 1. The page's handUp then shows the countdown.
        assertEquals("javascript:window.WBSDK.handUp(30001,1)", lastCallToPage(room));
        pageSends(room, "handUp", "{\"userId\":30001,\"nickname\":\"赵雷\"}");
        assertEquals(View.VISIBLE, room.findViewById(R.id.hand_count_layout).getVisibility());
        // 2 s of clock take the 60 s count to 58.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("58秒", ((TextView) room.findViewById(R.id.tv_count_time)).getText().toString());

        // Cancel sends handUp with 0 and hides the countdown.
        room.findViewById(R.id.tv_cancel).performClick();
        assertEquals("你已取消举手", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:window.WBSDK.handUp(30001,0)", lastCallToPage(room));
        assertEquals(View.GONE, room.findViewById(R.id.hand_count_layout).getVisibility());
    }

    /** Job 3's rules: the page's hand-up/hand-down set the hand's state; the teacher refuses or opens the mic. */
    @Test
    public void theHandFollowsThePageAndTheTeachersReply() throws Exception {
        ShadowChoreographer.setPaused(true);
        Activity room = smallRoom();
        pageSends(room, "lesson", "{\"status\":1}");
        View hand = room.findViewById(R.id.hand_view);
        hand.performClick();
        assertEquals("javascript:window.WBSDK.handUp(30001,1)", lastCallToPage(room));
        // The page's hand-up starts the count; its hand-down for the user marks the hand as up.
        pageSends(room, "handUp", "{\"userId\":30001}");
        pageSends(room, "handDown", "{\"userId\":30001}");
        hand.performClick();
        assertEquals("javascript:window.WBSDK.handUp(30001,0)", lastCallToPage(room));

        // The teacher clears the hands: the count stops and nothing is lowered a minute later.
        hand.performClick();
        pageSends(room, "handUp", "{\"userId\":30001}");
        pageSends(room, "handDown", "{\"userId\":30001}");
        pageSends(room, "handClear", "{}");
        assertEquals(View.GONE, room.findViewById(R.id.hand_count_layout).getVisibility());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("javascript:window.WBSDK.handUp(30001,1)", lastCallToPage(room));

        // After a new raise, a refusal (action 0) hides the count. Action 1 opens the mic, which
        // unselects the no-sound icon.
        hand.performClick();
        pageSends(room, "handUp", "{\"userId\":30001}");
        pageSends(room, "handResponse", "{\"toUserId\":30001,\"type\":1,\"action\":0}");
        assertEquals("老师拒绝了你的举手", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, room.findViewById(R.id.hand_count_layout).getVisibility());

        ShadowToast.reset();
        pageSends(room, "handResponse", "{\"toUserId\":30001,\"type\":1,\"action\":1}");
        assertEquals("你的麦克风已打开", ShadowToast.getTextOfLatestToast());
        assertFalse(room.findViewById(R.id.im_nosound_hori).isSelected());
    }

    /** Job 3 in the public class: the page's hand-down for the user marks the raised hand as up; a tap lowers it. */
    @Test
    public void thePublicClassHandIsUpOnThePagesHandDown() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The phone account is user 10001, so its calls carry that id instead of 30001.
        Activity room = phoneRoom();
        pageSends(room, "lesson", "{\"status\":1}");
        room.findViewById(R.id.hand_view).performClick();
        assertEquals("javascript:window.WBSDK.handUp(10001,1)", lastCallToPage(room));
        pageSends(room, "handUp", "{\"userId\":10001}");
        pageSends(room, "handDown", "{\"userId\":10001}");
        room.findViewById(R.id.hand_view).performClick();
        assertEquals("javascript:window.WBSDK.handUp(10001,0)", lastCallToPage(room));
    }

    /** Job 4: a question opens the answer card; the choice goes to the page; the result shows. */
    @Test
    public void aQuestionOpensTheAnswerCardAndTheChoiceGoesToThePage() throws Exception {
        Activity room = phoneRoom();
        // The answer cue is a raw resource. Registering a 3000 ms media entry for its URI lets
        // ShadowMediaPlayer prepare and start it.
        Uri cue = Uri.parse("android.resource://" + room.getPackageName() + "/" + KKResourcesUtil.raw.op_answer_bgm);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(room, cue), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // optionNum 4 builds four option views, and the third is labelled C.
        pageSends(room, "question", "{\"status\":1,\"optionNum\":4,\"qt\":1,\"answers\":[]}");
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(soundOf(room)).getState());
        ViewGroup options = (ViewGroup) find(room.getWindow().getDecorView(), R.id.linear_area);
        assertNotNull("no answer card", options);
        assertEquals(4, options.getChildCount());
        assertEquals("C", ((TextView) options.getChildAt(2)).getText().toString());
        options.getChildAt(2).performClick();
        // Commit posts the chosen letter and closes the card.
        find(room.getWindow().getDecorView(), R.id.tv_commit).performClick();
        assertEquals("javascript:window.WBSDK.postAnwser('C')", lastCallToPage(room));
        assertEquals(null, find(room.getWindow().getDecorView(), R.id.linear_area));

        // Each response code gets its own toast: -2 for a repeated submit, 0 for success.
        pageSends(room, "questionRespones", "-2");
        assertEquals("请勿重复提交", ShadowToast.getTextOfLatestToast());
        pageSends(room, "questionRespones", "0");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The answer index 2 is shown as C, together with the total of 12.
        pageSends(room, "anwserLists", "{\"total\":12,\"answer\":[2],\"position\":1,"
                + "\"answers\":[2],\"duration\":8000}");
        assertTrue(hasText(room.getWindow().getDecorView(), "正确答案：C（12人作答）"));
    }

    /** Job 4: a subjective question opens its countdown; "can't answer" posts -1. */
    @Test
    public void aSubjectiveQuestionCountsDownAndCantAnswerPostsMinusOne() throws Exception {
        Activity room = phoneRoom();
        // qt 3 with no options opens the subjective pop with its timer instead of an answer card.
        pageSends(room, "question", "{\"status\":1,\"optionNum\":0,\"qt\":3,\"answers\":[0]}");
        TextView time = (TextView) find(room.getWindow().getDecorView(), R.id.tv_time);
        assertNotNull("no subjective pop", time);
        find(room.getWindow().getDecorView(), R.id.tv_cant_answer).performClick();
        assertEquals("javascript:window.WBSDK.postAnwser('-1')", lastCallToPage(room));
    }

    /** Job 5: "understood?" posts 1 or 0 with its toast; the roll call shows and its tap posts back. */
    @Test
    public void understoodAndRollCallAnswerThePage() throws Exception {
        Activity room = phoneRoom();
        pageSends(room, "understand", "{\"status\":1,\"duration\":30}");
        assertTrue(hasText(room.getWindow().getDecorView(), "老师想知道你是否听懂了"));
        // "Know" posts 1, shows the feedback toast and removes the pop. A second understand
        // message opens it again, and "don't know" posts 0.
        find(room.getWindow().getDecorView(), R.id.real_know).performClick();
        assertEquals("javascript:window.WBSDK.postUnderstand(1)", lastCallToPage(room));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, find(room.getWindow().getDecorView(), R.id.real_know));
        pageSends(room, "understand", "{\"status\":1,\"duration\":30}");
        find(room.getWindow().getDecorView(), R.id.real_unknow).performClick();
        assertEquals("javascript:window.WBSDK.postUnderstand(0)", lastCallToPage(room));

        // The roll call view appears; tapping it posts the roll call back to the page.
        pageSends(room, "rollcall", "{\"status\":1,\"duration\":10}");
        View roll = find(room.getWindow().getDecorView(), R.id.roll_view);
        assertNotNull("no roll call", roll);
        roll.performClick();
        assertEquals("javascript:window.WBSDK.postRollcall()", lastCallToPage(room));
    }

    /** Job 6: the page's star shows its animation; a flower goes to the page and adds a point. */
    @Test
    public void starsShowAndAFlowerAddsAPointOnTheServer() throws Exception {
        Activity room = phoneRoom();
        pageSends(room, "star", "{\"nickname\":\"赵雷\",\"userId\":30001}");
        assertTrue(hasText(room.getWindow().getDecorView(), "赵雷"));

        // The user list gives the flower its target, the teacher 20001.
        pageSends(room, "userList", "[{\"userId\":20001,\"nickname\":\"王老师\",\"identity\":2}]");
        RoomControl<?> control = control(room);
        // The flower is sent through the presenter's UI, cast to the session callback. It calls
        // the page and records one point on the server for the teacher.
        assertTrue(((com.kk.ronglib.rongyun.RongSessionCallback) control.getUi()).sendFlower());
        assertEquals("javascript:window.WBSDK.sendFlowerToTeacher(20001)", lastCallToPage(room));
        waitFor(() -> !AppDriver.server().classroomRecords("points").isEmpty());
        JsonObject point = AppDriver.server().classroomRecords("points").get(0);
        assertEquals(20001, point.get("pointUserId").getAsInt());
        assertEquals(1, point.get("points").getAsInt());
    }

    /** Leaving during a burst of stars stops both pipes: the waiting star is dropped, not played. */
    @Test
    public void leavingDuringAStarBurstPlaysNoWaitingStar() throws Exception {
        Activity room = phoneRoom();
        // With frames paused the first star's animation cannot end, so the other two wait in the
        // queue.
        ShadowChoreographer.setPaused(true);
        pageSends(room, "star", "{\"nickname\":\"赵雷\",\"userId\":30001}");
        pageSends(room, "star", "{\"nickname\":\"钱多\",\"userId\":30002}");
        pageSends(room, "star", "{\"nickname\":\"孙丽\",\"userId\":30003}");
        TextView top = room.findViewById(R.id.top_nickname);
        assertEquals("赵雷", top.getText().toString());
        room.finish();
        AppDriver.closeAll();
        // After leaving, the top label still shows the first star, so neither waiting star was
        // played.
        assertEquals("赵雷", top.getText().toString());
    }

    /** Job 7: the small class menu's labelled paint opens the pen picker; colour and size go to the page. */
    @Test
    public void theSmallClassMenuPaintsAndSwitchesTheCamera() throws Exception {
        Activity room = smallRoom();
        View screen = room.getWindow().getDecorView();
        room.findViewById(R.id.im_more_hori).performClick();
        assertEquals("画笔", ((TextView) find(screen, R.id.tv_use_paint)).getText().toString());
        assertEquals("切换摄像头", ((TextView) find(screen, R.id.tv_switch_camera)).getText().toString());
        find(screen, R.id.tv_use_paint).performClick();
        // The paint entry is refused with a toast until the page grants the pen to this user.
        assertEquals("老师未授权画笔", ShadowToast.getTextOfLatestToast());

        pageSends(room, "enablePen", "{\"toUserId\":30001}");
        room.findViewById(R.id.im_more_hori).performClick();
        find(screen, R.id.tv_use_paint).performClick();
        settle();
        RecyclerView colours = (RecyclerView) find(screen, R.id.recy_view);
        assertNotNull("no pen picker", colours);
        // The picker's list is measured and laid out by hand at 1080 px wide so that its rows are
        // created and can be tapped.
        colours.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        colours.layout(0, 0, 1080, colours.getMeasuredHeight());
        colours.getChildAt(0).findViewById(R.id.image).performClick();
        // The colour goes to the page as a signed int: 0xFFFF0000 prints as -65536.
        assertEquals("javascript:window.WBSDK.setToolColor(" + 0xFFFF0000 + ")", lastCallToPage(room));
        ((ViewGroup) find(screen, R.id.paint_size_layout)).getChildAt(2).performClick();
        assertEquals("javascript:window.WBSDK.setPensize(3)", lastCallToPage(room));

        // The engine started with its camera muted: the entry opens it, then closes it again.
        room.findViewById(R.id.im_more_hori).performClick();
        // The camera entry's label flips after each tap: open, then close, each with its own
        // toast.
        assertEquals("打开摄像头", ((TextView) find(screen, R.id.tv_close_camera)).getText().toString());
        find(screen, R.id.tv_close_camera).performClick();
        assertEquals("摄像头已打开", ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.im_more_hori).performClick();
        assertEquals("关闭摄像头", ((TextView) find(screen, R.id.tv_close_camera)).getText().toString());
        find(screen, R.id.tv_close_camera).performClick();
        assertEquals("摄像头已关闭", ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.im_more_hori).performClick();
        // Switching the camera leaves the room open.
        find(screen, R.id.tv_switch_camera).performClick();
        assertFalse(room.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The player of the room's last sound cue. */
    private static MediaPlayer soundOf(Activity room) throws Exception {
        // The field is read on BaseRoomView, on the presenter's UI object, and the player is then
        // read from that AudioPlayer. A renamed field throws NoSuchFieldException.
        Field cue = BaseRoomView.class.getDeclaredField("audioPlayer");
        cue.setAccessible(true);
        Field player = AudioPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(cue.get(control(room).getUi()));
    }

    private static RoomControl<?> control(Activity room) throws Exception {
        // getDeclaredField looks only at the activity's own class, so the presenter must be
        // declared there and not on a superclass.
        Field f = room.getClass().getDeclaredField("presenter");
        f.setAccessible(true);
        return (RoomControl<?>) f.get(room);
    }

    /** student01 in lesson 9002's public-class room (phone). */
    private static Activity phoneRoom() throws Exception {
        return enterRoom(AppDriver.startLoggedIn("student01", "Study2024"), "700102");
    }

    /** bsaas01 in lesson 9302's small-class room (phone). */
    private static Activity smallRoom() throws Exception {
        return enterRoom(AppDriver.startLoggedIn("bsaas01", "Bsaas2024"), "700602");
    }

    /** bsaas01 in lesson 9302's room on a tablet (the pad room with chat, online and hand tabs). */
    private static Activity padRoom() throws Exception {
        // The qualifiers are set before login, so the activities created afterwards get the
        // extra-large landscape resources.
        RuntimeEnvironment.setQualifiers("xlarge-land");
        return enterRoom(AppDriver.startLoggedIn("bsaas01", "Bsaas2024"), "700602");
    }

    private static Activity enterRoom(Activity main, String roomId) throws Exception {
        // The join button for this room id is looked up again after the wait, so the click goes to
        // the view that is on screen now.
        waitFor(() -> findJoin(main.getWindow().getDecorView(), roomId) != null);
        View join = findJoin(main.getWindow().getDecorView(), roomId);
        assertNotNull("no enter-class button for room " + roomId, join);
        join.performClick();
        // Waiting for a started activity ensures the room screen exists before topActivity reads
        // it.
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Activity room = AppDriver.topActivity(main);
        WebView page = page(room);
        // Robolectric's WebView does not run the page, so its client's page-finished callback is
        // called by hand with the last loaded URL.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        // The page's room state (started, mic on) is sent before any test step runs.
        pageSends(room, "roomStats", "{\"status\":1,\"mic\":true}");
        return room;
    }

    private static void settle() throws InterruptedException {
        // 20 rounds of 10 ms idle give 200 ms of looper time, with 5 ms of real sleep between
        // rounds so messages from other threads arrive.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }







}
