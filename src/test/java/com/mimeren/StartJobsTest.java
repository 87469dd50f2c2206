package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.common.AppConfig;
import com.kk.common.UserSession;
import com.kk.common.http.ServerConfig;
import com.mimeren.account.LoginActivity;
import com.mimeren.main.H5Activity;
import com.mimeren.main.LoadingActivity;
import com.mimeren.main.QuestionnaireDialog;
import com.mimeren.main.SettingActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import ey.AppUpdateDialog;
import ey.PermissionDeniedDialog;
import ey.PrivacyDialog;
import ey.PrivacyPolicyDialog;
import ey.StartupDialog;

/** The start jobs, run from the launcher against the school-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Written by LoopbackOnly from whatever thread opens a connection, which is why it is locked
     * there while written.
     */
    private final List<URI> outside = new ArrayList<>();
    /**
     * Captured when the test instance is built, before setUp swaps the default, so tearDown can
     * put it back.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshInstall();
        // Set after freshInstall; from here on every connection that consults the default selector
        // goes through LoopbackOnly.
        ProxySelector.setDefault(new LoopbackOnly(outside));
    }

    /** The screens go (AppDriver.closeAll); the proxies go back as they were for other test classes. */
    @After
    public void tearDown() {
        AppDriver.closeAll();
        ProxySelector.setDefault(systemProxies);
        // Checked last, after the selector is restored, so a failure here does not leave
        // LoopbackOnly installed for other test classes.
        assertEquals("requests that left the machine", new ArrayList<URI>(), outside);
    }

    @Test
    public void firstStartAgreesToPrivacyAndOpensLogin() throws Exception {
        AppDriver.openLogin();
    }

    @Test
    public void disagreeingTwiceToPrivacyClosesTheApp() throws Exception {
        Activity loading = AppDriver.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        // Refusing the first dialog does not close the app; a second policy dialog shows, and the
        // process is killed only when that one is refused too.
        privacy.findViewById(R.id.tv_disagree).performClick();

        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof PrivacyPolicyDialog);
        assertTrue(second.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        second.findViewById(R.id.tv_disagree).performClick();
        assertTrue(loading.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deniedPhonePermissionShowsPermissionDeniedDialog() throws Exception {
        Activity loading = AppDriver.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        // Agreeing leads to a permission request started for result; the looper is run so the
        // request is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent ask = Shadows.shadowOf(loading).getNextStartedActivityForResult().intent;
        // The answer mimics the system permission screen: READ_PHONE_STATE denied, in the extras
        // the platform uses for permission results.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        Shadows.shadowOf(loading).receiveResult(ask, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDeniedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserSession.getInstance().isPermissionAgreed());
    }

    @Test
    public void loginOpensMainAndAWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = AppDriver.openLogin();
        // A wrong password keeps LoginActivity on top with a non-empty toast; the same screen then
        // logs in and MainActivity opens on the course tab.
        Activity same = AppDriver.logIn(login, "student01", "WrongPass1");
        assertEquals(LoginActivity.class, same.getClass());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        Activity main = AppDriver.logIn(same, "student01", "Study2024");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(main.findViewById(R.id.tab_my_course).isSelected());
    }

    @Test
    public void savedLoginStartsIntoMainAndEveryStudentTabOpensItsPage() throws Exception {
        // This start logs in; restart then starts again and must go straight to MainActivity.
        AppDriver.startLoggedIn("student01", "Study2024");
        Activity main = restart();
        assertEquals(MainActivity.class, main.getClass());
        assertNotNull(Screens.shownPage(main).findViewById(R.id.tv_today));

        // Each tab is checked by a view only its page has, found in the single visible page of the
        // container.
        assertNotNull(openTab(main, R.id.tab_choose_center).findViewById(R.id.grade_filter_btn));
        assertNotNull(openTab(main, R.id.tab_message).findViewById(R.id.message_clear));
        assertNotNull(openTab(main, R.id.tab_homework).findViewById(R.id.dati_tab));
        assertNotNull(openTab(main, R.id.tab_my).findViewById(R.id.liner_setting));
        assertNotNull(openTab(main, R.id.tab_my_course).findViewById(R.id.tv_today));
    }

    @Test
    public void teacherGetsScheduleHomeworkAndMyTabs() throws Exception {
        Activity main = AppDriver.startLoggedIn("teacher01", "Teach2024");
        // Teachers have no course center or message tabs, and their homework page has a tab layout
        // but no dati_tab.
        assertEquals(View.GONE, main.findViewById(R.id.tab_choose_center).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab_message).getVisibility());
        View work = openTab(main, R.id.tab_homework);
        assertNotNull(work.findViewById(R.id.tab_layout));
        assertNull(work.findViewById(R.id.dati_tab));
        assertNotNull(openTab(main, R.id.tab_my).findViewById(R.id.liner_setting));
    }

    @Test
    public void bsaasUserGetsChosenCoursesAndNoHomeworkTab() throws Exception {
        Activity main = AppDriver.startLoggedIn("bsaas01", "Bsaas2024");
        // bsaas users lose the homework tab, and the course center is relabelled and shows chosen
        // courses without the grade filter.
        assertEquals(View.GONE, main.findViewById(R.id.tab_homework).getVisibility());
        assertEquals(main.getString(R.string.kk_choosed_course),
                ((TextView) main.findViewById(R.id.tab_choose_center_txt)).getText().toString());
        View chosen = openTab(main, R.id.tab_choose_center);
        assertNotNull(chosen.findViewById(R.id.my_tab_layout));
        assertNull(chosen.findViewById(R.id.grade_filter_btn));
    }

    @Test
    public void newerVersionShowsTheServersUpdateDialog() throws Exception {
        // The third argument decides whether the update can be closed: at 0 the dialog has a close
        // button, and at 36 further down it does not.
        AppDriver.server().setAppVersion(36, "2.2.0", 0);
        Activity main = AppDriver.startLoggedIn("teacher01", "Teach2024");
        AppUpdateDialog update = showing(AppUpdateDialog.class);
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) update.findViewById(R.id.tv_content)).getText().toString().startsWith("1. 课表支持按年级筛选"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.im_close).getVisibility());
        update.findViewById(R.id.im_close).performClick();
        assertFalse(update.isShowing());

        // Left with back while its download runs, the update installs nothing when it ends.
        main = restart();
        update = showing(AppUpdateDialog.class);
        // Install permission is granted, so the missing install activity below comes from leaving
        // with Back and not from a refused permission.
        Shadows.shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        update.findViewById(R.id.tv_update).performClick();
        update.onBackPressed();
        // settle lets the download end; the file is stored under updateDir named by its version,
        // yet no activity is started.
        AppDriver.settle();
        assertFalse(update.isShowing());
        assertTrue(new File(AppConfig.updateDir, "2.2.0.apk").exists());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        AppDriver.server().setAppVersion(36, "2.2.0", 36);
        main = restart();
        AppUpdateDialog forced = showing(AppUpdateDialog.class);
        assertEquals(View.GONE, forced.findViewById(R.id.im_close).getVisibility());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping update on the forced dialog only shows the network tip,
        // and the dialog stays up.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        forced.findViewById(R.id.tv_update).performClick();
        assertEquals(main.getString(R.string.kk_net_broken), ShadowToast.getTextOfLatestToast());
        assertTrue(forced.isShowing());
    }

    @Test
    public void questionnaireShowsOnceAndNotOnTheNextStart() throws Exception {
        Activity main = AppDriver.startLoggedIn("student01", "Study2024");
        QuestionnaireDialog questionnaire = showing(QuestionnaireDialog.class);
        assertTrue(((TextView) questionnaire.findViewById(R.id.content)).getText().toString().contains("课程满意度调查"));
        questionnaire.findViewById(R.id.go).performClick();
        assertFalse(questionnaire.isShowing());
        Activity page = AppDriver.topActivity(main);
        assertEquals(H5Activity.class, page.getClass());
        assertEquals("课程满意度调查", servedTitle(shadowWeb(page).getLastLoadedUrl()));
        page.finish();

        // Restart must request the list once more yet must not show the dialog again.
        int asked = countRequests("GET k12/common/question/qestionnaireListByUserId");
        assertEquals(MainActivity.class, restart().getClass());
        assertEquals(asked + 1, countRequests("GET k12/common/question/qestionnaireListByUserId"));
        assertNull(showing(QuestionnaireDialog.class));
    }

    @Test
    public void backOnMainAsksBeforeExit() throws Exception {
        Activity main = AppDriver.startLoggedIn("teacher01", "Teach2024");
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(main.getString(R.string.app_exit), Shadows.shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void doubleTapOnLoginTitleSwitchesServerAndRestarts() throws Exception {
        int before = ServerConfig.getServer();
        // Turned off so the title taps open the server picker; the finally block puts back the
        // value the build sets and the previous server.
        AppConfig.restrictedMode = false; // a build with ENABLE_DEBUG_MODE, as testers get
        try {
            Activity login = AppDriver.openLogin();
            login.findViewById(R.id.tv_login_title).performClick();
            login.findViewById(R.id.tv_login_title).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            assertTrue(picker instanceof StartupDialog);
            // Picks whichever server is not current: from QA go to develop, from anything else go
            // to QA.
            int target = before == ServerConfig.ServerType.SERVER_QA
                    ? ServerConfig.ServerType.SERVER_DEVELOP : ServerConfig.ServerType.SERVER_QA;
            picker.findViewById(target == ServerConfig.ServerType.SERVER_QA
                    ? R.id.tv_server_qa : R.id.tv_server_develop).performClick();

            // Switching ends the login screen, saves the mode, clears the token and starts
            // LoadingActivity, which after settle lands on login again.
            assertTrue(login.isFinishing());
            assertEquals(target, UserSession.getInstance().getServerMode());
            assertEquals("", UserSession.getInstance().getLoginToken());
            Activity restarted = AppDriver.topActivity(login);
            assertEquals(LoadingActivity.class, restarted.getClass());
            AppDriver.settle();
            Activity loginAgain = AppDriver.topActivity(restarted);
            assertEquals(LoginActivity.class, loginAgain.getClass());
            // The mode is saved (read back as after a restart); logging in still reaches the stand-in.
            AppDriver.freshInstall();
            assertEquals(target, UserSession.getInstance().getServerMode());
            Activity main = AppDriver.logIn(loginAgain, "teacher01", "Teach2024");
            assertEquals(MainActivity.class, main.getClass());
        } finally {
            AppConfig.restrictedMode = !BuildConfig.ENABLE_DEBUG_MODE;
            ServerConfig.setServer(before);
        }
    }

    @Test
    public void h5PagesOpenWithTheirTitlesAndGoBackThroughWebHistory() throws Exception {
        Activity login = AppDriver.openLogin();
        login.findViewById(R.id.tv_protocol).performClick();
        Activity protocol = AppDriver.topActivity(login);
        assertEquals(H5Activity.class, protocol.getClass());
        assertEquals(AppDriver.server().url() + "service", shadowWeb(protocol).getLastLoadedUrl());
        assertEquals("服务协议", servedTitle(shadowWeb(protocol).getLastLoadedUrl()));

        login.findViewById(R.id.tv_privacy).performClick();
        Activity privacy = AppDriver.topActivity(login);
        assertEquals(login.getString(R.string.kk_privacy_statement), titleOf(privacy));
        // The privacy page is the bundled asset, not a server page; the asset file is read to
        // check it holds the policy text.
        assertEquals(H5Activity.PRIVACY_URL, shadowWeb(privacy).getLastLoadedUrl());
        try (InputStream in = privacy.getAssets().open("privacy.html")) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("隐私政策"));
        }

        // A link followed inside the page; Back goes back in the page, then closes the screen.
        shadowWeb(privacy).pushEntryToHistory(H5Activity.PRIVACY_URL);
        // History now holds two entries; the first Back steps from #contact to the page, and the
        // second has nothing to go back to and finishes the screen.
        shadowWeb(privacy).pushEntryToHistory(H5Activity.PRIVACY_URL + "#contact");
        privacy.onBackPressed();
        assertFalse(privacy.isFinishing());
        assertEquals(H5Activity.PRIVACY_URL, webView(privacy).getUrl());
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());

        // logIn still works from the first login screen after the H5 screens were opened over it.
        Activity main = AppDriver.logIn(login, "teacher01", "Teach2024");
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.liner_setting).performClick();
        Activity settings = AppDriver.topActivity(main);
        assertEquals(SettingActivity.class, settings.getClass());
        // The feedback row in settings opens H5Activity titled as the help center.
        settings.findViewById(R.id.linear_feedback).performClick();
        Activity help = AppDriver.topActivity(settings);
        assertEquals(H5Activity.class, help.getClass());
        assertEquals(login.getString(R.string.kk_help_center), titleOf(help));
    }

    // ---------------------------------------------------------------- helpers

    /** The app started again over its saved data, as after the process was ended. */
    private static Activity restart() throws Exception {
        AppDriver.freshInstall();
        Activity loading = AppDriver.launch();
        // The first settle lets LoadingActivity move on; the second lets the screen now on top
        // finish its own start-up requests before it is returned.
        AppDriver.settle();
        Activity top = AppDriver.topActivity(loading);
        AppDriver.settle();
        return top;
    }

    private static View openTab(Activity main, int tabId) {
        main.findViewById(tabId).performClick();
        // A tab counts as opened only when it is selected and exactly one page is visible, which
        // Screens.shownPage asserts.
        assertTrue(main.findViewById(tabId).isSelected());
        return Screens.shownPage(main);
    }

    private static <T extends Dialog> T showing(Class<T> type) {
        // Returns the first shown dialog of that type that is still showing, or null; the shown
        // list can hold dialogs closed since, hence the isShowing check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    private static int countRequests(String line) {
        int n = 0;
        for (String r : AppDriver.server().requests()) {
            // Matches the start of each recorded request line, method then path, so anything after
            // the given text is ignored.
            if (r.startsWith(line)) {
                n++;
            }
        }
        return n;
    }

    private static String titleOf(Activity h5) {
        return ((TextView) h5.findViewById(com.kk.common.R.id.title)).getText().toString();
    }

    /** The title of the page the stand-in serves at url (the title the H5 screen takes from it). */
    private static String servedTitle(String url) throws Exception {
        // toASCIIString percent-encodes any non-ASCII part of the address before it is opened.
        HttpURLConnection page = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
        assertEquals(url, 200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // The \A delimiter reads the whole body as one token; only the text between the title
            // tags is kept, and with no title the whole body comes back unchanged.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        }
    }

    private static WebView webView(Activity h5) {
        return h5.findViewById(R.id.webview);
    }

    private static ShadowWebView shadowWeb(Activity h5) {
        // The view here is the Tencent WebView; getView gives the platform WebView inside it,
        // which is what Robolectric shadows.
        return Shadows.shadowOf((android.webkit.WebView) webView(h5).getView());
    }

    /** Lets connections go to 127.0.0.1 only; any other is recorded and sent to a closed local port. */
    private static final class LoopbackOnly extends ProxySelector {
        private final List<URI> outside;

        LoopbackOnly(List<URI> outside) {
            this.outside = outside;
        }

        @Override
        public List<Proxy> select(URI uri) {
            // Both loopback names go direct; every other host is added to outside.
            if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            synchronized (outside) {
                outside.add(uri);
            }
            // Plain socket connections come with the socket scheme and need a SOCKS proxy; every
            // other scheme gets an HTTP proxy.
            Proxy.Type type = "socket".equals(uri.getScheme()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
            return Collections.singletonList(new Proxy(type, new InetSocketAddress("127.0.0.1", 1)));
        }

        /**
         * Left empty: the refused address was already recorded in select.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }
}
