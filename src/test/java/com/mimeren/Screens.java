package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adapter.BaseListAdapter;
import schoolserver.SchoolServer;

/** Finding and working the views of the main screen's pages and list screens, for the job tests. */
final class Screens {
    private Screens() {
    }

    /** The one visible page in MainActivity's container. */
    static View shownPage(Activity main) {
        ViewGroup container = main.findViewById(R.id.container);
        List<View> visible = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                visible.add(container.getChildAt(i));
            }
        }
        assertEquals(1, visible.size());
        return visible.get(0);
    }

    /** A file the stand-in serves under /files/. */
    static Path served(String path) {
        return Paths.get("stubs/server/files", path).toAbsolutePath();
    }

    /**
     * Runs the main looper until the app is quiet: no new request reached the server and nothing
     * is left to run on the main thread for a few rounds (a quicker AppDriver.settle).
     */
    static void quiet(SchoolServer server) throws InterruptedException {
        int stable = 0;
        int last = -1;
        for (int i = 0; i < 150 && stable < 4; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
            int now = server.requests().size();
            stable = now == last && AppDriver.inFlight() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle() ? stable + 1 : 0;
            last = now;
        }
    }

    /** Taps the positive button of the alert on top. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The view of the pager's page at position (ViewPager keeps the position in its LayoutParams). */
    static View page(ViewPager pager, int position) throws Exception {
        Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
        f.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLayoutParams() instanceof ViewPager.LayoutParams
                    && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                    && f.getInt(child.getLayoutParams()) == position) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    static RecyclerView list(View page) {
        return page.findViewById(R.id.recycler_view);
    }

    /** The rows a paged list holds. */
    static int rows(RecyclerView list) {
        return ((BaseListAdapter<?>) list.getAdapter()).getData().size();
    }

    /** The row of the list holding a text view that shows exactly text, scrolled into view; null when none. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holds(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** True when the view or one of its descendants is a text view showing exactly text. */
    static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the grade picker, drags its wheel down by rows and confirms. */
    static void pickGrade(Activity info, int rows) {
        info.findViewById(R.id.grade_view).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.loopView);
        float rowHeight = 40 * info.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 300 - rows * rowHeight, 0));
        picker.findViewById(R.id.ok).performClick();
    }
}
