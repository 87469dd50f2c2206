package com.mimeren;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.common.http.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import schoolserver.SchoolServer;

/**
 * Not a test: starts the program for a person to look at. It starts the school-server stand-in,
 * points the app at it (system property mimeren.server), starts the launcher activity under
 * Robolectric as a phone would, and prints what the screen shows: each visible view's id and text,
 * then the dialog on top, if any.
 * <pre>
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -Dlogin=student01:Study2024
 * </pre>
 * With -Dlogin the privacy dialog is agreed, the permissions granted, and the account and password
 * typed into the login screen, so the run ends on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        SchoolServer server = SchoolServer.start();
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            String login = System.getProperty("login", "");
            if (!login.isEmpty()) {
                Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            if (!login.isEmpty()) {
                activity = logIn(activity, login.split(":", 2));
            }
            settle();
            Activity top = topActivity(activity);
            System.out.println("== " + top.getClass().getName());
            dump(top.getWindow().getDecorView(), "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog " + dialog.getClass().getName());
                dump(dialog.getWindow().getDecorView(), "");
            }
        } finally {
            server.stop();
        }
    }

    private static Activity logIn(Activity activity, String[] account) throws Exception {
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.tv_agree).performClick();
        }
        settle();
        Activity login = topActivity(activity);
        ((TextView) login.findViewById(R.id.edit_account)).setText(account[0]);
        ((TextView) login.findViewById(R.id.edit_pwd)).setText(account.length > 1 ? account[1] : "");
        View privacyCheck = login.findViewById(R.id.im_privacy_check);
        if (!privacyCheck.isSelected()) {
            privacyCheck.performClick();
        }
        login.findViewById(R.id.tv_login).performClick();
        settle();
        return topActivity(login);
    }

    /** Runs the main looper while requests to the stand-in server come back. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Follows started activities, as the system would, and returns the one on top. */
    static Activity topActivity(Activity from) {
        Activity current = from;
        Intent next;
        while ((next = Shadows.shadowOf(current).getNextStartedActivity()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(cls, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
