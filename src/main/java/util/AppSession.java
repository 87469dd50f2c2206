package util;

import android.content.Context;
import android.content.SharedPreferences;

import sdkcore.SdkApp;

/**
 * The classroom user's session, kept in its own private SharedPreferences file: the user's id,
 * nickname and token for the classroom API, and a few per-device room settings. Missing values
 * read as 0, "" or false.
 */
public class AppSession {

    private static final String PREFS_NAME = "kk_classroom_session";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_HAND_HIDDEN = "hand_hidden";
    private static final String KEY_EYE_MODE = "eye_mode";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEY_ENV = "env";

    private static volatile AppSession instance;

    private final SharedPreferences prefs;

    private AppSession(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppSession getInstance() {
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AppSession(SdkApp.getContext());
                }
            }
        }
        return instance;
    }

    public static AppSession get() {
        return getInstance();
    }

    /**
     * The signed-in user's own classroom id. getUid is the same id under the name some callers
     * use.
     */
    public int getUserId() {
        return prefs.getInt(KEY_USER_ID, 0);
    }

    public int getUid() {
        return getUserId();
    }

    public String getNickname() {
        return prefs.getString(KEY_NICKNAME, "");
    }

    public String getNickName() {
        return getNickname();
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    public boolean isHandHidden() {
        return prefs.getBoolean(KEY_HAND_HIDDEN, false);
    }

    /**
     * Eye-care mode: the room dims its picture with a shadow layer while it is on.
     */
    public boolean isEyeMode() {
        return prefs.getBoolean(KEY_EYE_MODE, false);
    }

    public void setEyeMode(boolean eyeMode) {
        prefs.edit().putBoolean(KEY_EYE_MODE, eyeMode).apply();
    }

    public boolean isShadowEnabled() {
        return isEyeMode();
    }

    public void setKeyboardHeight(int keyboardHeight) {
        prefs.edit().putInt(KEY_KEYBOARD_HEIGHT, keyboardHeight).apply();
    }

    /**
     * Stores the classroom server environment (EnvManager.EnvType).
     */
    public void saveEnv(int env) {
        prefs.edit().putInt(KEY_ENV, env).apply();
    }

    /**
     * Keeps the classroom user that the room token exchange answered with.
     */
    public void setUser(int userId, String nickname, String token) {
        prefs.edit()
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_NICKNAME, nickname)
                .putString(KEY_TOKEN, token)
                .apply();
    }

    /**
     * Forgets the signed-in user (id, nickname, token); device settings stay.
     */
    public void clear() {
        prefs.edit()
                .remove(KEY_USER_ID)
                .remove(KEY_NICKNAME)
                .remove(KEY_TOKEN)
                .apply();
    }
}
