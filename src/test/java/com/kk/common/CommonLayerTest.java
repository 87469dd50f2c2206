/*
 * Checks that UserSession's values survive a rebuild of the object and what clearSession keeps,
 * and which strings ToastUtils.isPhoneNumber accepts. freshSession drops the singleton so that the
 * next getInstance makes a new object. The assertions therefore only pass if the values were
 * stored outside the old object.
 */
package com.kk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonLayerTest {

    private static UserSession freshSession() throws Exception {
        // Relies on UserSession keeping its singleton in a private static field named instance; if
        // that field is renamed, getDeclaredField throws.
        Field f = UserSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        // For a static field the target object is null, and the value written is also null.
        f.set(null, null);
        return UserSession.getInstance();
    }

    @Test
    public void userSessionRestoresLoginInANewInstance() throws Exception {
        UserSession session = freshSession();
        session.setLoginName("student01");
        session.setLoginPwd("secret1");
        session.setLoginToken("tok-123");
        session.setUserId(42);
        session.setUserType("TEACHER");
        session.setPlatformType(10);

        // The role checks below follow from the user type and platform type set above, as the new
        // instance reads them back.
        UserSession restored = freshSession();
        assertEquals("student01", restored.getLoginName());
        assertEquals("tok-123", restored.getLoginToken());
        assertEquals(42, restored.getUserId());
        assertTrue(restored.isTeacher());
        assertTrue(restored.isBsaas());
        assertTrue(restored.isPasswordCheckRequired());

        // Logging out keeps the login name and password but forgets the user.
        restored.clearSession();
        UserSession afterLogout = freshSession();
        // After logout the token reads back as an empty string, not null.
        assertEquals("", afterLogout.getLoginToken());
        assertEquals("student01", afterLogout.getLoginName());
        assertFalse(afterLogout.isTeacher());
        assertFalse(afterLogout.isBsaas());
    }

    @Test
    public void phoneNumberCheck() {
        // Eleven digits starting with 1 pass; ten digits, a leading 2, a letter or an empty string
        // fail.
        assertTrue(ToastUtils.isPhoneNumber("13812345678"));
        assertFalse(ToastUtils.isPhoneNumber("1381234567"));
        assertFalse(ToastUtils.isPhoneNumber("23812345678"));
        assertFalse(ToastUtils.isPhoneNumber("1381234567a"));
        assertFalse(ToastUtils.isPhoneNumber(""));
    }
}
