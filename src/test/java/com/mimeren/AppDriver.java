package com.mimeren;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmeto.engine.KKRtcEngine;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.http.ApiClient;
import com.kk.common.http.HttpClientProvider;
import com.kk.common.http.ServerConfig;
import com.kk.opencommon.http.RetrofitManager;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.mimeren.account.LoginActivity;
import com.mimeren.main.LoadingActivity;
import com.tencent.smtt.sdk.QbSdk;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.prefs.Preferences;
import app.ui.QqLoginHelper;
import app.web.FileDownloader;
import io.rong.imlib.ChatRoomHub;
import okhttp3.OkHttpClient;
import schoolserver.SchoolServer;
import util.AppSession;

/**
 * Drives the app as a person would, for the job tests: one school-server stand-in per test class,
 * a fresh install per test, the launcher started as the phone starts it, the login screen filled in,
 * and one cleanup (closeAll) that every test class runs in @After, so classes sharing the JVM don't
 * see each other's screens, requests or static state.
 */
public final class AppDriver {
    private static SchoolServer server;
    /** The test class the shared stand-in was started for (each class gets a freshly seeded one). */
    private static String serverClass;
    /** Screens started through this driver in this test, oldest first (closeAll destroys them). */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /** Every screen created in this test, however it was started (closeAll takes them all down). */
    private static final List<Activity> created = new ArrayList<>();
    /** Stand-ins of a test's own (ownServer); closeAll stops them. */
    private static final List<SchoolServer> ownServers = new ArrayList<>();
    /** The application of this test, once the screen recorder is registered with it. */
    private static Application recorded;

    private AppDriver() {
    }

    /**
     * The shared stand-in server of the running test class, started on its first use in the class
     * from the seed: what one class changed on it (orders, bindings, the published version) is
     * not seen by the next class.
     */
    public static synchronized SchoolServer server() {
        String testClass = testClass();
        if (server == null || testClass != null && !testClass.equals(serverClass)) {
            if (server == null) {
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    synchronized (AppDriver.class) {
                        server.stop();
                    }
                }));
            } else {
                server.stop();
            }
            server = SchoolServer.start();
            serverClass = testClass;
        }
        return server;
    }

    /** The JUnit test class on the calling thread's stack, or null off it. */
    private static String testClass() {
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            try {
                Class<?> cls = Class.forName(frame.getClassName(), false, AppDriver.class.getClassLoader());
                if (cls.isAnnotationPresent(org.junit.runner.RunWith.class)) {
                    return cls.getName();
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // a frame of another loader: not a test class
            }
        }
        return null;
    }

    /**
     * Replaces the stand-in with a new one started from the seed, for tests whose jobs change the
     * server's state; the next freshInstall points the app at it.
     */
    public static synchronized SchoolServer freshServer() {
        return freshServer(null);
    }

    /** Like freshServer(), from another seed file (files/ beside it is served); null for the default seed. */
    public static synchronized SchoolServer freshServer(Path seedFile) {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (seedFile != null) {
            server = SchoolServer.start(seedFile, 0);
            serverClass = testClass();
            return server;
        }
        return server();
    }

    /**
     * Where the app is pointed between tests: a closed port on this machine (pom.xml sets the same
     * for the whole test run), so a request made before a test points the app at the stand-in
     * never leaves the machine.
     */
    public static final String NO_SERVER = "http://127.0.0.1:9/";

    /** Points the app at no server, and rebuilds the client that the next test's start uses. */
    public static void offline() {
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, NO_SERVER);
        ApiClient.init().reInit();
    }

    /**
     * A fresh install pointed at the stand-in. A fresh install is a new process: none of the static
     * state an earlier test's app left in this JVM (sessions and caches bound to the earlier test's
     * application, subscribers on the event bus, the last accepted click, the classroom chat) is
     * there; the clients are rebuilt. (What App.onCreate set up for this test stays.) Every screen the test creates from here on is recorded for
     * closeAll.
     */
    public static void freshInstall() throws Exception {
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, server().url());
        // No X5 core loads under Robolectric; without this the TBS SDK asks Tencent's servers for one.
        QbSdk.forceSysWebView();
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> single : new Class<?>[]{UserSession.class, Preferences.class, AppSession.class,
                QqLoginHelper.class, EventBus.class}) {
            setStatic(single, single == EventBus.class ? "defaultInstance" : "instance", null);
        }
        // canProceed compares with SystemClock, which starts again in every test.
        setStatic(ToastUtils.class, "lastClickTime", 0L);
        ChatRoomHub.reset();
        // The KK media engine keeps its gateway connection and reporter in statics until deInitialize.
        new KKRtcEngine().deInitialize();
        ApiClient.init().reInit();
        RetrofitManager.getInstance().reInit();
        // Robolectric leaves the manifest's content providers uninstalled; the system would install them.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.mimeren.com.liulishuo.okdownload");
        keepOffTheNetwork();
        // The phone's storage has room (Robolectric reports 0 free blocks unless told).
        ShadowStatFs.registerStats("/", 262144, 131072, 131072);
        if (recorded != app) {
            recorded = app;
            app.registerActivityLifecycleCallbacks(new ScreenRecorder());
        }
    }

    /**
     * Requests through the JVM's proxy selector (HttpURLConnection, OkHttp) to any host but this
     * machine's loopback go to a closed local port, so that libraries that call home (TBS asks
     * cfg.imtt.qq.com for its core) reach no other host.
     */
    private static void keepOffTheNetwork() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                boolean local = "127.0.0.1".equals(host) || "localhost".equals(host);
                return Collections.singletonList(local ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Clears what the app stored (a second user's login in one test starts clean). */
    public static void clearAppData() {
        Application app = RuntimeEnvironment.getApplication();
        String[] stored = new File(app.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String name : stored == null ? new String[0] : stored) {
            app.getSharedPreferences(name.replaceAll("\\.xml$", ""), 0).edit().clear().commit();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A stand-in server of the test's own (for tests that change the server's state or need other
     * rows): seeded from stubs/server/seed.json after edit has changed it, its files served as usual.
     */
    public static SchoolServer ownServer(Consumer<JsonObject> edit) throws Exception {
        Path seedDir = Paths.get("stubs/server").toAbsolutePath();
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(seedDir.resolve("seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        Path dir = Files.createTempDirectory("seed");
        Files.createSymbolicLink(dir.resolve("files"), seedDir.resolve("files"));
        Path file = Files.write(dir.resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        dir.toFile().deleteOnExit();
        dir.resolve("files").toFile().deleteOnExit();
        file.toFile().deleteOnExit();
        SchoolServer own = SchoolServer.start(file, 0);
        ownServers.add(own);
        return own;
    }

    /** A fresh install pointed at the given stand-in (see ownServer). */
    public static void freshInstall(SchoolServer own) throws Exception {
        freshInstall();
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, own.url());
        ApiClient.init().reInit();
        RetrofitManager.getInstance().reInit();
    }

    /** A fresh install on the test's own stand-in, logged in; returns the main screen. */
    public static Activity startLoggedIn(SchoolServer own, String account, String password) throws Exception {
        freshInstall(own);
        Activity main = logIn(openLogin(), account, password);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(Robolectric.buildActivity(LoadingActivity.class, launch));
    }

    /** First start: agree to the privacy dialog, permission granted, ends on the login screen. */
    public static Activity openLogin() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity loading = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.tv_agree).performClick();
        }
        settle();
        Activity login = topActivity(loading);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /**
     * Types the account and password, ticks the privacy box and taps login; returns the top screen
     * once what it asked the server for on opening has come back.
     */
    public static Activity logIn(Activity login, String account, String password) throws Exception {
        ((TextView) login.findViewById(R.id.edit_account)).setText(account);
        ((TextView) login.findViewById(R.id.edit_pwd)).setText(password);
        if (!login.findViewById(R.id.im_privacy_check).isSelected()) {
            login.findViewById(R.id.im_privacy_check).performClick();
        }
        login.findViewById(R.id.tv_login).performClick();
        settle();
        Activity top = topActivity(login);
        settle();
        return top;
    }

    /** From a fresh install to the screen after login (MainActivity for a seeded user). */
    public static Activity startLoggedIn(String account, String password) throws Exception {
        freshInstall();
        return logIn(openLogin(), account, password);
    }

    /**
     * Runs the main looper (its clock too, 200 ms a round) until the app has settled: no request to
     * a stand-in is in flight, nothing on the main looper is due now and, for the first three
     * seconds, nothing is due within 1.5 s (a ticking countdown is due all the time), four rounds
     * in a row; at most 12 s of the app's time.
     */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 60 && quiet < 4; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long next = ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis();
            boolean due = i < 15 && next != 0 && next - SystemClock.uptimeMillis() <= 1500;
            boolean busy = inFlight() > 0 || !ShadowLooper.shadowMainLooper().isIdle() || due;
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Requests of the app's HTTP clients not yet done, and requests the stand-ins are answering. */
    static int inFlight() {
        int n = 0;
        for (OkHttpClient client : clients()) {
            n += client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        }
        if (server != null) {
            n += server.answering();
        }
        for (SchoolServer own : ownServers) {
            n += own.answering();
        }
        return n;
    }

    /** The app's HTTP clients built so far: the API client's, the classroom API's, the downloader's. */
    private static List<OkHttpClient> clients() {
        List<OkHttpClient> clients = new ArrayList<>();
        clients.add(HttpClientProvider.getInstance().getClient());
        try {
            Field retrofit = RetrofitManager.class.getDeclaredField("instance");
            retrofit.setAccessible(true);
            Object manager = retrofit.get(null);
            if (manager != null) {
                Field client = RetrofitManager.class.getDeclaredField("httpClient");
                client.setAccessible(true);
                clients.add((OkHttpClient) client.get(manager));
            }
            Field downloader = FileDownloader.class.getDeclaredField("instance");
            downloader.setAccessible(true);
            Object files = downloader.get(null);
            if (files != null) {
                Field client = FileDownloader.class.getDeclaredField("client");
                client.setAccessible(true);
                clients.add((OkHttpClient) client.get(files));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        clients.remove(null);
        return clients;
    }

    /** Follows started activities, as the system would, and returns the one on top. */
    public static Activity topActivity(Activity from) {
        Activity current = from;
        Intent next;
        while ((next = Shadows.shadowOf(current).getNextStartedActivity()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = open(Robolectric.buildActivity(cls, next));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    private static Activity open(ActivityController<? extends Activity> screen) {
        opened.add(screen);
        return screen.setup().get();
    }

    /**
     * The cleanup every test class runs in @After, while this test's main looper still holds what
     * its windows posted: destroys the screens this test created (through this driver or not),
     * newest first and each once, as leaving the app would (timers and listeners stop); takes what
     * is still on the window manager (dialogs, popups) off it, so no later frame of theirs runs in
     * the next test; drops the requests still in flight, stops the test's own stand-ins and points
     * the app at no server.
     */
    public static void closeAll() {
        try {
            for (int i = opened.size() - 1; i >= 0; i--) {
                if (!opened.get(i).get().isDestroyed()) {
                    opened.get(i).destroy();
                }
            }
            for (int i = created.size() - 1; i >= 0; i--) {
                if (!created.get(i).isDestroyed()) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(created.get(i));
                }
            }
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            for (String name : windows.getViewRootNames()) {
                View root = windows.getRootView(name);
                if (root != null && root.isAttachedToWindow()) {
                    windows.removeView(root, true);
                }
            }
        } finally {
            opened.clear();
            created.clear();
            for (OkHttpClient client : clients()) {
                client.dispatcher().cancelAll();
            }
            // Cancelled calls post their failures from their own threads: let them land in this test's looper.
            for (int i = 0; i < 100 && inFlight() > 0; i++) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (SchoolServer own : ownServers) {
                own.stop();
            }
            ownServers.clear();
            offline();
        }
    }

    /** Records every screen created in the test. */
    private static final class ScreenRecorder implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            created.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
