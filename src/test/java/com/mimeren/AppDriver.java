package com.mimeren;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kk.common.UserSession;
import com.kk.common.http.ApiClient;
import com.kk.common.http.ServerConfig;
import com.kk.opencommon.http.RetrofitManager;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.mimeren.account.LoginActivity;
import com.mimeren.main.LoadingActivity;
import com.tencent.smtt.sdk.QbSdk;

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
import schoolserver.SchoolServer;

/**
 * Drives the app as a person would, for the job tests: one school-server stand-in per test class,
 * a fresh install per test, the launcher started as the phone starts it, the login screen filled in.
 */
public final class AppDriver {
    private static SchoolServer server;
    /** Screens started so far in this test, oldest first (closeAll destroys them). */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private AppDriver() {
    }

    /** The stand-in server of this JVM, started on first use. */
    public static synchronized SchoolServer server() {
        if (server == null) {
            server = SchoolServer.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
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

    /** A fresh install pointed at the stand-in: no session in memory, the client rebuilt. */
    public static void freshInstall() throws Exception {
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, server().url());
        // No X5 core loads under Robolectric; without this the TBS SDK asks Tencent's servers for one.
        QbSdk.forceSysWebView();
        Application app = RuntimeEnvironment.getApplication();
        String[] stored = new File(app.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String name : stored == null ? new String[0] : stored) {
            app.getSharedPreferences(name.replaceAll("\\.xml$", ""), 0).edit().clear().commit();
        }
        for (Class<?> single : new Class<?>[]{UserSession.class, Preferences.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ApiClient.init().reInit();
        RetrofitManager.getInstance().reInit();
        // Robolectric leaves the manifest's content providers uninstalled; the system would install them.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.mimeren.com.liulishuo.okdownload");
        keepOffTheNetwork();
        // The phone's storage has room (Robolectric reports 0 free blocks unless told).
        ShadowStatFs.registerStats("/", 262144, 131072, 131072);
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
        return SchoolServer.start(file, 0);
    }

    /** A fresh install pointed at the given stand-in (see ownServer). */
    public static void freshInstall(SchoolServer own) throws Exception {
        freshInstall();
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, own.url());
        ApiClient.init().reInit();
        RetrofitManager.getInstance().reInit();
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

    /** Types the account and password, ticks the privacy box and taps login; returns the top screen. */
    public static Activity logIn(Activity login, String account, String password) throws Exception {
        ((TextView) login.findViewById(R.id.edit_account)).setText(account);
        ((TextView) login.findViewById(R.id.edit_pwd)).setText(password);
        if (!login.findViewById(R.id.im_privacy_check).isSelected()) {
            login.findViewById(R.id.im_privacy_check).performClick();
        }
        login.findViewById(R.id.tv_login).performClick();
        settle();
        return topActivity(login);
    }

    /** From a fresh install to the screen after login (MainActivity for a seeded user). */
    public static Activity startLoggedIn(String account, String password) throws Exception {
        freshInstall();
        return logIn(openLogin(), account, password);
    }

    /** Runs the main looper while requests to the stand-in server come back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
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
     * Destroys the screens this test started, newest first, as leaving the app would: their timers
     * and listeners stop before the next test runs.
     */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).destroy();
        }
        opened.clear();
    }
}
