/*
 * Drives the settings screens end to end in Robolectric: each test logs in from a fresh install
 * through the step helpers at the bottom, taps views, and checks both what the screens show and
 * what its own SchoolServer recorded. Screen changes are followed with AppDriver.topActivity, and
 * settle is called after each tap that sends a request, so server state and labels are updated
 * before the asserts read them. Dialogs are answered with confirm, and pictures are injected
 * through pick, which answers the picture library's activity request directly. Server-side state
 * is read back through vo, notifyStatus and the server's own lists.
 */
package com.mimeren;

import static com.mimeren.AppDriver.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.kk.common.UserSession;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.mimeren.account.BindPhoneActivity;
import com.mimeren.account.BindPhoneGuideActivity;
import com.mimeren.account.LoginActivity;
import com.mimeren.main.AboutActivity;
import com.mimeren.main.AccountSafeActivity;
import com.mimeren.main.AdviceActivity;
import com.mimeren.main.ChangePwdActivity;
import com.mimeren.main.H5Activity;
import com.mimeren.main.ModifyOriPasswordActivity;
import com.mimeren.main.NotifySettingActivity;
import com.mimeren.main.ProfileActivity;
import com.mimeren.main.SettingActivity;
import com.mimeren.main.WrittenOffActivity;
import com.mimeren.main.WrittenOffAgreementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


import schoolserver.SchoolServer;

/**
 * The settings jobs (My tab → settings, about, account safety, passwords, notifications, profile,
 * feedback, account deletion), run from the launcher against the school-server stand-in. These jobs
 * change accounts on the server, so each test has a server of its own, freshly seeded.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /** A 1×1 PNG, the picture the photo picker hands back. */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

    /**
     * Set anew in setUp for every test, so the account changes one test makes (password, phone,
     * disabled flag) cannot reach another test.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // The seed callback is left empty, so nothing is added before the tests log in.
        server = AppDriver.ownServer(seed -> { });
        // Runs after ownServer because it is handed the server built on the line above.
        AppDriver.freshInstall(server);
    }

    @After
    public void tearDown() {
        // Ends the screens this test opened before the next test builds its own server and
        // install.
        AppDriver.closeAll();
    }

    // ---------------------------------------------------------------- job 1: settings

    @Test
    public void settingsKeepTheSwitchesClearTheCacheAndLogOut() throws Exception {
        // The file is written into the app's cache directory before the settings screen opens, so
        // the size label counts it.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.bin");
        write(cached, new byte[3000]);
        Activity settings = openSettings(login("student01", "Study2024"));
        TextView size = settings.findViewById(R.id.tv_size);
        // 3000 bytes divided by 1024 is about 2.93, shown with one decimal as 2.9KB; the value
        // matches only while the cache holds nothing else.
        assertEquals("2.9KB", size.getText().toString());
        settings.findViewById(R.id.linear_cache).performClick();
        // settle lets the clearing finish before the file and the label are checked.
        settle();
        assertFalse(cached.exists());
        assertEquals("0B", size.getText().toString());

        // Both switches are turned on here and then read from a second SettingActivity built from
        // scratch, which shows the values are saved and not just held by this screen.
        settings.findViewById(R.id.im_switch).performClick();
        settings.findViewById(R.id.im_eye_mode).performClick();
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.im_switch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.im_eye_mode)).isChecked());
        // Turning eye mode off on the second screen and reading a third one checks that the saved
        // value follows in both directions.
        again.findViewById(R.id.im_eye_mode).performClick();
        assertFalse(((CompoundButton) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.im_eye_mode)).isChecked());

        // Exactly one server session exists before logout; after the confirmed logout it must be
        // gone, LoginActivity must be on top and the stored token must be empty.
        assertEquals(1, server.sessionCount("student01"));
        again.findViewById(R.id.tv_login_out).performClick();
        confirm();
        settle();
        assertEquals(0, server.sessionCount("student01"));
        assertEquals(LoginActivity.class, AppDriver.topActivity(again).getClass());
        assertEquals("", UserSession.getInstance().getLoginToken());
    }

    // ---------------------------------------------------------------- job 2: about

    @Test
    public void aboutShowsTheVersionsAndOpensTheProtocol() throws Exception {
        Activity settings = openSettings(login("student01", "Study2024"));
        settings.findViewById(R.id.linear_about).performClick();
        Activity about = AppDriver.topActivity(settings);
        assertEquals(AboutActivity.class, about.getClass());
        assertTrue(text(about, R.id.tv_current_version).contains("2.1.0"));
        assertTrue(text(about, R.id.tv_web_version).contains("1.2.0"));
        about.findViewById(R.id.tv_protocol).performClick();
        Activity h5 = AppDriver.topActivity(about);
        assertEquals(H5Activity.class, h5.getClass());
        assertEquals(server.url() + "service", h5.getIntent().getStringExtra(H5Activity.KEY_URL));
    }

    // ---------------------------------------------------------------- job 3: account safety

    @Test
    public void accountSafetyChangesThePhoneAndUnbindsWechat() throws Exception {
        Activity safe = openAccountSafe(login("student01", "Study2024"));
        // The phone is shown masked: the middle four digits are replaced by stars, so 13800000001
        // reads 138****0001.
        assertEquals("138****0001", text(safe, R.id.tv_phone_num));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kk_has_bind), text(safe, R.id.tv_wechat_bind));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kk_unbind), text(safe, R.id.tv_qq_bind));

        // Tapping the phone asks for confirmation first; BindPhoneActivity opens only after
        // confirm.
        safe.findViewById(R.id.tv_phone_num).performClick();
        confirm();
        Activity bind = AppDriver.topActivity(safe);
        assertEquals(BindPhoneActivity.class, bind.getClass());
        ((TextView) bind.findViewById(R.id.edit_phone)).setText("13900000009");
        bind.findViewById(R.id.tv_next).performClick();
        settle();
        ((TextView) bind.findViewById(R.id.edit_pwd)).setText(server.lastSmsCode("13900000009"));
        bind.findViewById(R.id.tv_commit).performClick();
        settle();
        assertTrue(bind.isFinishing());
        // The new number must be saved in the server's userVo and also shown, masked, on the
        // account-safety screen that stayed underneath.
        assertEquals("13900000009", vo("student01").get("mobile").getAsString());
        assertEquals("139****0009", text(safe, R.id.tv_phone_num));

        // Tapping the bound WeChat row and confirming must remove the _wechat entry on the server
        // and switch the label to the unbound text.
        safe.findViewById(R.id.tv_wechat_bind).performClick();
        confirm();
        settle();
        assertFalse(server.user("student01").has("_wechat"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kk_unbind), text(safe, R.id.tv_wechat_bind));
    }

    // ---------------------------------------------------------------- job 4: change password

    @Test
    public void changePasswordIsSavedAndTheNewOneLogsIn() throws Exception {
        Activity safe = openAccountSafe(login("student01", "Study2024"));
        safe.findViewById(R.id.linear_pwd).performClick();
        Activity change = AppDriver.topActivity(safe);
        assertEquals(ChangePwdActivity.class, change.getClass());
        fillPasswords(change, "Study2024", "Better2025", "Better2025");
        change.findViewById(R.id.tv_sure).performClick();
        settle();
        assertTrue(change.isFinishing());
        // The server keeps the password in _password; a fresh LoginActivity then logs in with the
        // new one and lands in MainActivity.
        assertEquals("Better2025", server.user("student01").get("_password").getAsString());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class, AppDriver.logIn(login, "student01", "Better2025").getClass());
    }

    @Test
    public void changePasswordChecksShowTheirTipsAndSendNothing() throws Exception {
        Activity safe = openAccountSafe(login("student01", "Study2024"));
        safe.findViewById(R.id.linear_pwd).performClick();
        Activity change = AppDriver.topActivity(safe);
        // Request count taken before the checks; every failing attempt below must be turned down
        // on the phone without a request.
        int before = server.requests().size();

        // Five characters are too short, so the confirm button stays disabled and no tap is tried.
        fillPasswords(change, "Study2024", "Short", "Short");
        assertFalse(change.findViewById(R.id.tv_sure).isEnabled());
        // A wrong old password is refused with a tip before anything is sent.
        fillPasswords(change, "Wrong2024", "Better2025", "Better2025");
        change.findViewById(R.id.tv_sure).performClick();
        assertTip(change, R.string.kk_old_pwd_fail);
        // Eight digits pass the length check but break the all-digits rule.
        fillPasswords(change, "Study2024", "12345678", "12345678");
        change.findViewById(R.id.tv_sure).performClick();
        assertTip(change, R.string.kk_pwd_cant_pure_num);
        // Differing new and confirmation values give the not-equal tip.
        fillPasswords(change, "Study2024", "Better2025", "Better2026");
        change.findViewById(R.id.tv_sure).performClick();
        assertTip(change, R.string.kk_pwd_not_equals);

        // settle gives any late request time to reach the server, so the unchanged count is not
        // passed by timing alone.
        settle();
        assertEquals(before, server.requests().size());
        assertEquals("Study2024", server.user("student01").get("_password").getAsString());
    }

    // ---------------------------------------------------------------- job 5: first-login password

    @Test
    public void firstLoginAsksForANewPasswordOnce() throws Exception {
        // For student02 the first login lands on the phone-binding guide instead of MainActivity.
        Activity guide = login("student02", "Study2025");
        assertEquals(BindPhoneGuideActivity.class, guide.getClass());
        // Skipping the binding leads to ModifyOriPasswordActivity, where the new password is typed
        // twice.
        guide.findViewById(R.id.next_time).performClick();
        Activity modify = AppDriver.topActivity(guide);
        assertEquals(ModifyOriPasswordActivity.class, modify.getClass());
        ((TextView) modify.findViewById(R.id.pwd1)).setText("Fresh2025");
        ((TextView) modify.findViewById(R.id.pwd2)).setText("Fresh2025");
        modify.findViewById(R.id.confirm).performClick();
        settle();
        assertTrue(modify.isFinishing());
        assertEquals("Fresh2025", server.user("student02").get("_password").getAsString());

        // Launching again with the saved login goes straight to MainActivity, so the password
        // screen is asked for only once; a fresh login with the new password also works.
        Activity loading = AppDriver.launch();
        settle();
        assertEquals(MainActivity.class, AppDriver.topActivity(loading).getClass());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class, AppDriver.logIn(login, "student02", "Fresh2025").getClass());
    }

    // ---------------------------------------------------------------- job 6: notifications

    @Test
    public void notificationSwitchesShowTheServersConfigAndSendAToggle() throws Exception {
        Activity settings = openSettings(login("student01", "Study2024"));
        settings.findViewById(R.id.notify_setting).performClick();
        Activity notify = AppDriver.topActivity(settings);
        assertEquals(NotifySettingActivity.class, notify.getClass());
        settle();
        // All five switches must show on, matching the config the server starts with for this
        // user.
        int[] ids = {R.id.teacher_notify_study_switch, R.id.teacher_notify_class_switch,
                R.id.teacher_notify_work_switch, R.id.teacher_notify_file_switch, R.id.system_notify_switch};
        for (int id : ids) {
            assertTrue(((CompoundButton) notify.findViewById(id)).isChecked());
        }

        // One tap turns off msgWork on the server only; msgStudy stays on.
        notify.findViewById(R.id.teacher_notify_work_switch).performClick();
        settle();
        assertFalse(notifyStatus("student01", "msgWork"));
        assertTrue(notifyStatus("student01", "msgStudy"));

        // A new screen reads the config again after settle, so its unchecked work switch shows the
        // change was stored on the server.
        Activity again = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        settle();
        assertFalse(((CompoundButton) again.findViewById(R.id.teacher_notify_work_switch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.system_notify_switch)).isChecked());
    }

    // ---------------------------------------------------------------- job 7: profile

    @Test
    public void profileShowsTheUserAndANewAvatarBecomesThePortrait() throws Exception {
        Activity main = login("student01", "Study2024");
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.profile_area).performClick();
        Activity profile = AppDriver.topActivity(main);
        assertEquals(ProfileActivity.class, profile.getClass());
        assertEquals("李明", text(profile, R.id.tv_name));
        assertEquals("student01", text(profile, R.id.tv_account));
        assertEquals("晨光实验学校", text(profile, R.id.tv_school));
        assertEquals("八年级八年级(2)班", text(profile, R.id.tv_grade));

        // The picture goes into the files directory and is handed back as the cut path with no
        // original path; pick then uses the cut path for both.
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop.png");
        write(picked, PNG);
        pick(profile, profile.findViewById(R.id.im_header), null, picked.getPath());
        settle();

        String portrait = vo("student01").get("avatar").getAsString();
        assertTrue(portrait, portrait.startsWith(server.url() + "oss/"));
        String object = portrait.substring((server.url() + "oss/").length()).replaceAll("\\?.*", "");
        assertArrayEquals(PNG, server.upload(object));
        // The same address must reach the session and the main screen's header image, which is
        // read from Glide's request on that view.
        assertEquals(portrait, UserSession.getInstance().getPortrait());
        assertEquals(portrait, glideModel(main.findViewById(R.id.im_header)));
    }

    // ---------------------------------------------------------------- job 8: feedback

    @Test
    public void feedbackWithAnImageIsStoredByTheServer() throws Exception {
        Activity advice = openAdvice(login("student01", "Study2024"));
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        write(picked, PNG);
        ((TextView) advice.findViewById(R.id.edit)).setText("回放卡顿");
        ((TextView) advice.findViewById(R.id.contact_edit)).setText("13800000001");
        // The second question type is chosen, which the server must record as questionType 2.
        advice.findViewById(R.id.type_view2).performClick();
        // Here the picked file is passed as the original path with no cut path, the reverse of the
        // avatar case.
        pick(advice, advice.findViewById(R.id.img_add), picked.getPath(), null);
        advice.findViewById(R.id.right_text).performClick();
        settle();

        assertTrue(advice.isFinishing());
        List<JsonObject> feedback = server.feedback();
        assertEquals(1, feedback.size());
        JsonObject sent = feedback.get(0);
        assertEquals("回放卡顿", sent.get("feedbackContent").getAsString());
        assertEquals("13800000001", sent.get("contactWay").getAsString());
        assertEquals(2, sent.get("questionType").getAsInt());
        // No query is cut here, so the upload name is everything after oss/.
        String pic = sent.get("feedbackPicUrl").getAsString();
        assertArrayEquals(PNG, server.upload(pic.substring((server.url() + "oss/").length())));
    }

    @Test
    public void feedbackTextIsFilteredAndLimitedAndAnEmptyFormSendsNothing() throws Exception {
        Activity advice = openAdvice(login("student01", "Study2024"));
        TextView edit = advice.findViewById(R.id.edit);
        // The send button stays off with no text and with only the contact filled, so the feedback
        // text itself is required.
        assertFalse(advice.findViewById(R.id.right_text).isEnabled());
        ((TextView) advice.findViewById(R.id.contact_edit)).setText("13800000001");
        assertFalse(advice.findViewById(R.id.right_text).isEnabled());

        // The character written as a surrogate pair is dropped by the field, leaving the two
        // characters around it.
        edit.setText("好\uD83D\uDE00课");
        assertEquals("好课", edit.getText().toString());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 250; i++) {
            longText.append('字');
        }
        // 250 characters are cut to the 200 the field allows; with text present the send button
        // turns on.
        edit.setText(longText);
        assertEquals(200, edit.getText().length());
        assertTrue(advice.findViewById(R.id.right_text).isEnabled());
        // Emptying the text turns the button off again, and after settle the server must hold no
        // feedback.
        edit.setText("");
        assertFalse(advice.findViewById(R.id.right_text).isEnabled());
        settle();
        assertTrue(server.feedback().isEmpty());
    }

    // ---------------------------------------------------------------- job 9: account deletion

    @Test
    public void accountDeletionNeedsThePasswordAndEndsTheAccount() throws Exception {
        Activity safe = openAccountSafe(login("student01", "Study2024"));
        safe.findViewById(R.id.written_off).performClick();
        Activity agreement = AppDriver.topActivity(safe);
        assertEquals(WrittenOffAgreementActivity.class, agreement.getClass());
        // Agreeing to the terms opens WrittenOffActivity, where the password is asked again.
        agreement.findViewById(R.id.tv_agree).performClick();
        Activity off = AppDriver.topActivity(agreement);
        assertEquals(WrittenOffActivity.class, off.getClass());

        ((TextView) off.findViewById(R.id.pwd)).setText("Wrong2024");
        // With a wrong password the confirmed request fails: the failure tip shows and the server
        // record has no _disabled flag.
        off.findViewById(R.id.commit).performClick();
        confirm();
        settle();
        assertTip(off, R.string.kk_written_off_failed);
        assertFalse(server.user("student01").has("_disabled"));

        ((TextView) off.findViewById(R.id.pwd)).setText("Study2024");
        off.findViewById(R.id.commit).performClick();
        confirm();
        settle();
        // The right password disables the account on the server and sends the app back to login;
        // logging in again stays on LoginActivity with the deleted-account toast.
        assertTrue(server.user("student01").get("_disabled").getAsBoolean());
        Activity login = AppDriver.topActivity(off);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(LoginActivity.class, AppDriver.logIn(login, "student01", "Study2024").getClass());
        assertEquals("该账号已注销", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- steps

    /** From the launcher of a fresh install through the login screen to the screen after it. */
    private static Activity login(String account, String password) throws Exception {
        // logIn returns whichever screen is on top after the attempt, so callers check it:
        // MainActivity for student01, BindPhoneGuideActivity for student02.
        return AppDriver.logIn(AppDriver.openLogin(), account, password);
    }

    private static Activity openSettings(Activity main) {
        // Settings is reached only from MainActivity's My tab, so a login that landed elsewhere
        // fails here first.
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.liner_setting).performClick();
        Activity settings = AppDriver.topActivity(main);
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    private static Activity openAccountSafe(Activity main) throws InterruptedException {
        Activity settings = openSettings(main);
        settings.findViewById(R.id.linear_safe).performClick();
        Activity safe = AppDriver.topActivity(settings);
        assertEquals(AccountSafeActivity.class, safe.getClass());
        // settle lets the account-safety screen load the phone and bind states before they are
        // read.
        settle();
        return safe;
    }

    private static Activity openAdvice(Activity main) {
        Activity settings = openSettings(main);
        settings.findViewById(R.id.linear_advice).performClick();
        Activity advice = AppDriver.topActivity(settings);
        assertEquals(AdviceActivity.class, advice.getClass());
        return advice;
    }

    /** Taps the confirm button of the dialog on top. */
    private static void confirm() {
        // Same as Screens.confirm apart from the null check, which gives a plain failure when no
        // dialog was shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The photo picker after a tap on "add picture": camera and storage granted, the album chosen in
     * the photo dialog, and the library's result handed back to the screen that asked for it.
     */
    private static void pick(Activity host, View add, String path, String cutPath) {
        // Granted before the tap, which the test expects to show the photo dialog next.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.tv_album).performClick();
        // Choosing the album starts the library's picker for a result; that request is taken and
        // answered here, so no picker screen runs.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(PictureConfig.CHOOSE_REQUEST, request.requestCode);
        LocalMedia media = new LocalMedia();
        // With no path given, the cut path stands in for the original too; isCut is set only when
        // a cut path is given.
        media.setPath(path != null ? path : cutPath);
        media.setCutPath(cutPath);
        media.setCut(cutPath != null);
        media.setMimeType("image/png");
        List<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The result reaches host through its activity-result path, matched by the request's
        // intent.
        Shadows.shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(result));
    }

    private static void fillPasswords(Activity change, String old, String pwd, String confirm) {
        ((TextView) change.findViewById(R.id.edit_old_pwd)).setText(old);
        ((TextView) change.findViewById(R.id.edit_new_pwd)).setText(pwd);
        ((TextView) change.findViewById(R.id.edit_confirm_pwd)).setText(confirm);
    }

    /**
     * Reads only the latest toast, so it must follow right after the action whose tip it checks.
     */
    private static void assertTip(Activity screen, int tip) {
        assertEquals(screen.getString(tip), ShadowToast.getTextOfLatestToast());
    }

    private JsonObject vo(String username) {
        // The user's public fields sit under userVo in the server record; underscore-prefixed
        // fields such as _password are read from the record directly.
        return server.user(username).getAsJsonObject("userVo");
    }

    private boolean notifyStatus(String username, String messageType) {
        // Returns the status of the first entry with the given messageType; the test fails when
        // none matches.
        for (com.google.gson.JsonElement e : server.user(username).getAsJsonArray("_notifyConfig")) {
            if (messageType.equals(e.getAsJsonObject().get("messageType").getAsString())) {
                return e.getAsJsonObject().get("notifyStatus").getAsBoolean();
            }
        }
        throw new AssertionError("no config " + messageType);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void write(File file, byte[] data) throws Exception {
        // Creates missing parent directories, then overwrites the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** The address Glide was last asked to load into the image view (Glide 4.8 keeps its request in the view's tag). */
    private static Object glideModel(ImageView view) throws Exception {
        // A null tag means Glide never started a load into this view, which fails the test here.
        Object request = view.getTag();
        assertNotNull(request);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
