package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mimeren.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start jobs, run from the launcher against the school-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshInstall();
    }

    @Test
    public void firstStartAgreesToPrivacyAndOpensLogin() throws Exception {
        AppDriver.openLogin();
    }

    @Test
    public void loginOpensMainAndAWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = AppDriver.openLogin();
        Activity same = AppDriver.logIn(login, "student01", "WrongPass1");
        assertEquals(LoginActivity.class, same.getClass());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        Activity main = AppDriver.logIn(same, "student01", "Study2024");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(main.findViewById(R.id.tab_my_course).isSelected());
    }
}
