/*
 * Runs end-to-end scenarios for the course, sign-up, payment, order and study-report screens
 * through AppDriver. Each test starts from a fresh install, logs in through the real login screen
 * and clicks views, then checks both what the screens show and what the shared SchoolServer
 * recorded: requests, orders and room entries. Navigation is followed by hand: a click queues an
 * intent, and AppDriver.topActivity or getNextStartedActivity picks it up, while settle runs the
 * main looper until replies have landed. setUp and tearDown must bracket every test, because the
 * server, the pay SDK flags and AppDriver's screen lists are set through static calls and outlive
 * a single test.
 */
package com.mimeren;

import static com.mimeren.AppDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kk.common.ReportDetail;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.account.MileRegisteInfoActivity;
import com.mimeren.account.OrganRegisterPhoneActivity;
import com.mimeren.main.ConfirmOrderActivity;
import com.mimeren.main.CourseDetailActivity;
import com.mimeren.main.H5Activity;
import com.mimeren.main.ReportDetailActivity;
import com.mimeren.main.StudyReportActivity;
import com.mimeren.main.coursefile.CourseFileListActivity;
import com.mimeren.main.pay.MyOrderActivity;
import com.mimeren.main.pay.OrderDetailActivity;
import com.mimeren.main.pay.PayActivity;
import com.mimeren.main.pay.PayResult;
import com.mimeren.main.pay.PaySuccessActivity;
import com.mimeren.main.pay.RefundActivity;
import com.mimeren.main.play.PlayActivity;
import com.kk.room.openlive.room.LiveRoomActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.event.EventPoster;
import schoolserver.SchoolServer;

/**
 * Course detail, signing up, paying, orders and study reports, run from the launcher against the
 * school-server stand-in, logged in as student01 (the teacher's report rule as teacher01).
 * Seed (stubs/server/seed.json, "coursePay"): 501 joined, 502 recorded and joined, 503 with the
 * unpaid order 40002; on the course centre's excellent tab 711 (open for sale), 712 (recorded),
 * 713 (audition, unpaid order 47002), 714 (run by another organisation); unpaid order 47001 (712),
 * refunded order 47003; 22 study reports of student01.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePayJobsTest {
    /**
     * The class-wide server from AppDriver.server(). count, awaitRequest and order read its
     * request log and orders, so a test that runs on a server of its own is checked through its
     * screens instead.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // The same SchoolServer object serves every test in this class, so a change one test makes
        // to its orders, such as a cancel, a payment or an audition join, is still there for the
        // tests after it.
        server = AppDriver.server();
        // Must come after server(): freshInstall points the app at server().url() and clears the
        // statics an earlier test left, so the login below starts as on a new phone.
        AppDriver.freshInstall();
        // Granted before any screen starts, so a check for either permission finds it already
        // held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Runs first so this test's screens, dialogs and calls come down while its main looper
        // still holds their posts; it ends by pointing the app at no server.
        AppDriver.closeAll();
        // Both pay SDK flags go back to false after every test, so a test that set one to true
        // can't make the next test's payments come back paid.
        PayTask.setTestPaid(false);
        WXAPIFactory.setTestPayPaid(false);
    }

    // ------------------------------------------------------------------ job 1: course detail

    @Test
    public void courseDetailShowsIntroAndCatalogueFromTheServerAndRefreshes() throws Exception {
        // With false, the course is reached from My courses (the schedule tab), not from the
        // course centre.
        Activity detail = openCourse(logIn("student01", "Study2024"), "八年级数学同步提高班", false);

        assertEquals("八年级数学同步提高班", text(detail, R.id.tv_course_name));
        // Page 0 of the course's pager holds the introduction list and page 1 the catalogue;
        // list() finds the RecyclerView on each.
        ViewPager tabs = detail.findViewById(R.id.view_page);
        assertEquals("紧扣教材，每周两讲，讲练结合。", text(row(list(tabs.getChildAt(0)), "紧扣教材"), R.id.tv_introduce));
        RecyclerView catalogue = list(tabs.getChildAt(1));
        // A catalogue row shows the lesson's position, a dash and its name, so the first and
        // fourth lessons read 1- and 4-.
        assertEquals("1-第1讲 一次函数", text(row(catalogue, "第1讲 一次函数"), R.id.course_name));
        assertEquals("4-第4讲 单元复习", text(row(catalogue, "第4讲 单元复习"), R.id.course_name));

        // The count is taken before the pull, so the check after it needs exactly one more detail
        // request, however many loads came before.
        int loads = count("GET k12/front/student/course/courseDetailMarketPageInit");
        // pullToRefresh calls the layout's listener directly instead of dragging, and settle then
        // lets the reload's answer arrive.
        pullToRefresh(tabs.getChildAt(1).findViewById(R.id.swipe_refresh_layout));
        settle();
        assertEquals(loads + 1, count("GET k12/front/student/course/courseDetailMarketPageInit"));

        // The started page is read only after settle, so whatever the click asked the server for
        // has come back. The URL must point at the server's report file for lesson 9001, with a
        // ticket that begins TK.
        row(catalogue, "第1讲 一次函数").findViewById(R.id.study_icon).performClick();
        settle();
        // getNextStartedActivity hands back the oldest intent this screen started and removes it,
        // so each click's intent has to be read before the next click queues another.
        Intent report = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), report.getComponent().getClassName());
        String url = report.getStringExtra(H5Activity.KEY_URL);
        assertTrue(url, url.startsWith(server.url() + "files/reports/report.html?lessonId=9001&ticket=TK"));
    }

    @Test
    public void catalogueRowsOpenFilesReplayAndRecordedLessonsOnlyAfterJoining() throws Exception {
        Activity main = logIn("student01", "Study2024");
        Activity detail = openCourse(main, "八年级数学同步提高班", false);
        RecyclerView catalogue = list(((ViewPager) detail.findViewById(R.id.view_page)).getChildAt(1));
        // The first lesson is finished, so its row offers files, replay and a report; the fourth
        // lesson's row keeps its status bar hidden.
        View finished = row(catalogue, "第1讲 一次函数");
        finished.findViewById(R.id.file_icon).performClick();
        Intent files = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseFileListActivity.class.getName(), files.getComponent().getClassName());
        // Files and replay each carry lesson 9001 under their own extra key. The default of 0
        // makes a missing extra fail the check.
        assertEquals(9001, files.getIntExtra("key_course_id", 0));
        finished.findViewById(R.id.play_back).performClick();
        Intent replay = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(9001, replay.getIntExtra("key_lesson_id", 0));
        assertEquals(View.GONE, row(catalogue, "第4讲 单元复习").findViewById(R.id.rel_status_bar).getVisibility());
        // The lesson in class enters its room as the signed-in student.
        View enter = row(catalogue, "第2讲 函数图像").findViewById(R.id.tv_enter_class);
        // Only the lesson running now shows its enter button. The click records a room entry on
        // the server before the live room opens, so settle runs before either is checked.
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        settle();
        // The newest room entry is the last one in the server's list. It must name room 700102 and
        // user 10001, the same id that order() filters on.
        JsonObject entry = server.roomEntries().get(server.roomEntries().size() - 1);
        assertEquals("700102", entry.get("roomId").getAsString());
        assertEquals(10001, entry.get("userId").getAsLong());
        assertEquals(LiveRoomActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The detail screen is finished before the next course opens from main; closeAll still
        // destroys it at the end of the test.
        detail.finish();

        // A recorded course the student joined opens the player; one not joined asks to join first.
        Activity recorded = openCourse(main, "八年级英语阅读", false);
        // In a recorded course the catalogue row itself is the tap target; in this joined course,
        // lesson 9101 goes straight to PlayActivity.
        row(list(((ViewPager) recorded.findViewById(R.id.view_page)).getChildAt(1)), "Unit 1 Reading").performClick();
        Intent play = Shadows.shadowOf(recorded).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(9101, play.getIntExtra("key_lesson_id", 0));
        recorded.finish();

        // A course the student has not joined starts nothing from its catalogue and shows the
        // must-join toast instead.
        Activity notJoined = openCourse(main, "九年级英语语法精讲", true);
        row(list(((ViewPager) notJoined.findViewById(R.id.view_page)).getChildAt(1)), "第1讲 时态综合").performClick();
        assertNull(Shadows.shadowOf(notJoined).getNextStartedActivity());
        assertEquals(notJoined.getString(R.string.kk_course_view_by_joined), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ job 2: audition

    @Test
    public void auditionJoinsTheUserOnTheServerAndShowsJoined() throws Exception {
        Activity main = logIn("student01", "Study2024");
        Activity detail = openCourse(main, "九年级语文阅读理解", true);
        // The audition button starts visible with the join text; its click opens a confirmation
        // dialog first.
        TextView join = detail.findViewById(R.id.tv_left_join_audition);
        assertEquals(View.VISIBLE, join.getVisibility());
        assertEquals(detail.getString(R.string.kk_join_audition), join.getText().toString());
        join.performClick();
        AlertDialog confirm = latestAlert();
        assertEquals(detail.getString(R.string.kk_if_join_audition), title(confirm));
        // After the positive button and settle, the server has answered, and the button reads
        // joined and is disabled.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(detail.getString(R.string.kk_has_join), join.getText().toString());
        assertFalse(join.isEnabled());
        detail.finish();

        // Reopening builds a new detail screen from the server's reply, so a joined state seen
        // here was kept by the server, not only by the first screen.
        Activity again = openCourse(main, "九年级语文阅读理解", true);
        TextView joined = again.findViewById(R.id.tv_left_join_audition);
        assertEquals(again.getString(R.string.kk_has_join), joined.getText().toString());
        assertFalse(joined.isEnabled());
    }

    // ------------------------------------------------------------------ job 3: sign up

    @Test
    public void signUpCommitsAnOrderOnTheServerAndOpensPay() throws Exception {
        Activity main = logIn("student01", "Study2024");
        Activity detail = openCourse(main, "九年级数学压轴题突破", true);
        assertEquals(detail.getString(R.string.kk_sign_up_imme), text(detail, R.id.tv_sign_up));
        detail.findViewById(R.id.tv_sign_up).performClick();
        // Sign-up starts the confirm screen without a settle in between, so topActivity can follow
        // its intent at once.
        Activity confirm = AppDriver.topActivity(detail);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        // Worked example: the total shows ¥129.00 here, and the committed order below stores
        // payAmount 12900, so the server keeps the amount in hundredths of the figure shown.
        assertEquals("¥129.00", text(confirm, R.id.tv_total_pay));

        confirm.findViewById(R.id.tv_commit).performClick();
        settle();
        // order() compares string forms, so the int 711 matches a courseId stored as a number or
        // as text; only user 10001's orders count.
        JsonObject order = order("courseId", 711);
        assertNotNull(order);
        // In these tests status 0 is an unpaid order; the cancel in the My orders test turns one
        // to -1.
        assertEquals(0, order.get("itemOrderStatus").getAsInt());
        assertEquals(12900, order.get("payAmount").getAsLong());
        Intent pay = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen must get the new order's payOrderId, and the confirm screen finishes
        // itself once it has started it.
        assertEquals(order.get("payOrderId").getAsLong(), pay.getLongExtra("key_pay_order_id", 0));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void signUpChecksUnpaidOrderThenJoinedThenOrganisationInThatOrder() throws Exception {
        Activity main = logIn("student01", "Study2024");

        // 1. An open unpaid order comes first: the dialog leads to that order.
        Activity unpaid = openCourse(main, "七年级语文写作", true);
        // The dialog is read with no settle, so this first check is made before anything else the
        // click might wait for.
        unpaid.findViewById(R.id.tv_sign_up).performClick();
        AlertDialog dialog = latestAlert();
        assertEquals(unpaid.getString(R.string.kk_have_unpay_order), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent order = Shadows.shadowOf(unpaid).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // 40002 is the seeded unpaid order of this course. The long extra defaults to 0, so an
        // absent id fails.
        assertEquals(40002L, order.getLongExtra("key_order_id", 0));
        unpaid.finish();

        // 2. A joined course only says so.
        Activity joined = openCourse(main, "八年级数学同步提高班", true);
        // A course already joined gets only a tip dialog and starts no screen.
        joined.findViewById(R.id.tv_sign_up).performClick();
        assertEquals(joined.getString(R.string.kk_course_has_joined_tip), message(latestAlert()));
        assertNull(Shadows.shadowOf(joined).getNextStartedActivity());
        joined.finish();

        // 3. Another organisation's course asks for registration there first.
        Activity other = openCourse(main, "中考数学冲刺营", true);
        // Unlike the two checks above, the organisation check is read only after settle. Its
        // message is the resource string formatted with the other organisation's name.
        other.findViewById(R.id.tv_sign_up).performClick();
        settle();
        dialog = latestAlert();
        assertEquals(other.getString(R.string.kk_course_belong_other_school, "星火教育"), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent register = Shadows.shadowOf(other).getNextStartedActivity();
        assertEquals(OrganRegisterPhoneActivity.class.getName(), register.getComponent().getClassName());
        // No order exists yet for course 714: the organisation check stops sign-up before any
        // order is made.
        assertNull(order("courseId", 714));

        // Registered there (the phone on file, a name and a grade), signing up goes on to the order.
        Activity phone = Robolectric.buildActivity(OrganRegisterPhoneActivity.class, register).setup().get();
        // The registration screens are built straight from the queued intents rather than through
        // AppDriver.open. closeAll still reaches them through its lifecycle recorder.
        phone.findViewById(R.id.im_privacy_check).performClick();
        phone.findViewById(R.id.tv_login).performClick();
        Activity info = Robolectric.buildActivity(MileRegisteInfoActivity.class,
                Shadows.shadowOf(phone).getNextStartedActivity()).setup().get();
        ((TextView) info.findViewById(R.id.edit_name)).setText("李明");
        Screens.pickGrade(info, 0);
        // Submitting the name and grade registers the user with the other organisation; the info
        // screen has finished once settle lets the reply land.
        info.findViewById(R.id.login_btn).performClick();
        settle();
        assertTrue(info.isFinishing());
        other.finish();
        // A new detail screen of the same course now passes all three checks and reaches the
        // confirm screen. The order it commits for course 714 is unpaid, status 0.
        Activity again = openCourse(main, "中考数学冲刺营", true);
        again.findViewById(R.id.tv_sign_up).performClick();
        settle();
        Activity confirm = AppDriver.topActivity(again);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        confirm.findViewById(R.id.tv_commit).performClick();
        settle();
        assertEquals(0, order("courseId", 714).get("itemOrderStatus").getAsInt());
    }

    // ------------------------------------------------------------------ job 4: pay

    @Test
    public void payingThroughTheStandInsLeavesTheOrderUnpaid() throws Exception {
        // openPay goes from My orders to this course's unpaid order 40002 and taps its pay button;
        // the amount shown is ¥99.00.
        Activity pay = openPay(logIn("student01", "Study2024"), "七年级语文写作");
        assertEquals("¥99.00", text(pay, R.id.tv_money));

        // With the SDK test flags left false, the Alipay path ends in a cancelled-payment toast.
        pay.findViewById(R.id.payitem_zfb).performClick();
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        settle();
        assertEquals(pay.getString(R.string.kk_cancel_deal), ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.payitem_wx).performClick();
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        settle();
        // topActivity sets up whatever screen the WeChat path started. The cancel toast is read
        // only after the second settle.
        AppDriver.topActivity(pay);
        settle();
        assertEquals(pay.getString(R.string.kk_payment_wx_cancel), ShadowToast.getTextOfLatestToast());

        // Neither channel paid the order on the server. Its log of pay requests must name both
        // gateways, and the pay screen stays open for another try.
        assertEquals(0, order("orderId", 40002).get("itemOrderStatus").getAsInt());
        String gateway = order("orderId", 40002).get("_payRequests").toString();
        assertTrue(gateway, gateway.contains("alipay") && gateway.contains("wechat"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aPaidAnswerWithThePaidOrderReachesPaySuccessWhoseCheckOrderOpensIt() throws Exception {
        Activity main = logIn("student01", "Study2024");
        Activity pay = openPay(main, "九年级英语语法精讲");
        // Makes the Alipay SDK answer paid; tearDown sets it back.
        PayTask.setTestPaid(true);
        pay.findViewById(R.id.payitem_zfb).performClick();
        // Counted before the click, so awaitRequest waits for exactly one new gateway call.
        int gatewayCalls = count("GET api8/s0");
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        // Alipay takes the order from the gateway, and its notice pays the order on the server.
        awaitRequest("GET api8/s0", gatewayCalls + 1);
        // payOrder must return true, meaning it found serial SO202400101 and paid it before the
        // app asks the server for the result.
        assertTrue(server.payOrder("SO202400101"));
        settle();
        // idle moves the main looper's clock on 1.5 s at once, so a task the pay screen posted
        // with a longer delay than settle waits for comes due. The second settle lets whatever
        // that task started finish.
        idle(1500);
        settle();
        Activity success = AppDriver.topActivity(pay);
        assertEquals(PaySuccessActivity.class, success.getClass());
        assertTrue(pay.isFinishing());

        success.findViewById(R.id.tv_check_order).performClick();
        Activity detail = AppDriver.topActivity(success);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        settle();
        // The detail screen loads its order after opening, so settle runs before its serial,
        // finished status and payment channel are read.
        assertEquals("SO202400101", text(detail, R.id.tv_order_num));
        assertEquals(detail.getString(R.string.kk_deal_finish), text(detail, R.id.tv_pay_status));
        assertEquals("支付宝", text(detail, R.id.tv_payment));

        // The buyer is now a student of the course: it can't be bought again.
        TextView signUp = openCourse(main, "九年级英语语法精讲", true).findViewById(R.id.tv_sign_up);
        // The expected text is kk_sign_up_immed, a different resource from the kk_sign_up_imme
        // shown on a course still for sale, and the button is disabled.
        assertEquals(detail.getString(R.string.kk_sign_up_immed), signUp.getText().toString());
        assertFalse(signUp.isEnabled());
    }

    @Test
    public void aFreeCourseIsJoinedAtOnceAndCheckOrderOpensItsOrder() throws Exception {
        // Runs on a server of its own, because the edit puts course 719 on sale and on the
        // excellent tab, and the shared server's other tests should not see it.
        SchoolServer own = AppDriver.ownServer(seed -> {
            for (JsonElement c : seed.getAsJsonObject("coursePay").getAsJsonArray("courses")) {
                if (c.getAsJsonObject().get("id").getAsInt() == 719) {
                    c.getAsJsonObject().addProperty("_onSale", true);
                    c.getAsJsonObject().addProperty("_excellent", true);
                }
            }
        });
        // startLoggedIn(own, …) reinstalls the app against that server and logs in; the course is
        // then reached from the course centre.
        Activity detail = openCourse(AppDriver.startLoggedIn(own, "student01", "Study2024"), "寒假数学公开课", true);
        detail.findViewById(R.id.tv_sign_up).performClick();
        Activity confirm = AppDriver.topActivity(detail);
        confirm.findViewById(R.id.tv_commit).performClick();
        settle();
        // A free course skips the pay screen: committing its order leads straight to the success
        // screen.
        Activity success = AppDriver.topActivity(confirm);
        assertEquals(PaySuccessActivity.class, success.getClass());
        success.findViewById(R.id.tv_check_order).performClick();
        Activity order = AppDriver.topActivity(success);
        settle();
        // The shared-server order() can't see this server's orders, so the order is checked
        // through its detail screen: a serial beginning SO and a finished status.
        assertTrue(text(order, R.id.tv_order_num).startsWith("SO"));
        assertEquals(order.getString(R.string.kk_deal_finish), text(order, R.id.tv_pay_status));
    }

    @Test
    public void payResultHandling() throws Exception {
        // PayResult takes the SDK's result map and parseResult copies resultStatus out of it. A
        // null map leaves the status null rather than failing.
        PayResult paid = new PayResult(Collections.singletonMap("resultStatus", "9000"));
        paid.parseResult();
        assertEquals("9000", paid.getResultStatus());
        PayResult none = new PayResult(null);
        none.parseResult();
        assertNull(none.getResultStatus());

        // The SDK says paid but the server does not: first the retry dialog, then the failure one.
        Activity pay = openPay(logIn("student01", "Study2024"), "七年级语文写作");
        // The WeChat SDK now answers paid, but nothing pays order 40002 on the server, so the
        // app's confirmation against the server fails twice.
        WXAPIFactory.setTestPayPaid(true);
        pay.findViewById(R.id.payitem_wx).performClick();
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        settle();
        AppDriver.topActivity(pay);
        // idle then settle give the pay screen's delayed check time to run and its dialog time to
        // show; the same pair follows the retry.
        idle(1500);
        settle();
        AlertDialog retry = latestAlert();
        assertEquals(pay.getString(R.string.kk_pay_refresh), title(retry));
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1500);
        settle();
        AlertDialog failed = latestAlert();
        assertEquals(pay.getString(R.string.kk_refresh_fail), title(failed));
        assertEquals(0, order("orderId", 40002).get("itemOrderStatus").getAsInt());

        // WeChat's other answers only say so.
        EventPoster.postTypedPayload(12, -4);
        assertEquals(pay.getString(R.string.kk_payment_wx_failed), ShadowToast.getTextOfLatestToast());
        EventPoster.postTypedPayload(12, -2);
        assertEquals(pay.getString(R.string.kk_payment_wx_cancel), ShadowToast.getTextOfLatestToast());
        // Confirming the failure dialog leaves the pay screen.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payWithoutAChannelDoesNothingAndLeavingAsksFirst() throws Exception {
        Activity pay = openPay(logIn("student01", "Study2024"), "七年级语文写作");
        // The request count is taken before the click; with no channel chosen, confirming must
        // send nothing and start nothing.
        int requests = server.requests().size();
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        settle();
        assertEquals(requests, server.requests().size());
        assertNull(Shadows.shadowOf(pay).getNextStartedActivity());

        // Back asks first, and the screen stays until the dialog's positive button is pressed.
        pay.onBackPressed();
        AlertDialog leave = latestAlert();
        assertEquals(pay.getString(R.string.kk_leave_charge_tip), message(leave));
        assertFalse(pay.isFinishing());
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(pay.isFinishing());
    }

    // ------------------------------------------------------------------ job 5: my orders

    @Test
    public void myOrdersListsTheServersOrdersAndAnUnpaidOneCanBeCancelled() throws Exception {
        Activity orders = openMyOrders(logIn("student01", "Study2024"));
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        // Rows are found by course name: the finished order of the joined course and the unpaid
        // audition order each show their status text.
        assertEquals(orders.getString(R.string.kk_deal_finish), text(row(list, "八年级数学同步提高班"), R.id.tv_order_status));
        View unpaid = row(list, "九年级语文阅读理解");
        assertEquals(orders.getString(R.string.kk_wait_pay), text(unpaid, R.id.tv_order_status));

        unpaid.performClick();
        Activity detail = AppDriver.topActivity(orders);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        settle();
        assertEquals("SO202400102", text(detail, R.id.tv_order_num));
        // An unpaid order's detail shows its time bar with a time that isn't empty.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_time).getVisibility());
        assertTrue(text(detail, R.id.tv_time).length() > 0);

        // Cancelling asks first. After the positive click and settle, the detail has closed and
        // order 47002 is at status -1 on the server.
        detail.findViewById(R.id.tv_cancel_order).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(detail.isFinishing());
        assertEquals(-1, order("orderId", 47002).get("itemOrderStatus").getAsInt());
        // The same row, found again by name, now reads closed, so the list shows the server's new
        // state.
        assertEquals(orders.getString(R.string.kk_deal_closed), text(row(list, "九年级语文阅读理解"), R.id.tv_order_status));
    }

    @Test
    public void anUnpaidOrderIsPaidFromItsDetailAndRefundsListRefundedOrders() throws Exception {
        Activity orders = openMyOrders(logIn("student01", "Study2024"));
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        row(list, "七年级语文写作").performClick();
        Activity detail = AppDriver.topActivity(orders);
        settle();
        // Paying from the detail starts PayActivity with pay-order id 41002, not the order id;
        // that screen itself is not set up here.
        detail.findViewById(R.id.tv_confirm_pay).performClick();
        Intent pay = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(41002L, pay.getLongExtra("key_pay_order_id", 0));

        // right_text on My orders opens the refunds. topActivity follows only intents started from
        // orders, and the detail's pay intent was already taken above.
        orders.findViewById(R.id.right_text).performClick();
        Activity refunds = AppDriver.topActivity(orders);
        assertEquals(RefundActivity.class, refunds.getClass());
        settle();
        RecyclerView refundList = refunds.findViewById(R.id.recycler_view);
        // Only one refunded order is seeded, so the list has exactly one row.
        assertEquals(1, refundList.getAdapter().getItemCount());
        View refunded = row(refundList, "九年级英语语法精讲");
        assertEquals("退款成功", text(refunded, R.id.tv_order_status));
        // The refund number is formatted into its resource string; the amount ¥69.00 shows on the
        // row and again on the refund detail.
        assertEquals(refunds.getString(R.string.kk_refund_num_with_text, "RF202400103"), text(refunded, R.id.tv_school_or_refund_num));
        assertEquals("¥69.00", text(refunded, R.id.tv_money));
        refunded.performClick();
        Activity refund = AppDriver.topActivity(refunds);
        settle();
        assertEquals("退款成功", text(refund, R.id.tv_pay_status));
        assertEquals("RF202400103", text(refund, R.id.tv_order_num));
        assertEquals("¥69.00", text(refund, R.id.tv_true_pay));
    }

    @Test
    public void orderStatusTexts() throws Exception {
        Activity orders = openMyOrders(logIn("student01", "Study2024"));
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        // Each serial maps to its expected pair: the status text and the label shown before the
        // amount.
        Map<String, String[]> expected = new HashMap<>();
        expected.put("SO202400001", new String[]{orders.getString(R.string.kk_deal_finish), orders.getString(R.string.kk_true_pay)});
        expected.put("SO202400002", new String[]{orders.getString(R.string.kk_wait_pay), orders.getString(R.string.kk_need_pay)});
        for (Map.Entry<String, String[]> e : expected.entrySet()) {
            // The course name comes from the server's order with that serial, so the row is looked
            // up by what the server holds.
            JsonObject o = order("itemOrderSerial", e.getKey());
            View r = row(list, o.get("courseName").getAsString());
            assertEquals(e.getValue()[0], text(r, R.id.tv_order_status));
            assertEquals(e.getValue()[1], text(r, R.id.tv_pay_text));
        }
        // The refunded order (the oldest, last in the list) shows as closed.
        View refunded = row(list, "九年级英语语法精讲", list.getAdapter().getItemCount() - 1);
        assertEquals(orders.getString(R.string.kk_deal_closed), text(refunded, R.id.tv_order_status));
        assertEquals(orders.getString(R.string.kk_ying_pay), text(refunded, R.id.tv_pay_text));
        View unpaid = row(list, "七年级语文写作");
        // An unpaid row shows its pay button. Its detail shows the pay bar and hides the payment
        // info.
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_pay).getVisibility());
        unpaid.performClick();
        Activity detail = AppDriver.topActivity(orders);
        settle();
        assertEquals(orders.getString(R.string.kk_wait_pay), text(detail, R.id.tv_pay_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rel_pay_bar).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rel_pay_info).getVisibility());
    }

    // ------------------------------------------------------------------ job 6: study reports

    @Test
    public void studyReportsPageFromTheServerAndOpenTheReportWithATicket() throws Exception {
        Activity main = logIn("student01", "Study2024");
        main.findViewById(R.id.tab_my).performClick();
        settle();
        main.findViewById(R.id.liner_my_study).performClick();
        Activity reports = AppDriver.topActivity(main);
        assertEquals(StudyReportActivity.class, reports.getClass());
        settle();
        RecyclerView list = reports.findViewById(R.id.recycler_view);
        // The first load shows 21 of the 22 seeded reports. row() scrolls to the end, where its
        // settle lets the next page load, and its loop takes in the added row.
        assertEquals(21, list.getAdapter().getItemCount());
        row(list, "公开课第1讲");
        assertEquals(22, list.getAdapter().getItemCount());

        row(list, "第1讲 一次函数").performClick();
        settle();
        Intent page = Shadows.shadowOf(reports).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        // The report page's URL carries lesson 9001 and a ticket beginning TK.
        assertTrue(page.getStringExtra(H5Activity.KEY_URL).contains("lessonId=9001&ticket=TK"));
    }

    @Test
    public void aTeachersReportNotReadyShowsTheTip() throws Exception {
        // teacher01's list holds a lesson whose report is not ready: tapping it toasts and starts
        // nothing, while lesson 9001's report still opens.
        Activity main = logIn("teacher01", "Teach2024");
        main.findViewById(R.id.tab_my).performClick();
        settle();
        main.findViewById(R.id.liner_my_study).performClick();
        Activity reports = AppDriver.topActivity(main);
        settle();
        RecyclerView list = reports.findViewById(R.id.recycler_view);
        row(list, "Unit 1 Reading").performClick();
        settle();
        assertEquals(reports.getString(R.string.kk_report_not_yet), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(reports).getNextStartedActivity());

        row(list, "第1讲 一次函数").performClick();
        settle();
        Intent page = Shadows.shadowOf(reports).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ job 7: report detail

    @Test
    public void reportDetailShowsItsFiguresAndTheAnswerPie() throws Exception {
        Activity main = logIn("student01", "Study2024");
        // A one-slot array lets the anonymous callback hand its result out; settle below runs the
        // looper until the callback has run.
        ReportDetail[] got = new ReportDetail[1];
        ApiClient.init().getReportDetail(9001, new RequestCallback<ReportDetail>() {
            @Override
            public void onSuccess(ReportDetail data) {
                got[0] = data;
            }

            @Override
            public void onError(String code, String message) {
                // Any error fails the test from inside the callback.
                throw new AssertionError(message);
            }
        });
        settle();
        // The report screen is built directly, with the fetched report as its extra, instead of
        // through the list.
        Intent intent = new Intent(main, ReportDetailActivity.class).putExtra("key_report_detail", got[0]);
        Activity report = org.robolectric.Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        settle();

        assertEquals("第1讲 一次函数", text(report, R.id.tv_course_name));
        assertEquals("40", text(report, R.id.tv_my_on_line_time));
        assertEquals("45", text(report, R.id.tv_class_time));
        assertEquals(report.getString(R.string.kk_late), text(report, R.id.tv_enter_in_time));
        assertEquals("5", text(report, R.id.tv_question_num));
        // Worked example: of 5 questions, 3 are right and 1 wrong, so 3/5 gives the 60.0 and 60.0%
        // shown. The pie has three slices of 60, 20 and 20, the last fifth being the question
        // counted in neither.
        assertEquals("60.0", text(report, R.id.tv_my_right));
        assertEquals("78.0", text(report, R.id.tv_my_focus_rate));
        assertEquals("60.0%", text(report, R.id.tv_correct_rate));
        assertEquals("3", text(report, R.id.tv_correct_num));
        assertEquals("1", text(report, R.id.tv_wrong_num));
        List<PieEntry> slices = ((PieChart) report.findViewById(R.id.pie_chart)).getData().getDataSet().getValues();
        assertEquals(3, slices.size());
        assertEquals(60f, slices.get(0).getValue(), 0.01f);
        assertEquals(20f, slices.get(1).getValue(), 0.01f);
        assertEquals(20f, slices.get(2).getValue(), 0.01f);
    }

    // ------------------------------------------------------------------ driving the app

    /** Fresh install → launcher → privacy agreed → login screen filled in; returns MainActivity. */
    private static Activity logIn(String account, String password) throws Exception {
        // Runs AppDriver's login flow without reinstalling, since setUp already did. It then
        // dismisses whatever dialog is latest, so a later latestAlert finds only dialogs the test
        // opened itself.
        Activity main = AppDriver.logIn(AppDriver.openLogin(), account, password);
        assertEquals(MainActivity.class, main.getClass());
        Dialog alert = ShadowDialog.getLatestDialog();
        if (alert != null) {
            alert.dismiss();
        }
        return main;
    }

    /** A course from My courses (schedule tab) or from the course centre's excellent tab. */
    private static Activity openCourse(Activity main, String name, boolean fromCourseCentre) throws Exception {
        // Selects the tab and lets it load, then turns its pager to page 1 and taps the row with
        // the course name; with true this is the course centre's excellent page.
        main.findViewById(fromCourseCentre ? R.id.tab_choose_center : R.id.tab_my_course).performClick();
        settle();
        ViewPager pages = shownPager(main);
        pages.setCurrentItem(1);
        settle();
        // The tapped row starts CourseDetailActivity, which topActivity sets up. The settle after
        // it lets the detail request answer before the caller reads any text.
        row(list(pages.getChildAt(1)), name).performClick();
        Activity detail = AppDriver.topActivity(main);
        assertEquals(CourseDetailActivity.class, detail.getClass());
        settle();
        return detail;
    }

    /** The pages of the tab shown in MainActivity's container. */
    private static ViewPager shownPager(Activity main) {
        ViewGroup container = main.findViewById(R.id.container);
        // Walks the container from its last child back, so the topmost visible page that has a
        // pager wins when several are attached.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View page = container.getChildAt(i);
            if (page.getVisibility() == View.VISIBLE && page.findViewById(R.id.view_page) != null) {
                return page.findViewById(R.id.view_page);
            }
        }
        throw new AssertionError("no tab with pages shown");
    }

    private static Activity openMyOrders(Activity main) throws Exception {
        main.findViewById(R.id.tab_my).performClick();
        settle();
        // The My tab is settled first so its orders entry is laid out before the click.
        main.findViewById(R.id.liner_my_order).performClick();
        Activity orders = AppDriver.topActivity(main);
        assertEquals(MyOrderActivity.class, orders.getClass());
        settle();
        return orders;
    }

    /** My orders → the unpaid order of the course → its pay button. */
    private static Activity openPay(Activity main, String courseName) throws Exception {
        Activity orders = openMyOrders(main);
        // Taps the row's own pay button, not the row, which opens the order detail instead.
        row(orders.findViewById(R.id.recycler_view), courseName).findViewById(R.id.tv_pay).performClick();
        Activity pay = AppDriver.topActivity(orders);
        assertEquals(PayActivity.class, pay.getClass());
        settle();
        return pay;
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.recycler_view);
    }

    /** The laid-out row holding a text that contains part, scrolling the list to it. */
    private static View row(RecyclerView list, String part) {
        return row(list, part, 0);
    }

    /** Like row(list, part), looking from the row at position from on. */
    private static View row(RecyclerView list, String part, int from) {
        // Each position is scrolled to and the looper run for 50 ms so RecyclerView lays it out;
        // the holder is null for a row that isn't laid out.
        for (int i = from; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && contains(holder.itemView, part)) {
                return holder.itemView;
            }
            // At the last position a settle lets a paged load add rows, and getItemCount is read
            // again each turn, so they are searched too. If nothing is added, the loop ends and
            // the test fails naming the text.
            if (i == list.getAdapter().getItemCount() - 1) {
                settle();
            }
        }
        throw new AssertionError("no row with " + part);
    }

    private static boolean contains(View v, String part) {
        // Depth-first search for a TextView whose text contains part. Matching is by substring, so
        // the first row holding part anywhere is returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is an AlertDialog that is still showing, so an alert
        // dismissed earlier never passes for a new one.
        assertTrue(d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    /** What a pull on the list does: the refresh layout's listener runs. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is the support library's private field that holds the listener set on the
        // layout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on before the listener is called.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Waits (without running the main thread) until the stand-in has seen the request. */
    private void awaitRequest(String request, int times) throws InterruptedException {
        // 250 rounds of 20 ms cap the wait near 5 s. The final assertEquals names the request and
        // the count seen if it never arrived or arrived more often.
        for (int i = 0; i < 250 && count(request) < times; i++) {
            Thread.sleep(20);
        }
        assertEquals(request, times, count(request));
    }

    private int count(String request) {
        // Requests are logged as method-and-path strings such as GET k12/…, and frequency counts
        // exact matches only.
        return Collections.frequency(server.requests(), request);
    }

    /** The first of student01's orders on the server whose field has the value, or null. */
    private JsonObject order(String field, Object value) {
        // getAsString turns any JSON primitive into text; has() skips orders without the field,
        // and only orders whose _userId is 10001 match.
        for (JsonObject o : server.orders()) {
            if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))
                    && o.get("_userId").getAsLong() == 10001) {
                return o;
            }
        }
        return null;
    }

    /**
     * Advances the main looper's clock by millis and runs what comes due, without waiting for the
     * network.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static String title(AlertDialog d) {
        // String.valueOf turns a missing title into the text null instead of throwing.
        return String.valueOf(Shadows.shadowOf(d).getTitle());
    }

    private static String message(AlertDialog d) {
        return String.valueOf(Shadows.shadowOf(d).getMessage());
    }
}
