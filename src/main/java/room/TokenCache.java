package room;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.kk.opencommon.http.EnvManager;

import du.DebugFlags;
import sdkcore.AppCallback;
import sdkcore.SdkApp;
import util.AppConfig;

/**
 * Start-up of the classroom SDK and its store of the account token. init runs in the main process
 * at application start; initWithMode follows once the user has agreed to the permissions, with
 * the server mode (EnvManager.EnvType: 0 production, 1 QA, 2 development, 3 external) and the
 * host app's callback.
 */
public class TokenCache {

    private static final String PREFS_NAME = "kk_classroom_token";
    private static final String KEY_ACCOUNT_TOKEN = "account_token";

    /**
     * Set by init; null until the SDK has started.
     */
    public static TokenCache instance;

    private AppCallback callback;

    public static void init(Application application) {
        instance = new TokenCache();
        SdkApp.attach(application);
        AppConfig.initialize(application);
    }

    /**
     * Needs init first. Keeps the callback, copies the host's debug switch and points the
     * classroom API at the server of the given mode.
     */
    public static void initWithMode(Application application, int mode, AppCallback callback) {
        instance.callback = callback;
        AppConfig.isDebug = AppConfig.debugMode;
        DebugFlags.isDebug = AppConfig.debugMode;
        EnvManager.setEnv(mode);
    }

    /**
     * The host's callback, or null before initWithMode.
     */
    public static AppCallback getCallback() {
        return instance == null ? null : instance.callback;
    }

    /**
     * Stores the account token (the login account) the classroom SDK signs in with.
     */
    public static void save(String accountToken) {
        prefs().edit().putString(KEY_ACCOUNT_TOKEN, accountToken).apply();
    }

    private static SharedPreferences prefs() {
        return SdkApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
