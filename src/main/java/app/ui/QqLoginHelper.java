/*
 * Runs QQ authorization through the Tencent SDK and posts the resulting openid and access token as
 * a QQBack event. One lazily created instance shares a static Tencent object made with the
 * application context. login starts authorization only when no session is valid, and the host
 * Activity must forward its onActivityResult so the SDK can deliver the response to the listener
 * from the latest login call. Errors and cancellation only show a toast.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.event.EventPoster;

import com.kk.common.BaseApp;
import com.kk.common.ToastUtils;
import com.mimeren.R;
import com.mimeren.bean.QQBack;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * @desc: QQ授权登录
 */

public class QqLoginHelper {

    private static QqLoginHelper instance;
    private static Tencent tencent;
    private QqLoginListener loginListener;
    public static final String APP_ID = "YOUR_QQ_APP_ID";

    private QqLoginHelper() {
    }

    public static QqLoginHelper getInstance() {
        if (instance == null)
            instance = new QqLoginHelper();
        return instance;
    }

    private void initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, BaseApp.getInstance());
        }
    }

    public void login(Activity activity) {
        initTencent();
        if (tencent == null)
            return;
        // With a valid session nothing is started and no event is posted.
        if (!tencent.isSessionValid()) {
            loginListener = new QqLoginListener();
            tencent.login(activity, "all", loginListener);
        }
    }

    public void logout() {
        if (tencent != null)
            tencent.logout(BaseApp.getInstance());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK never reach the listener, so no toast is shown for them
        // either.
        if (tencent != null &&  resultCode == Activity.RESULT_OK)
            Tencent.handleResultData(intent, loginListener);
    }
    private class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // Responses that are not a JSONObject are ignored; missing keys become empty strings
            // through optString.
            if (response instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) response;
                String openid = jsonObject.optString("openid");
                String accessToken = jsonObject.optString("access_token");
                String expires = jsonObject.optString("expires_in");
                QQBack data = new QQBack();
                data.openid = openid;
                data.accessToken = accessToken;
                data.appId = APP_ID;
                EventPoster.postTypedPayload(7, data);
            }

        }

        @Override
        public void onError(UiError error) {
            ToastUtils.show(R.string.kk_authorize_failed);
        }

        @Override
        public void onCancel() {
            ToastUtils.show(R.string.kk_authorize_canceled);
        }

    }


}
