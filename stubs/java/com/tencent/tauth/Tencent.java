// Stand-in for the QQ Open SDK's Tencent (com.tencent.tauth), which Maven Central does not serve.
// QQ sign-in is not available here: login answers as the user cancelling it (onCancel) and the
// session stays invalid. Only a test's own call to setTestLoginResult makes login answer signed in
// with the given response.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {

    /** What login returns when it is not signed in. */
    public static final int ERROR_UNAVAILABLE = -1;

    private static JSONObject testLoginResult;

    private final String appId;
    private boolean sessionValid;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** For tests only: the response a login answers with; null (the default) means not signed in. */
    public static void setTestLoginResult(JSONObject result) {
        testLoginResult = result;
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        sessionValid = answer(listener);
        return sessionValid ? 0 : ERROR_UNAVAILABLE;
    }

    public void logout(Context context) {
        sessionValid = false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        answer(listener);
        return true;
    }

    private static boolean answer(IUiListener listener) {
        JSONObject result = testLoginResult;
        if (result == null) {
            listener.onCancel();
            return false;
        }
        listener.onComplete(result);
        return true;
    }
}
