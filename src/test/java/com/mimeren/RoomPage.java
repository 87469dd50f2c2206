package com.mimeren;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.common.bean.Lesson;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the room tests share: the schedule's join button, shown texts, and the whiteboard page's side. */
final class RoomPage {

    private RoomPage() {
    }

    /** Runs the main looper in short steps until done (at most about 5 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
    static View findJoin(View v, String roomId) {
        if (v.getId() == R.id.tv_join_class && v.getTag() instanceof Lesson
                && roomId.equals(((Lesson) v.getTag()).roomId) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findJoin(g.getChildAt(i), roomId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    /** The shown view with the id in the window, its overlays included. */
    static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
    static WebView page(Activity room) {
        return room.findViewById(R.id.webview);
    }
    /** The page sends AndroidJS.onMessage({key, value}); the room handles it on the main thread. */
    static void pageSends(Activity room, String key, String value) throws Exception {
        Object bridge = Shadows.shadowOf(page(room)).getJavascriptInterface("AndroidJS");
        Method onMessage = bridge.getClass().getMethod("onMessage", String.class);
        onMessage.setAccessible(true);
        onMessage.invoke(bridge, "{\"key\":\"" + key + "\",\"value\":" + value + "}");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
    /** The last window.WBSDK call the room made on the page. */
    static String lastCallToPage(Activity room) {
        return Shadows.shadowOf(page(room)).getLastEvaluatedJavascript();
    }
}
