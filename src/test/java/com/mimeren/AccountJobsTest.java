/*
 * Drives the app's login, registration and account-binding screens under Robolectric, and checks
 * both where the app ends up and what SchoolServer recorded. Each test starts from
 * AppDriver.freshInstall with the QQ and WeChat test hooks set to return nothing, and openLogin
 * passes through LoadingActivity and its privacy dialog to LoginActivity. From there the tests tap
 * views and read one-time codes, tickets and tokens from the server so that the app's own requests
 * succeed. They follow each started screen with openNext or awaitNext. Since replies only land
 * while the main looper runs and real time passes, every wait goes through await, which advances
 * the looper in small steps until a condition holds.
 */
package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kk.common.UserSession;
import com.kk.common.bean.RegisterOrgInfoBean;
import com.mimeren.account.BindAccountActivity;
import com.mimeren.account.BindPhoneGuideActivity;
import com.mimeren.account.LoginActivity;
import com.mimeren.account.MileRegisteInfoActivity;
import com.mimeren.account.MileRegisterActivity;
import com.mimeren.account.OrganRegisterActivity;
import com.mimeren.account.SelectAccountActivity;
import com.mimeren.main.LoadingActivity;
import com.mimeren.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ui.QqLoginHelper;
import schoolserver.SchoolServer;

/**
 * The login, registration and binding jobs, run from the launcher (logged out) against the
 * school-server stand-in. Accounts of these tests: stubs/server/seed.json "accountUsers".
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Taken from AppDriver after each fresh install; tests ask it for the codes and tokens it
     * issued, and read back user records to check what the app sent.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // Reset first so that every test starts logged out; openLogin relies on this to land on
        // LoginActivity.
        AppDriver.freshInstall();
        server = AppDriver.server();
        // The sign-in services answer "not signed in" unless a test says otherwise.
        Tencent.setTestLoginResult(null);
        WXAPIFactory.setTestAuthCode(null);
        // QqLoginHelper is a singleton, so a QQ login left by an earlier test is cleared here.
        QqLoginHelper.getInstance().logout();
    }

    @After
    public void tearDown() {
        // Runs AppDriver.closeAll after every test, even a failed one.
        AppDriver.closeAll();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void firstLoginOfTheDayWithoutPhoneOffersBindingAndSkipOpensMain() throws Exception {
        // acct_guide has no phone and this is its first login of the day, so logging in lands on
        // BindPhoneGuideActivity rather than on the main screen.
        Activity guide = AppDriver.logIn(openLogin(), "acct_guide", "Guide2024");
        assertEquals(BindPhoneGuideActivity.class, guide.getClass());

        // next_time skips binding, and the session keeps the typed login name.
        guide.findViewById(R.id.next_time).performClick();
        assertEquals(MainActivity.class, AppDriver.topActivity(guide).getClass());
        assertEquals("acct_guide", UserSession.getInstance().getLoginName());
    }

    @Test
    public void phoneWithOneAccountLogsInWithTheCodeFromTheServer() throws Exception {
        // In phone mode edit_account takes the number and tv_forget_pwd acts as the get-code
        // button, which stays disabled while its countdown runs.
        Activity login = phoneMode(openLogin());
        requestCode(login, "13900000031");
        assertFalse(login.findViewById(R.id.tv_forget_pwd).isEnabled());

        // lastSmsCode returns the code the server sent to this number, so the app's own check
        // succeeds; this number has one account, so login goes straight to the main screen as
        // acct_third.
        Activity main = submitCode(login, server.lastSmsCode("13900000031"));
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("acct_third", UserSession.getInstance().getLoginName());
    }

    @Test
    public void phoneWithSeveralAccountsListsThemAndTheTappedOneLogsIn() throws Exception {
        // This number has two accounts on the server, so a verified code opens
        // SelectAccountActivity instead of logging in.
        Activity login = phoneMode(openLogin());
        requestCode(login, "13900000021");
        Activity select = submitCode(login, server.lastSmsCode("13900000021"));
        assertEquals(SelectAccountActivity.class, select.getClass());

        RecyclerView list = select.findViewById(R.id.recycler_view);
        // The RecyclerView creates its rows only when it is measured and laid out, and nothing
        // else does that in this test, so layOut must run before the child count is read.
        layOut(list);
        assertEquals(2, list.getChildCount());
        View twinB = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.sname)).getText().toString();
            // Each row's name is the kk_usertype_4 label, a space, then the person's name; the
            // assertion message shows the text that failed.
            assertTrue(name, name.startsWith(select.getString(R.string.kk_usertype_4) + " "));
            // The row is picked by the end of its displayed name, which belongs to acct_twin_b;
            // the click below goes to item_content, not to the row view itself.
            if (name.endsWith("孙乐")) {
                twinB = row;
            }
        }
        assertNotNull(twinB);
        twinB.findViewById(R.id.item_content).performClick();
        assertEquals(MainActivity.class, awaitNext(select).getClass());
        assertEquals("acct_twin_b", UserSession.getInstance().getLoginName());
    }

    @Test
    public void phoneWithoutAccountIsBoundToTheAccountTypedOnTheBindScreen() throws Exception {
        Activity login = phoneMode(openLogin());
        requestCode(login, "13900000051");
        // With no account for the number, the app asks for one to bind, and bind_tips shows the
        // phone variant of the tip.
        Activity bind = submitCode(login, server.lastSmsCode("13900000051"));
        assertEquals(BindAccountActivity.class, bind.getClass());
        assertEquals(bind.getString(R.string.kk_bind_account_phone_tip),
                ((TextView) bind.findViewById(R.id.bind_tips)).getText().toString());

        Activity main = bindAccount(bind, "acct_bind", "Bind2024");
        assertEquals(MainActivity.class, main.getClass());
        // Binding writes the verified number into the typed account's userVo on the server.
        assertEquals("13900000051", server.user("acct_bind").getAsJsonObject("userVo").get("mobile").getAsString());
    }

    @Test
    public void qqSignInLogsInThroughTheAccountBoundToIt() throws Exception {
        Activity login = openLogin();
        // The Tencent test hook must be set before the tap; the server issues the access token for
        // this openid, so the server accepts it when the app sends it back.
        Tencent.setTestLoginResult(new JSONObject()
                .put("openid", "qq-openid-acct-third")
                .put("access_token", server.issueQqAccessToken("qq-openid-acct-third"))
                .put("expires_in", "7776000"));
        login.findViewById(R.id.im_qq).performClick();
        assertEquals(MainActivity.class, awaitNext(login).getClass());
        assertEquals("acct_third", UserSession.getInstance().getLoginName());
    }

    @Test
    public void wechatSignInLogsInThroughTheAccountBoundToIt() throws Exception {
        Activity login = openLogin();
        // The server issues the auth code for a WeChat identity bound to acct_third.
        WXAPIFactory.setTestAuthCode(server.issueWechatCode("wx-openid-acct-third"));
        login.findViewById(R.id.im_wechat).performClick();
        // The WeChat answer goes through WXEntryActivity, which is started from the login screen.
        // openNext consumes that start, so awaitNext then waits for a further start recorded on
        // the login screen. By then the entry screen is finishing.
        Activity entry = openNext(login, WXEntryActivity.class);
        assertEquals(MainActivity.class, awaitNext(login).getClass());
        assertTrue(entry.isFinishing());
        assertEquals("acct_third", UserSession.getInstance().getLoginName());
    }

    @Test
    public void deepLinksWithTicketOrCmccTokenLogInThroughTheServer() throws Exception {
        // A ticket for acct_third; the server stores the sysCode from the link as _lastSysCode on
        // that user.
        String ticket = server.issueLoginTicket("acct_third");
        Activity main = launchLink("mimeren://login?ticket=" + ticket + "&sysCode=eduyun-portal");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("acct_third", UserSession.getInstance().getLoginName());
        assertEquals("eduyun-portal", server.user("acct_third").get("_lastSysCode").getAsString());

        // Starts over logged out, so the second link logs in another account instead of finding an
        // existing session.
        AppDriver.freshInstall();
        String token = server.issueCmccToken("acct_twin_a");
        // The token link carries an oem parameter instead of a ticket, and still ends logged in as
        // the account the token was issued for.
        main = launchLink("mimeren://login?token=" + token + "&oem=cmcc");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("acct_twin_a", UserSession.getInstance().getLoginName());
    }

    @Test
    public void registerNewPhoneWithNameAndGradeLogsTheNewUserIn() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.register).performClick();
        Activity register = openNext(login, MileRegisterActivity.class);

        // verifyNewPhone only returns the intent for MileRegisteInfoActivity; the test builds that
        // screen itself and later hands its result back to the register screen.
        Intent infoRequest = verifyNewPhone(register, "13900000061");
        Activity info = Robolectric.buildActivity(MileRegisteInfoActivity.class, infoRequest).setup().get();
        ((TextView) info.findViewById(R.id.edit_name)).setText("林小雨");
        // Grade index 1 shows the label asserted below and reaches the server as studySectionId 8.
        Screens.pickGrade(info, 1);
        assertEquals("八年级", ((TextView) info.findViewById(R.id.grade)).getText().toString());
        info.findViewById(R.id.login_btn).performClick();
        // The info screen finishes once its submit is done; returnResult then delivers its result,
        // so the register screen can go on to the main screen.
        await(info::isFinishing);
        returnResult(register, infoRequest, info);

        assertEquals(MainActivity.class, AppDriver.topActivity(register).getClass());
        JsonObject vo = server.user("13900000061").getAsJsonObject("userVo");
        assertEquals("林小雨", vo.get("personName").getAsString());
        assertEquals(8, vo.getAsJsonObject("studentVo").get("studySectionId").getAsInt());
        // The session's user id equals the id the server gave the new record, so it is the new
        // user that is logged in.
        assertEquals(vo.get("id").getAsLong(), UserSession.getInstance().getUserId());
    }

    @Test
    public void organisationRegistrationChecksTheNewPhoneAndReturnsOkToTheCaller() throws Exception {
        // Here organisation registration is started from a logged-in main screen rather than from
        // the launcher.
        Activity main = AppDriver.startLoggedIn("acct_org", "Organ2024");
        assertEquals(MainActivity.class, main.getClass());
        // What the course detail screen receives for course 601 of 启航培训中心 and passes on.
        JsonObject answer = new JsonObject();
        answer.addProperty("needRegister", true);
        answer.addProperty("needInputMobile", true);
        answer.addProperty("orgName", "启航培训中心");
        answer.addProperty("courseId", 601);
        JsonArray sections = new JsonArray();
        JsonObject section = new JsonObject();
        section.addProperty("id", 21);
        section.addProperty("name", "初中");
        sections.add(section);
        answer.add("sectionList", sections);
        // Gson maps the hand-built JSON onto RegisterOrgInfoBean; start records the launch on the
        // main screen, which openNext then follows.
        OrganRegisterActivity.start(main, new Gson().fromJson(answer, RegisterOrgInfoBean.class), 12);
        Activity organ = openNext(main, OrganRegisterActivity.class);

        // The organisation screen has the same phone, code, privacy and submit views as the
        // register screen, so verifyNewPhone drives it the same way.
        Intent infoRequest = verifyNewPhone(organ, "13900000042");
        Activity info = Robolectric.buildActivity(MileRegisteInfoActivity.class, infoRequest).setup().get();
        ((TextView) info.findViewById(R.id.edit_name)).setText("冯晨");
        Screens.pickGrade(info, 0);
        info.findViewById(R.id.login_btn).performClick();
        await(info::isFinishing);
        returnResult(organ, infoRequest, info);

        // After the info result arrives, the organisation screen finishes itself and hands
        // RESULT_OK to its caller.
        assertTrue(organ.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(organ).getResultCode());
        // The server keeps the registration in the logged-in user's _orgRegistrations array; the
        // test reads its first entry.
        JsonObject reg = server.user("acct_org").getAsJsonArray("_orgRegistrations").get(0).getAsJsonObject();
        assertEquals(2, reg.get("schoolId").getAsInt());
        // sectionList offers a single section, so grade index 0 gives sectionId 21.
        assertEquals(21, reg.get("sectionId").getAsInt());
        assertEquals("13900000042", reg.get("mobile").getAsString());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void phoneLoginRefusesBadNumberMissingCodeRequestAndUntickedPrivacy() throws Exception {
        Activity login = phoneMode(openLogin());
        TextView phone = login.findViewById(R.id.edit_account);
        TextView code = login.findViewById(R.id.edit_pwd);
        View getCode = login.findViewById(R.id.tv_forget_pwd);
        View loginButton = login.findViewById(R.id.tv_login);

        phone.setText("13900000031");
        // The phone field regroups digits as 3-4-4 with spaces while typing, so 13900000031 shows
        // as 139 0000 0031.
        assertEquals("139 0000 0031", phone.getText().toString());
        assertTrue(getCode.isEnabled());
        code.setText("123456");
        // With phone and code both filled, login stays disabled until the privacy box is ticked.
        assertFalse(loginButton.isEnabled());
        login.findViewById(R.id.im_privacy_check).performClick();
        assertTrue(loginButton.isEnabled());

        // No code was requested for this number, so the tap ends in the kk_login_get_code toast
        // rather than a login attempt.
        loginButton.performClick();
        assertEquals(login.getString(R.string.kk_login_get_code), ShadowToast.getTextOfLatestToast());

        // Ten digits starting with 2 disable get-code, and a login tap gives the wrong-phone toast
        // while the app stays on LoginActivity.
        phone.setText("2390000003");
        assertFalse(getCode.isEnabled());
        loginButton.performClick();
        assertEquals(login.getString(R.string.kk_wrong_phone_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, AppDriver.topActivity(login).getClass());
    }

    @Test
    public void spaceTypedAfterAPartPhoneNumberOnRegisterIsDroppedWithoutACrash() throws Exception {
        // A space typed at the end of "138 12" on the register screen is dropped; the number stays.
        Activity login = openLogin();
        login.findViewById(R.id.register).performClick();
        Activity register = openNext(login, MileRegisterActivity.class);
        EditText phone = register.findViewById(R.id.edit_phone);
        // Appending 13812 shows as 138 12, because the field inserts a space after the third
        // digit.
        phone.getText().append("13812");
        assertEquals("138 12", phone.getText().toString());

        // The field's formatting removes the trailing space, and the activity is still on top, so
        // nothing crashed and closed it.
        phone.getText().append(" ");
        assertEquals("138 12", phone.getText().toString());
        assertEquals(MileRegisterActivity.class, AppDriver.topActivity(register).getClass());
    }

    @Test
    public void getCodeCountsDownSixtySecondsThenOffersResend() throws Exception {
        Activity login = phoneMode(openLogin());
        // requestCode has already waited for the sent toast, and the button is disabled from that
        // moment.
        requestCode(login, "13900000031");
        TextView getCode = login.findViewById(R.id.tv_forget_pwd);
        assertEquals(login.getString(R.string.kk_bind_phone_code_sended), ShadowToast.getTextOfLatestToast());
        assertFalse(getCode.isEnabled());

        // At 59 seconds the text may show 0 or 1 second left, depending on how the timer rounds,
        // so the pattern below accepts both.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(getCode.isEnabled());
        // Formatting kk_code_count_down with 99 and then replacing 99 by [01] gives a regular
        // expression that matches the text with either 0 or 1.
        String countDown = login.getString(R.string.kk_code_count_down, 99L).replace("99", "[01]");
        assertTrue(getCode.getText().toString().matches(countDown));
        // Two more seconds make 61 in all, past the sixty-second countdown, so the button is
        // enabled again and reads kk_resend_code.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(getCode.isEnabled());
        assertEquals(login.getString(R.string.kk_resend_code), getCode.getText().toString());
    }

    @Test
    public void qqAndWechatNotSignedInShowTheCancelMessage() throws Exception {
        Activity login = openLogin();
        // Requests sent before the taps are counted here so that the final check looks only at
        // newer ones.
        int requests = server.requests().size();
        String cancelled = login.getString(R.string.kk_authorize_canceled);
        login.findViewById(R.id.im_qq).performClick();
        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());

        // Clearing toasts makes sure the WeChat cancel message is a new one, not the one left by
        // the QQ tap.
        ShadowToast.reset();
        login.findViewById(R.id.im_wechat).performClick();
        Activity entry = openNext(login, WXEntryActivity.class);
        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        List<String> sent = server.requests();
        // A cancelled sign-in sends no request whose text contains wechat or qq.
        assertTrue(sent.subList(requests, sent.size()).stream().noneMatch(r -> r.contains("wechat") || r.contains("qq")));
    }

    @Test
    public void qqIdentityBoundToNoAccountIsBoundToTheAccountTyped() throws Exception {
        Activity login = openLogin();
        // This openid is bound to no account, so the app opens BindAccountActivity with the QQ
        // variant of the tip.
        Tencent.setTestLoginResult(new JSONObject()
                .put("openid", "qq-openid-new")
                .put("access_token", server.issueQqAccessToken("qq-openid-new")));
        login.findViewById(R.id.im_qq).performClick();
        Activity bind = awaitNext(login);
        assertEquals(BindAccountActivity.class, bind.getClass());
        assertEquals(bind.getString(R.string.kk_bind_account_qq_tip),
                ((TextView) bind.findViewById(R.id.bind_tips)).getText().toString());

        ((TextView) bind.findViewById(R.id.edit_account)).setText("acct_twin_a");
        ((TextView) bind.findViewById(R.id.edit_pwd)).setText("Twin");
        // The four-character password Twin gets the length tip; the retry below with Twin2024 goes
        // through.
        bind.findViewById(R.id.tv_bind).performClick();
        assertEquals(bind.getString(R.string.kk_pwd_leng_limit_tip), ShadowToast.getTextOfLatestToast());

        assertEquals(MainActivity.class, bindAccount(bind, "acct_twin_a", "Twin2024").getClass());
        // Binding stores the QQ openid under _qq on the chosen account.
        assertEquals("qq-openid-new", server.user("acct_twin_a").getAsJsonObject("_qq").get("openId").getAsString());
    }

    @Test
    public void registrationNeedsGoodPhoneTickNameOfTwoAndGrade() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.register).performClick();
        Activity register = openNext(login, MileRegisterActivity.class);
        TextView phone = register.findViewById(R.id.edit_phone);
        View submit = register.findViewById(R.id.tv_login);

        // With phone and code filled but the privacy box unticked, submit is disabled.
        // performClick still runs the click listener, so the screen shows its check tip.
        phone.setText("13900000071");
        ((TextView) register.findViewById(R.id.edit_code)).setText("123456");
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals(register.getString(R.string.kk_mile_register_check_tip), ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.im_privacy_check).performClick();
        // With the box ticked but only ten digits, submit is enabled and the tap is refused with
        // the wrong-phone toast.
        phone.setText("1390000007");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(register.getString(R.string.kk_wrong_phone_tip), ShadowToast.getTextOfLatestToast());

        // A valid number reaches the info screen, whose done button needs both a name and a grade;
        // a two-character name passes and a one-character name does not.
        Intent infoRequest = verifyNewPhone(register, "13900000071");
        Activity info = Robolectric.buildActivity(MileRegisteInfoActivity.class, infoRequest).setup().get();
        View done = info.findViewById(R.id.login_btn);
        ((TextView) info.findViewById(R.id.edit_name)).setText("林一");
        // A name is typed but no grade is picked yet.
        assertFalse(done.isEnabled());
        Screens.pickGrade(info, 0);
        assertTrue(done.isEnabled());
        ((TextView) info.findViewById(R.id.edit_name)).setText("林");
        // With the grade still picked, cutting the name to one character disables done again.
        assertFalse(done.isEnabled());
    }

    // ------------------------------------------------------------------ steps

    private static Activity phoneMode(Activity login) {
        // Taps tv_login_type to switch the login screen to phone-and-code login, which every phone
        // test needs before typing a number.
        login.findViewById(R.id.tv_login_type).performClick();
        return login;
    }

    /** Types the number on the phone login screen and taps get-code. */
    private static void requestCode(Activity login, String phone) throws Exception {
        ((TextView) login.findViewById(R.id.edit_account)).setText(phone);
        // Waiting for the sent toast makes sure the server has issued the code before a test reads
        // lastSmsCode.
        login.findViewById(R.id.tv_forget_pwd).performClick();
        awaitToast(login.getString(R.string.kk_bind_phone_code_sended));
    }

    /** Types the code, ticks the privacy box and taps login; returns the screen on top. */
    private static Activity submitCode(Activity login, String code) throws Exception {
        ((TextView) login.findViewById(R.id.edit_pwd)).setText(code);
        // Tapping the privacy box toggles it, so it is tapped only when not yet selected; a second
        // tap would untick it.
        if (!login.findViewById(R.id.im_privacy_check).isSelected()) {
            login.findViewById(R.id.im_privacy_check).performClick();
        }
        login.findViewById(R.id.tv_login).performClick();
        return awaitNext(login);
    }

    /**
     * Types account and password on BindAccountActivity, taps tv_bind and returns the screen the
     * app moves to next.
     */
    private static Activity bindAccount(Activity bind, String account, String password) throws Exception {
        ((TextView) bind.findViewById(R.id.edit_account)).setText(account);
        ((TextView) bind.findViewById(R.id.edit_pwd)).setText(password);
        bind.findViewById(R.id.tv_bind).performClick();
        return awaitNext(bind);
    }

    /**
     * On a register screen (edit_phone, tv_get_code, edit_code, im_privacy_check, tv_login): gets
     * the code for a new phone, submits it with the privacy box ticked and returns the request the
     * screen made for the info screen.
     */
    private Intent verifyNewPhone(Activity screen, String phone) throws Exception {
        ((TextView) screen.findViewById(R.id.edit_phone)).setText(phone);
        screen.findViewById(R.id.tv_get_code).performClick();
        awaitToast(screen.getString(R.string.kk_bind_phone_code_sended));
        ((TextView) screen.findViewById(R.id.edit_code)).setText(server.lastSmsCode(phone));
        if (!screen.findViewById(R.id.im_privacy_check).isSelected()) {
            screen.findViewById(R.id.im_privacy_check).performClick();
        }
        screen.findViewById(R.id.tv_login).performClick();
        // Peeking leaves the started intent in the queue while waiting; getNextStartedActivity
        // then removes it, so later waits see only newer starts.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(MileRegisteInfoActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    /** What the system does when the started screen finishes: its result reaches the caller. */
    private static void returnResult(Activity caller, Intent request, Activity callee) {
        // A result is delivered only for a callee that has finished, as the system does.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** A fresh start from the launcher, logged out: ends on the login screen. */
    private static Activity openLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the package manager's launch intent for the app, so the test starts where the
        // launcher would.
        Activity login = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /** The launcher started by a link, as from a browser; returns where the login took the app. */
    private static Activity launchLink(String link) throws Exception {
        Activity screen = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The login screen, or already what it opened when the server answered at once.
        return screen instanceof LoginActivity ? awaitNext(screen) : screen;
    }

    /** Starts LoadingActivity with the intent, agrees to the first start's privacy dialog, returns the next screen. */
    private static Activity start(Intent intent) throws Exception {
        // READ_PHONE_STATE is granted before the loading screen is built, so a check for that
        // permission passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // The privacy dialog appears on a first start; it is tapped only if it is showing and
        // holds tv_agree, so another dialog is never touched.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.tv_agree) != null) {
            privacy.findViewById(R.id.tv_agree).performClick();
        }
        // Returns whatever the loading screen starts, which is LoginActivity when logged out, or
        // the link's result otherwise.
        return awaitNext(loading);
    }

    /** Opens the one screen started from here (and no further: its own requests may answer at once). */
    private static Activity openNext(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent, so a later awaitNext on the same screen waits
        // for a newer start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Only this screen is built and set up; nothing waits here, since its own requests may
        // already start the next screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs the main looper a little at a time until the condition holds (the server answers in ms). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 rounds, each advancing the main looper by 100 ms and sleeping 20 ms of
        // real time for replies from other threads. That makes up to 10 s of looper time and about
        // 2 s of real time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue("the app never got there", condition.getAsBoolean());
    }

    /** Waits until a screen is started from here and follows it, as the system would. */
    private static Activity awaitNext(Activity from) throws InterruptedException {
        // Peeking does not consume the start; topActivity then returns the screen on top.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppDriver.topActivity(from);
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Compares only the latest toast's text, so an equal toast shown earlier satisfies it at
        // once.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void layOut(View view) {
        // Measures exactly 1080 by 1920 pixels and lays out at that size, which is enough room for
        // the rows of a short list to be created.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
