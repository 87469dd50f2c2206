/*
 * Drives the live classroom through Robolectric. Each test logs in, taps the schedule's join
 * button for room ROOM, fakes the page-loaded event and the page's room-status message, and then
 * checks two things side by side: the RtcGateway's record of members, streams, subscriptions and
 * media flags, and the surfaces and voice view in the room window. setUp registers a front camera
 * and grants camera and microphone permission before any room opens; tearDown closes every
 * activity. All polling goes through the private waitFor, which returns silently on timeout, so
 * each assertion after it repeats the condition and gives the real failure.
 */
package com.mimeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galmeto.engine.ArtemisHttpServer;
import com.galmeto.engine.KKRtcEngine;
import com.galmeto.engine.previewEngine.KkGLSurfaceView;
import com.google.gson.JsonObject;
import com.kk.opencommon.widget.VoiceView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.rong.imlib.ChatRoomHub;
import schoolserver.RtcGateway;

/**
 * The live classroom's media on the default play tool (the KK engine): bsaas01 (uid 30001) in the
 * small class of room 700602, the gateway stand-in found by the engine's probe on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcJobsTest {
    /**
     * ROOM is the room id every gateway query uses; ME is the signed-in user's id, which also
     * begins the own stream names, as in ME + "_1" = "30001_1".
     */
    private static final String ROOM = "700602";
    private static final String ME = "30001";

    /**
     * Built in setUp from AppDriver.server() after the fresh install, so each test reads a gateway
     * bound to that run's server.
     */
    private RtcGateway gateway;

    @Before
    public void setUp() throws Exception {
        // Both resets run before the gateway is bound, so each test starts from AppDriver's fresh
        // install and a reset ChatRoomHub rather than from the previous test's state.
        AppDriver.freshInstall();
        ChatRoomHub.reset();
        gateway = RtcGateway.of(AppDriver.server());
        // Camera 1 is registered as front-facing with orientation 270, and both permissions are
        // granted before any room opens, so the engine finds a device and permission when it
        // starts the local stream.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Runs after every test; the leaving test also calls it itself mid-test, so a second call
        // here must be harmless.
        AppDriver.closeAll();
    }

    /** Job 1: entering the room joins the gateway's room, publishes the camera and shows it. */
    @Test
    public void enteringTheRoomJoinsTheGatewayAndPublishesTheLocalStream() throws Exception {
        Activity room = enterSmallClass();
        assertNotNull(localView(room));
        // A config for ME's stream 1 appears only once the engine has published, so members and
        // streams are read after it exists.
        waitFor(() -> gateway.config(ROOM, ME, 1) != null);
        assertEquals(Arrays.asList(ME), gateway.members(ROOM));
        // Exactly one stream, number 1 of ME, is expected; a second publish by the room would make
        // this list longer.
        assertEquals(Arrays.asList(ME + "_1"), gateway.streams(ROOM));
        assertTrue(gateway.config(ROOM, ME, 1).get("audio").getAsBoolean());
    }

    /** Job 2: the teacher publishing in the room shows as a remote surface; leaving removes it. */
    @Test
    public void anotherPublisherAppearsAsARemoteSurfaceAndGoesWhenItLeaves() throws Exception {
        Activity room = enterSmallClass();
        waitFor(() -> gateway.config(ROOM, ME, 1) != null);
        // The teacher (user 20001) joins and publishes on the gateway directly, with no app
        // involved, so only the app's reaction is under test.
        RtcGateway.Member teacher = gateway.join(ROOM, "20001");
        teacher.publish(1);
        // Waits for both the screen and the gateway, since the surface and the subscription arrive
        // by separate paths.
        waitFor(() -> remoteViews(room).size() == 1 && gateway.subscriptions(ROOM, ME).size() == 1);
        assertEquals(1, remoteViews(room).size());
        assertEquals(Arrays.asList("20001_1"), gateway.subscriptions(ROOM, ME));

        // The teacher leaves without unpublishing first, so the app must drop the surface and the
        // subscription from the leave alone.
        teacher.leave();
        waitFor(() -> remoteViews(room).isEmpty() && gateway.subscriptions(ROOM, ME).isEmpty());
        assertTrue(remoteViews(room).isEmpty());
        assertTrue(gateway.subscriptions(ROOM, ME).isEmpty());
    }

    /** Job 3: the own voice view shows the microphone's level; the mic button mutes and unmutes it. */
    @Test
    public void theMicButtonMutesTheSentAudioAndTheVoiceViewFollows() throws Exception {
        Activity room = enterSmallClass();
        // voiceOf climbs from the local surface to the stream window that holds it and returns
        // that window's voice view.
        VoiceView voice = voiceOf(localView(room));
        waitFor(() -> voice.getVoice() > 0);
        assertTrue(voice.getVoice() > 0);

        // The first click mutes. Three places are checked in turn: the voice level drops to 0, the
        // engine's send stream reports audio muted, and the gateway's flag turns false a little
        // later.
        room.findViewById(R.id.im_nosound_hori).performClick();
        waitFor(() -> voice.getVoice() == 0);
        assertEquals(0, voice.getVoice());
        // engineOf finds the media engine by reflection; the cast only holds while the room runs
        // the Urtc engine.
        assertTrue(((rtc.engine.UrtcEngine) engineOf(room)).getSendStream().isMuteAudio());
        waitFor(() -> !sends(ROOM, "audio"));
        assertFalse(sends(ROOM, "audio"));
        // A second click on the same button unmutes, and the gateway's audio flag must come back.
        room.findViewById(R.id.im_nosound_hori).performClick();
        waitFor(() -> sends(ROOM, "audio"));
        assertTrue(sends(ROOM, "audio"));

        // The camera starts closed; the menu's entry opens it on the gateway too.
        assertFalse(sends(ROOM, "video"));
        // The camera entry lives in the "more" menu, so the menu is opened first; the entry is
        // looked up from the decor view because RoomPage.find also searches overlays.
        room.findViewById(R.id.im_more_hori).performClick();
        RoomPage.find(room.getWindow().getDecorView(), R.id.tv_close_camera).performClick();
        waitFor(() -> sends(ROOM, "video"));
        assertTrue(sends(ROOM, "video"));
    }

    /** Whether the gateway holds the own stream as sending audio or video. */
    private boolean sends(String room, String kind) {
        // Reads the flag from the gateway's config for ME's stream 1; that config must already
        // exist, because a null config would throw here.
        return gateway.config(room, ME, 1).get(kind).getAsBoolean();
    }

    /** Job 4: the collected stats are posted to the stats URL; the engine's own server answers them. */
    @Test
    public void statsArePostedAndServedOnLoopback() throws Exception {
        enterSmallClass();
        // Opening a ServerSocket on port 0 makes the OS choose a free port; the socket is closed
        // at once and only the number is kept.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The static default port is set before start(), so the engine's server binds to the
        // chosen port.
        ArtemisHttpServer.HTTP_DEFAULT_PORT = port;
        ArtemisHttpServer.getInstance().start();
        try {
            // Waits until the server's "rtcStats" records hold a post with an "up" entry for ROOM,
            // meaning the app's own upload stats reached the stats URL.
            waitFor(() -> hasUpStats(AppDriver.server().classroomRecords("rtcStats")));
            assertTrue(hasUpStats(AppDriver.server().classroomRecords("rtcStats")));

            // The engine's HTTP server answers the stats query with a non-empty "rtcStatus" array;
            // the whole answer is the failure message, so its content shows on failure.
            JSONObject answer = new JSONObject(get("http://127.0.0.1:" + port + "/urtc/getrtcstats?id=1"));
            assertTrue(answer.toString(), answer.getJSONArray("rtcStatus").length() > 0);
            // Any other path gets a JSON body whose "error" reads "Invalid API".
            assertEquals("Invalid API", new JSONObject(get("http://127.0.0.1:" + port + "/other?id=1")).getString("error"));

            // This device only: no other origin's page may read the answer, no other host may ask.
            assertNull(new URL("http://127.0.0.1:" + port + "/other").openConnection().getHeaderField("Access-Control-Allow-Origin"));
            // For each up interface, every non-loopback IPv4 address is tried on the same port. A
            // connect within 1 s fails the test; an IOException (refused or timed out) counts as
            // not served.
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (nic.isUp() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(address, port), 1000);
                            fail("stats served on " + address);
                        } catch (IOException notServed) {
                            // refused, as meant
                        }
                    }
                }
            }
        } finally {
            // Stopped in finally, so the server and its port are released even when an assertion
            // above fails.
            ArtemisHttpServer.getInstance().stop();
        }
    }

    /** Job 5: leaving the room leaves the gateway's room and releases the engine. */
    @Test
    public void leavingTheRoomLeavesTheGatewayAndReleasesTheEngine() throws Exception {
        Activity room = enterSmallClass();
        waitFor(() -> gateway.config(ROOM, ME, 1) != null);
        // The room is finished and then every activity is closed; only after that must the gateway
        // be empty and the engine's static server cleared.
        room.finish();
        AppDriver.closeAll();
        waitFor(() -> gateway.members(ROOM).isEmpty() && KKRtcEngine.getKkRTCServer() == null);
        // The message carries the gateway log and the members, which shows what happened when the
        // leave never arrived.
        assertTrue(gateway.log() + " " + gateway.members(ROOM), gateway.members(ROOM).isEmpty());
        assertTrue(gateway.log().contains(ME + " leave"));
        assertNull(KKRtcEngine.getKkRTCServer());
    }

    /**
     * The publishers diff: a user's first stream joins, a second stream of the same user joins
     * alone, a dropped stream goes offline alone; the user gone takes the rest.
     */
    @Test
    public void thePublishersDiffReportsEachStreamThatCameOrWent() throws Exception {
        // Walks one user's streams through the diff: publishing 1 and then 2 subscribes to each in
        // turn, dropping 1 keeps 2, and leaving clears everything.
        Activity room = enterSmallClass();
        waitFor(() -> gateway.config(ROOM, ME, 1) != null);
        RtcGateway.Member teacher = gateway.join(ROOM, "20001");
        teacher.publish(1);
        waitFor(() -> gateway.subscriptions(ROOM, ME).size() == 1);
        teacher.publish(2);
        waitFor(() -> gateway.subscriptions(ROOM, ME).size() == 2);
        assertEquals(Arrays.asList("20001_1", "20001_2"), gateway.subscriptions(ROOM, ME));
        // Two subscribed streams still give one remote surface, so the screen shows one view per
        // user, not one per stream.
        assertEquals(1, remoteViews(room).size());

        teacher.unpublish(1);
        waitFor(() -> gateway.subscriptions(ROOM, ME).size() == 1);
        assertEquals(Arrays.asList("20001_2"), gateway.subscriptions(ROOM, ME));
        // After stream 1 is dropped, the user's surface stays, because stream 2 is still live.
        assertEquals(1, remoteViews(room).size());

        teacher.leave();
        waitFor(() -> remoteViews(room).isEmpty() && gateway.subscriptions(ROOM, ME).isEmpty());
        assertTrue(remoteViews(room).isEmpty());
        assertTrue(gateway.subscriptions(ROOM, ME).isEmpty());
    }

    /**
     * Transactions: a session answer reaches the session's transaction (then the room join
     * follows); a room message without a session is refused; an unknown transaction is dropped.
     */
    @Test
    public void answersReachTheTransactionTheyNameAndRoomMessagesNeedASession() throws Exception {
        enterSmallClass();
        // Waits for ME among the gateway's members, which comes only after the session exists and
        // the join was sent.
        waitFor(() -> gateway.members(ROOM).contains(ME));
        assertTrue(gateway.log().contains(ME + " join"));
        // the join came after the session: the gateway refuses room messages without one
        assertEquals(1, gateway.log().stream().filter((ME + " join")::equals).count());

        com.galmeto.engine.KKRtcServer server = KKRtcEngine.getKkRTCServer();
        assertNotNull(server.getSessionId());
        List<String> errors = new ArrayList<>();
        // A standalone transaction whose two callbacks append to errors, so the order of the list
        // shows which callback each answer reached.
        com.galmeto.engine.KkCreateSessionTransaction refused = new com.galmeto.engine.KkCreateSessionTransaction(
                new com.galmeto.engine.IKkSessionCreationCallbacks() {
                    @Override
                    public void onSessionCreationSuccess(JSONObject obj) {
                        errors.add("success");
                    }

                    @Override
                    public void onCallbackError(String error) {
                        errors.add(error);
                    }
                });
        // An "error" answer hands error.reason to onCallbackError, and a "success" answer calls
        // onSessionCreationSuccess, giving ["no session", "success"].
        refused.reportSuccess(new JSONObject("{\"Kk\":\"error\",\"error\":{\"reason\":\"no session\"}}"));
        refused.reportSuccess(new JSONObject("{\"Kk\":\"success\",\"data\":{\"id\":7}}"));
        assertEquals(Arrays.asList("no session", "success"), errors);

        // String.valueOf also covers a null id. A success answer naming unknown transaction "999"
        // must leave the live server's session id unchanged.
        String before = String.valueOf(server.getSessionId());
        server.receivedNewMessage(new JSONObject("{\"Kk\":\"success\",\"transaction\":\"999\",\"data\":{\"id\":1}}"));
        assertEquals(before, String.valueOf(server.getSessionId()));
    }

    // ---------------------------------------------------------------- helpers

    /** bsaas01 enters the small class from the schedule; the page loaded and the room status came. */
    private static Activity enterSmallClass() throws Exception {
        // Logs in, waits for the shown join button tagged with ROOM's lesson, taps it, and takes
        // the started room as the top activity.
        Activity main = AppDriver.startLoggedIn("bsaas01", "Bsaas2024");
        waitFor(() -> RoomPage.findJoin(main.getWindow().getDecorView(), ROOM) != null);
        RoomPage.findJoin(main.getWindow().getDecorView(), ROOM).performClick();
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Activity room = AppDriver.topActivity(main);
        WebView page = RoomPage.page(room);
        // The shadow WebView runs no page, so the room's onPageFinished is called by hand with the
        // last loaded URL, and the page's first message (status 1, mic on) is pushed through the
        // AndroidJS bridge.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        RoomPage.pageSends(room, "roomStats", "{\"status\":1,\"mic\":true}");
        waitFor(() -> localView(room) != null);
        return room;
    }

    /** Runs the main looper in short steps until done (at most about 10 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows up to 500 rounds. Each round advances the main looper by 10 ms and then sleeps 10
        // ms, so work on other threads (engine, gateway) also moves forward.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first walk that adds every SurfaceView in the tree, nested ones included, in layout
     * order.
     */
    private static void surfaces(View v, List<SurfaceView> out) {
        if (v instanceof SurfaceView) {
            out.add((SurfaceView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static KkGLSurfaceView localView(Activity room) {
        List<SurfaceView> all = new ArrayList<>();
        surfaces(room.getWindow().getDecorView(), all);
        // The first KkGLSurfaceView in tree order is taken as the local preview; the result is
        // null while none is laid out yet.
        return (KkGLSurfaceView) all.stream().filter(s -> s instanceof KkGLSurfaceView).findFirst().orElse(null);
    }

    private static List<SurfaceView> remoteViews(Activity room) {
        List<SurfaceView> all = new ArrayList<>();
        surfaces(room.getWindow().getDecorView(), all);
        // Every SurfaceView that is not a KkGLSurfaceView counts as remote, so a second local-type
        // view would not be counted here.
        all.removeIf(s -> s instanceof KkGLSurfaceView);
        return all;
    }

    /** The voice view of the stream window that holds the surface. */
    private static VoiceView voiceOf(View surface) {
        // Climbs one parent at a time and searches each ancestor's subtree, so the nearest
        // enclosing window's voice view is found first. The walk stops at the root, whose parent
        // is not a View.
        for (View v = surface; v.getParent() instanceof View; v = (View) v.getParent()) {
            View voice = v.findViewById(R.id.voice_view);
            if (voice instanceof VoiceView) {
                return (VoiceView) voice;
            }
        }
        throw new AssertionError("no voice view beside the surface");
    }

    private static rtc.engine.BaseEngine engineOf(Activity room) throws Exception {
        // Walks the room's class and its superclasses, takes the first field of a RoomControl
        // type, and returns that control's media engine.
        for (Class<?> c = room.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (com.kk.room.openlive.room.RoomControl.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return ((com.kk.room.openlive.room.RoomControl<?>) f.get(room)).getMediaEngine();
                }
            }
        }
        throw new AssertionError("no room control");
    }

    /**
     * True once any post has an "array" array holding an entry with flowType "up" and roomId ROOM;
     * an entry missing either field would throw.
     */
    private static boolean hasUpStats(List<JsonObject> posts) {
        for (JsonObject post : posts) {
            if (post.has("array") && post.get("array").isJsonArray()) {
                for (com.google.gson.JsonElement e : post.getAsJsonArray("array")) {
                    if ("up".equals(e.getAsJsonObject().get("flowType").getAsString())
                            && ROOM.equals(e.getAsJsonObject().get("roomId").getAsString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both timeouts are 3 s. The "\A" delimiter makes the whole body one token; an empty body
     * makes next() throw NoSuchElementException.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }
}
