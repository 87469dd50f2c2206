/*
 * Drives the replay screens end to end under Robolectric: each test starts from a fresh install on
 * Wi-Fi with the server's playback records cleared, logs in, walks the schedule's week calendar to
 * a lesson and taps its replay button. Time moves only when the helpers idle the main looper in
 * fixed steps (run, play, waitUntil, seconds), with short real sleeps between steps so work on
 * other threads can land before the next step. The assertions read the play bar's text, view
 * state, the Robolectric shadows (toasts, canvas, WebView) and the JSON the server recorded, which
 * is reached through records(), lastWatch() and reports().
 */
package com.mimeren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kk.common.UserSession;
import com.mimeren.main.play.PlayActivity;
import com.mimeren.main.play.PointPicDisplayActivity;
import com.mimeren.main.play.SignalReplayActivity;
import com.mimeren.widget.calenderview.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import schoolserver.PlaybackRoutes;

/**
 * The replay jobs, run from the launcher against the school-server stand-in: the MP4 player
 * (ExoPlayer, which has no decoders here, so the video track is left unplayed and time runs on
 * the player's own clock), mark points, watch time, the web replay and the replay list.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    @After
    public void closeScreens() {
        // Every screen is closed after each test so no activity or player carries over into the
        // next test.
        AppDriver.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        AppDriver.freshInstall();
        // Wi-Fi is the default network; tests that need mobile data switch it before they open the
        // replay.
        network(ConnectivityManager.TYPE_WIFI);
        // Clearing runs after the fresh install, so lastWatch() and progressUploads() see only the
        // requests this test makes.
        records().clear();
    }

    @Test
    public void mp4ReplayAsksOnMobileDataThenPlaysPausesSeeksSpeedsUpAndSwitchesVideos() throws Exception {
        // The network is set before the screen opens: on mobile data the player stays stopped
        // behind the start overlay, which shows a size label instead of playing.
        network(ConnectivityManager.TYPE_MOBILE);
        Activity play = openMp4Replay();
        assertEquals("课程回放（3）", text(play, R.id.tv_video_count));
        assertEquals(List.of("第1讲 一次函数（上）", "第1讲 一次函数（下）", "第1讲 课后答疑"), rowNames(play.findViewById(R.id.recycler_view)));
        TextView start = play.findViewById(R.id.tv_start);
        assertTrue(start.isShown());
        assertEquals("1.3KB", start.getText().toString());
        View playIcon = play.findViewById(R.id.im_play_icon);
        // For 3 s without a tap the icon stays unselected and the position stays at 0, so nothing
        // has started.
        run(3000);
        assertFalse(playIcon.isSelected());
        assertEquals(0, seconds(play));

        // The start tap hides the overlay and playback begins. The later check asks for at least 2
        // s after 3 s of clock, which leaves a second of slack for the start.
        start.performClick();
        assertFalse(start.isShown());
        waitUntil(playIcon::isSelected);
        run(3000);
        assertTrue(seconds(play) >= 2);

        // While paused, 3 s of clock leave the shown position unchanged.
        playIcon.performClick();
        assertFalse(playIcon.isSelected());
        int paused = seconds(play);
        run(3000);
        assertEquals(paused, seconds(play));
        playIcon.performClick();
        assertTrue(playIcon.isSelected());

        // The total is 01:30, so half the track is 45 s. The 45..47 window allows for the ticks
        // that pass between the tap and the read.
        seekTo(play, 0.5f);
        waitUntil(() -> seconds(play) >= 45);
        assertBetween(45, 47, seconds(play));

        // The speed button is tapped after full screen, which requests landscape. run(500) gives
        // the speed list time to appear before a rate is picked.
        play.findViewById(R.id.im_full_screent).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        play.findViewById(R.id.tv_speed).performClick();
        run(500);
        speedRow(play, "1.5X").performClick();
        assertEquals("1.5X", text(play, R.id.tv_speed));
        // At 1.5X, 4 s of clock should add 6 s of video; 5..7 allows one tick either way.
        int before = seconds(play);
        run(4000);
        assertBetween(before + 5, before + 7, seconds(play));

        // 0.99 of 90 s is about 89 s, so the end panel appears within a second and names the next
        // video in the list.
        seekTo(play, 0.99f);
        waitUntil(() -> play.findViewById(R.id.real_play_end).isShown());
        assertEquals("下一节：第1讲 一次函数（下）", text(play, R.id.tv_next_name));
        play.findViewById(R.id.tv_next_play).performClick();
        assertEquals("第1讲 一次函数（下）", text(play, R.id.tv_video_name));
        // Moving to the next video starts a new watch record on the server with that video's
        // resource id. The check waits because the request goes over the network.
        waitUntil(() -> lastWatch().get("resourceId").getAsLong() == 81002);

        play.findViewById(R.id.tv_catalogue).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.list_layout).getVisibility());
        // The third row has no video, so picking it shows the no-video tip instead of playing.
        row(play.findViewById(R.id.recycler_view), "第1讲 课后答疑").performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.tv_no_video_tip).getVisibility());
    }

    @Test
    public void markPointsShowOnTheBarAndTheirPictureOpensFullAndIsSaved() throws Exception {
        Activity play = openMp4Replay();
        View points = play.findViewById(R.id.point_view);
        // Drawing the point view onto a bitmap canvas lets ShadowCanvas record each circle it
        // paints.
        Canvas canvas = new Canvas(Bitmap.createBitmap(points.getWidth(), points.getHeight(), Bitmap.Config.ARGB_8888));
        points.draw(canvas);
        ShadowCanvas drawn = Shadows.shadowOf(canvas);
        // The two mark points sit at 5 s and 40 s of the 90 s video, so their centres are
        // width*5/90 and width*40/90. For example, a 900 px view gives 50 and 400, checked to
        // within 1 px.
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        assertEquals(points.getWidth() * 5 / 90f, drawn.getDrawnCircle(0).centerX, 1);
        assertEquals(points.getWidth() * 40 / 90f, drawn.getDrawnCircle(1).centerX, 1);
        View slide = play.findViewById(R.id.slide_point_area);
        assertEquals(View.GONE, slide.getVisibility());
        // The play starts at 38.5 s, so 2.5 s of play passes the 40 s point and its picture slides
        // in.
        seekTo(play, 38.5f / 90);
        // Frames (the picture's slide) run as the clock moves on, not to their end at each idle.
        ShadowChoreographer.setPaused(true);
        play(2500);
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertEquals("学生标记", text(play, R.id.tv_point_from));

        // Tapping the slide pauses the video and opens the picture screen on top.
        slide.performClick();
        assertFalse(play.findViewById(R.id.im_play_icon).isSelected());
        Activity picture = AppDriver.topActivity(play);
        assertEquals(PointPicDisplayActivity.class, picture.getClass());
        ImageView full = picture.findViewById(R.id.im_pic);
        waitUntil(() -> full.getDrawable() != null);

        // Saving writes into the public Pictures directory. The one file there must match the
        // served picture byte for byte.
        picture.findViewById(R.id.im_save).performClick();
        waitUntil(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/replay/point-9001-40s.png")),
                Files.readAllBytes(saved[0].toPath()));
    }

    /** A point reached while another is shown waits, then slides in once that one has slid out. */
    @Test
    public void aMarkPointReachedWhileAnotherIsShownFollowsIt() throws Exception {
        Activity play = openMp4Replay();
        View slide = play.findViewById(R.id.slide_point_area);
        // The play runs past the 40 s point first, so that point's slide is on screen.
        seekTo(play, 38.5f / 90);
        ShadowChoreographer.setPaused(true);
        play(2500);
        assertEquals("学生标记", text(play, R.id.tv_point_from));
        // Seeking back to 3.5 s passes the 5 s point while the other is still shown. The label
        // stays the same until the first slide has gone.
        seekTo(play, 3.5f / 90);
        play(2500);
        assertEquals("学生标记", text(play, R.id.tv_point_from));
        // After 5 s more the first slide has slid out and the waiting point has slid in, with the
        // other label.
        play(5000);
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertEquals("老师标记", text(play, R.id.tv_point_from));
    }

    @Test
    public void watchTimeGetsAWatchIdAndIsReportedEachMinuteAndOnPauseWithProgressEvery30s() throws Exception {
        Activity play = openMp4Replay();
        // Opening the screen already created a watch record for the first video, with its resource
        // id and serial number.
        JsonObject watch = lastWatch();
        assertEquals(81001, watch.get("resourceId").getAsLong());
        assertEquals("PB9001-1", watch.get("serialNumber").getAsString());

        // After one minute of play one minute report is recorded. There are two progress uploads,
        // one per 30 s. The second one carries a position of about 60 s (50..62 allows for the
        // start) and the 90 s total.
        run(60000);
        assertEquals(List.of(1), reports(lastWatch()));
        List<JsonObject> uploads = records().progressUploads();
        assertEquals(2, uploads.size());
        JsonObject video = uploads.get(1).getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals(81001, video.get("resourceId").getAsLong());
        assertBetween(50, 62, video.get("resourceProgress").getAsInt());
        assertEquals(90, video.get("resourceTotalTime").getAsInt());

        // Pausing sends a report at once, without waiting for the next minute.
        play.findViewById(R.id.im_play_icon).performClick();
        waitUntil(() -> reports(lastWatch()).equals(List.of(1, 1)));
    }

    @Test
    public void watchSecondsAreCountedOnceAndNotWhilePaused() throws Exception {
        Activity play = openMp4Replay();
        View playIcon = play.findViewById(R.id.im_play_icon);
        // 20 s of play and then a pause record a single report of 0, because the minute was not
        // full when the pause came. The 60 s that follow, while paused, add nothing.
        run(20000);
        playIcon.performClick();
        run(60000);
        assertEquals(List.of(0), reports(lastWatch()));

        // The 20 s before the pause still count: the minute is full within about 40 s more.
        playIcon.performClick();
        assertTrue(playIcon.isSelected());
        int more = 0;
        // The loop steps 1 s at a time, for at most 60 s, until a second report arrives. 20 s
        // already played plus 40 s fills the minute, so 41 s allows one second of slack.
        while (reports(lastWatch()).equals(List.of(0)) && more < 60) {
            run(1000);
            more++;
        }
        assertEquals(List.of(0, 1), reports(lastWatch()));
        assertTrue(more + " s after the pause", more <= 41);
    }

    @Test
    public void speedListOffersFiveRatesAndTheBarShowsTheChoice() throws Exception {
        Activity play = openMp4Replay();
        play.findViewById(R.id.im_full_screent).performClick();
        play.findViewById(R.id.tv_speed).performClick();
        run(500);
        RecyclerView speeds = play.findViewById(R.id.speed_recycler_view);
        // The rows are read from the views on screen, in list order. 1.0X starts out selected.
        assertEquals(List.of("0.75X", "1.0X", "1.25X", "1.5X", "2.0X"), rowTexts(speeds));
        assertTrue(speedRow(play, "1.0X").isSelected());

        speedRow(play, "2.0X").performClick();
        assertEquals("2.0X", text(play, R.id.tv_speed));
        assertTrue(speedRow(play, "2.0X").isSelected());
        assertFalse(speedRow(play, "1.0X").isSelected());
        // Picking 1.0X again puts back the bar's default label instead of a rate.
        speedRow(play, "1.0X").performClick();
        assertEquals("倍速", text(play, R.id.tv_speed));
    }

    @Test
    public void playAfterPausingAndSeekingResumesPlayback() throws Exception {
        // Play tapped after a pause and a seek starts the video again instead of pausing it.
        Activity play = openMp4Replay();
        View playIcon = play.findViewById(R.id.im_play_icon);
        waitUntil(playIcon::isSelected);
        run(3000);
        playIcon.performClick();
        assertFalse(playIcon.isSelected());
        seekTo(play, 0.5f);
        // The paused seek happens before play is tapped; the test checks that play then resumes
        // playback and the position moves on.
        run(1000);

        playIcon.performClick();
        assertTrue(playIcon.isSelected());
        int resumed = seconds(play);
        run(3000);
        assertTrue(seconds(play) > resumed);
    }

    @Test
    public void mobileDataReplayStaysStoppedBehindTheOverlayAfterPauseAndResume() throws Exception {
        // Leaving and returning to the screen on mobile data does not start the video unasked.
        network(ConnectivityManager.TYPE_MOBILE);
        Activity play = openMp4Replay();
        View playIcon = play.findViewById(R.id.im_play_icon);
        // Instrumentation runs the real onPause/onResume lifecycle, as leaving and returning to
        // the screen would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(play);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(play);
        run(3000);

        assertFalse(playIcon.isSelected());
        assertTrue(play.findViewById(R.id.tv_start).isShown());
        assertEquals(0, seconds(play));
    }

    @Test
    public void webReplayLoadsTheLessonPageInTheServerModeAndTurnsAndHidesTheTitle() throws Exception {
        Activity main = AppDriver.startLoggedIn("student01", "Study2024");
        // The server mode is set after login and before the replay opens. Mode 2 yields
        // mode=development in the page URL, while the PHP list test, which keeps the default,
        // expects production.
        UserSession.getInstance().setServerMode(2);
        Activity replay = openReplay(main, 7, "导学课 函数的概念");
        assertEquals(SignalReplayActivity.class, replay.getClass());
        assertEquals("导学课 函数的概念", text(replay, R.id.title));
        WebView web = replay.findViewById(R.id.webview);
        waitUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(AppDriver.server().url() + "files/replay/signal.html?lessonId=9051&mode=development",
                Shadows.shadowOf(web).getLastLoadedUrl());

        View titleBar = replay.findViewById(R.id.title_bar);
        // pageSays calls the bridge as the page's script would. Hiding the nav moves the title bar
        // up by 58 dp, which is 58 times the density in pixels, checked to within 1.
        pageSays(web, "{\"key\":\"isShowPlayBackNav\",\"value\":false}");
        run(500);
        assertEquals(-58 * replay.getResources().getDisplayMetrics().density, titleBar.getTranslationY(), 1);
        pageSays(web, "{\"key\":\"isShowPlayBackNav\",\"value\":true}");
        run(500);
        assertEquals(0, titleBar.getTranslationY(), 0);

        // Turning asks for landscape and tells the page the direction through WBSDK.
        replay.findViewById(R.id.turn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, replay.getRequestedOrientation());
        assertEquals("javascript:window.WBSDK.setPlayBackDirection(false)", Shadows.shadowOf(web).getLastEvaluatedJavascript());
        // The first back in landscape only returns to portrait and keeps the screen. The second
        // back finishes it.
        replay.findViewById(R.id.back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, replay.getRequestedOrientation());
        assertEquals("javascript:window.WBSDK.setPlayBackDirection(true)", Shadows.shadowOf(web).getLastEvaluatedJavascript());
        assertFalse(replay.isFinishing());
        replay.findViewById(R.id.back).performClick();
        assertTrue(replay.isFinishing());
    }

    @Test
    public void phpReplayListOpensTheWebReplayAndAnEmptyUrlShowsTheToast() throws Exception {
        // This account's replay list is shown inside the course page, not on a new screen.
        Activity main = AppDriver.startLoggedIn("bsaas01", "Bsaas2024");
        openReplay(main, 2, "第1讲 数形结合");
        ViewGroup page = main.findViewById(R.id.page_my_course_root);
        // The video list belongs to the last child added to the course page root, so it is looked
        // up there rather than by id across the whole page.
        RecyclerView videos = page.getChildAt(page.getChildCount() - 1).findViewById(R.id.recycler_view);
        waitUntil(() -> videos.getChildCount() > 0);
        assertEquals(List.of("数形结合（一）", "数形结合（二）"), rowNames(videos));

        // A video with an empty URL only shows a toast; nothing is opened.
        row(videos, "数形结合（二）").performClick();
        assertEquals("播放地址为空", ShadowToast.getTextOfLatestToast());
        row(videos, "数形结合（一）").performClick();
        Activity replay = AppDriver.topActivity(main);
        assertEquals(SignalReplayActivity.class, replay.getClass());
        assertEquals(AppDriver.server().url() + "files/replay/signal.html?lessonId=9301&part=1&mode=production",
                Shadows.shadowOf((WebView) replay.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Picks the day daysAgo on the schedule's week calendar (swiping back a week keeps the weekday,
     * another day is tapped), taps the lesson's replay and returns the screen on top.
     */
    private static Activity openReplay(Activity main, int daysAgo, String lessonName) throws Exception {
        CalendarView calendar = main.findViewById(R.id.calendarView);
        // This is today's column in a Sunday-first week, from 0 for Sunday to 6 for Saturday.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Weeks to swipe back so that the target day is in view. Example: today is Tuesday (2).
        // For 2 days ago, 2 ≤ 2 gives 0. For 3 days ago, (3-2+6)/7 gives 1. For 7 days ago,
        // (7-2+6)/7 = 11/7 gives 1. For 10 days ago, 14/7 gives 2.
        int weeksBack = daysAgo <= weekday ? 0 : (daysAgo - weekday + 6) / 7;
        Calendar day = Calendar.getInstance();
        // A swipe keeps the weekday, so after weeksBack swipes the selected day should be today
        // minus 7*weeksBack. The wait below checks this by day of month.
        day.add(Calendar.DAY_OF_MONTH, -7 * weeksBack);
        for (int i = 0; i < weeksBack; i++) {
            // A drag from 20% to 80% of the width, left to right, moves the calendar back one
            // week.
            swipe(calendar, calendar.getWidth() * 0.2f, calendar.getWidth() * 0.8f);
        }
        waitUntil(() -> calendar.getSelectedCalendar().getDay() == day.get(Calendar.DAY_OF_MONTH));
        // When the target is not the same weekday, the day is moved to the target and its column
        // is tapped. Example: Tuesday with daysAgo 2 gives Sunday, column 0, so the tap is at x =
        // 0.5*width/7 and y = 50 dp, within the day row.
        if (daysAgo != 7 * weeksBack) {
            day.add(Calendar.DAY_OF_MONTH, 7 * weeksBack - daysAgo);
            int column = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            tap(calendar, (column + 0.5f) * calendar.getWidth() / 7f, 50 * main.getResources().getDisplayMetrics().density);
        }
        RecyclerView lessons = main.findViewById(R.id.page_my_course_root).findViewById(R.id.recycler_view);
        // A one-slot array lets the lambda hand the button out. If more rows match, the last one
        // wins.
        View[] replay = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < lessons.getChildCount(); i++) {
                TextView name = lessons.getChildAt(i).findViewById(R.id.name);
                if (name != null && name.getText().toString().contains(lessonName)) {
                    replay[0] = lessons.getChildAt(i).findViewById(R.id.play_back);
                }
            }
            return replay[0] != null;
        });
        replay[0].performClick();
        return AppDriver.topActivity(main);
    }

    /** Opens the lesson's MP4 replay and waits until the first video is prepared. */
    private static Activity openMp4Replay() throws Exception {
        Activity play = openReplay(AppDriver.startLoggedIn("student01", "Study2024"), 7, "第1讲 一次函数");
        assertEquals(PlayActivity.class, play.getClass());
        // A total time of 01:30 shows that the first video has been prepared and its 90 s length
        // is known.
        waitUntil(() -> text(play, R.id.tv_total_time).equals("01:30"));
        return play;
    }

    /** Runs the main looper in short steps (requests, players) until the condition holds; fails after 10 s. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 100 ms idle give about 10 s of looper time. The 20 ms real sleep in each
        // round lets responses from other threads reach the looper.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("waited in vain");
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // One down, three moves at 1/4, 2/4 and 3/4 of the way, 10 ms apart, and an up at 40 ms,
        // all at mid-height.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the play bar's progress track at a fraction of the video. */
    private static void seekTo(Activity play, float fraction) {
        View track = play.findViewById(R.id.progress_view);
        // The track's width minus 16 dp is treated as the full range, and x is that fraction of
        // it. Example: a 1000 px track at density 2 gives 968, so 0.5 taps at 484.
        float travel = track.getWidth() - 16 * play.getResources().getDisplayMetrics().density;
        tap(track, fraction * travel, track.getHeight() / 2f);
    }

    /** ms of playback in clock steps of 1 s. */
    private static void run(long ms) throws InterruptedException {
        // The last step is shorter when ms is not a whole number of seconds: run(2500) idles 1000,
        // 1000, then 500.
        for (long done = 0; done < ms; done += 1000) {
            ShadowLooper.idleMainLooper(Math.min(1000, ms - done), TimeUnit.MILLISECONDS);
            Thread.sleep(15);
        }
    }

    /** ms of playback with a play-bar tick for every quarter second, as when watching. */
    private static void play(long ms) throws InterruptedException {
        // 2500 ms takes ten 250 ms steps. Each step also sleeps 320 ms of real time, so the run
        // lasts about 3.2 s of wall time.
        for (long done = 0; done < ms; done += 250) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(320);
        }
        // A final 1 ms idle runs whatever the last step posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    }

    /** The position the play bar shows after its next tick, in whole seconds. */
    private static int seconds(Activity play) {
        try {
            // The sleep gives the play bar time to post its next tick, and the 1 ms idle runs it
            // before the text is read.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        String[] mmss = text(play, R.id.tv_play_time).split(":");
        // The text is parsed as mm:ss, so "01:05" gives 65. Any other form throws.
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    private static void assertBetween(int low, int high, int value) {
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }

    /** A message from the replay page to the app (window.AndroidJS.onMessage). */
    private static void pageSays(WebView web, String message) throws Exception {
        // The object the app registered as "AndroidJS" is called by reflection. setAccessible lets
        // the call go through even when the bridge class is not public.
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("AndroidJS");
        Method onMessage = bridge.getClass().getMethod("onMessage", String.class);
        onMessage.setAccessible(true);
        onMessage.invoke(bridge, message);
    }

    /** The label of a rate in the speed list (the label takes the taps). */
    private static View speedRow(Activity play, String label) {
        // The first TextView in the row is returned, not the row itself.
        return firstText(row(play.findViewById(R.id.speed_recycler_view), label));
    }

    private static View row(RecyclerView list, String label) {
        // Only the children currently attached are searched, and each one is matched by its first
        // TextView. A label not on screen fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = firstText(row);
            if (text != null && label.equals(text.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each attached row must hold a tv_video_name; a row without one throws.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_video_name)).getText().toString());
        }
        return names;
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(firstText(list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static TextView firstText(View view) {
        // The search is depth-first with the parent before its children, so a TextView subclass
        // such as a Button or EditText counts as a match.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = firstText(((ViewGroup) view).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static PlaybackRoutes records() {
        return PlaybackRoutes.of(AppDriver.server());
    }

    private static JsonObject lastWatch() {
        List<JsonObject> watches = records().watches();
        // This is the newest watch record. It throws if none has been recorded yet.
        return watches.get(watches.size() - 1);
    }

    private static List<Integer> reports(JsonObject watch) {
        List<Integer> minutes = new ArrayList<>();
        // The report entries become a list of ints, such as [1, 1] after a minute of play and then
        // a pause.
        for (JsonElement m : watch.getAsJsonArray("reports")) {
            minutes.add(m.getAsInt());
        }
        return minutes;
    }

    /** The phone's active network: Wi-Fi or mobile data. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as connected and available, with only its type changing between
        // calls.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(Activity a, int id) {
        // This throws ClassCastException when the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
