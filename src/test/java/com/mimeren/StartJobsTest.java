package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.lang.reflect.Field;

import app.prefs.Preferences;
import com.kk.common.UserSession;
import com.kk.common.http.ApiClient;
import com.kk.common.http.ServerConfig;
import com.mimeren.account.LoginActivity;
import com.mimeren.main.LoadingActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The start jobs, run from the launcher against the school-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = SchoolServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ServerConfig.LOCAL_SERVER_PROPERTY);
    }

    /** A fresh install: no saved session in memory, the client pointed at the stand-in. */
    @Before
    public void setUp() throws Exception {
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, server.url());
        for (Class<?> single : new Class<?>[]{UserSession.class, Preferences.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ApiClient.init().reInit();
    }

    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
    }

    private Activity agreeAndOpenLogin() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity loading = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.tv_agree).performClick();
        LaunchApp.settle();
        Activity login = LaunchApp.topActivity(loading);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    private Activity logIn(Activity login, String account, String password) throws Exception {
        ((TextView) login.findViewById(R.id.edit_account)).setText(account);
        ((TextView) login.findViewById(R.id.edit_pwd)).setText(password);
        if (!login.findViewById(R.id.im_privacy_check).isSelected()) {
            login.findViewById(R.id.im_privacy_check).performClick();
        }
        login.findViewById(R.id.tv_login).performClick();
        LaunchApp.settle();
        return LaunchApp.topActivity(login);
    }

    @Test
    public void firstStartAgreesToPrivacyAndOpensLogin() throws Exception {
        agreeAndOpenLogin();
    }

    @Test
    public void loginOpensMainAndAWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = agreeAndOpenLogin();
        Activity same = logIn(login, "student01", "WrongPass1");
        assertEquals(LoginActivity.class, same.getClass());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        Activity main = logIn(same, "student01", "Study2024");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(main.findViewById(R.id.tab_my_course).isSelected());
    }
}
