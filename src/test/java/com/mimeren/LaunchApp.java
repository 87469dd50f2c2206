package com.mimeren;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the program for a person to look at. It starts the school-server stand-in,
 * points the app at it (system property mimeren.server), starts the launcher activity under
 * Robolectric as a phone would, and prints what the screen shows: each visible view's id and text,
 * then the dialog on top, if any.
 * <pre>
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -Dlogin=student01:Study2024
 * </pre>
 * With -Dlogin the privacy dialog is agreed, the permission granted, and the account and password
 * typed into the login screen, so the run ends on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppDriver.freshInstall();
        String login = System.getProperty("login", "");
        Activity activity;
        if (login.isEmpty()) {
            activity = AppDriver.launch();
        } else {
            String[] account = login.split(":", 2);
            activity = AppDriver.logIn(AppDriver.openLogin(), account[0], account.length > 1 ? account[1] : "");
        }
        AppDriver.settle();
        Activity top = AppDriver.topActivity(activity);
        System.out.println("== " + top.getClass().getName());
        dump(top.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getName());
            dump(dialog.getWindow().getDecorView(), "");
        }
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
