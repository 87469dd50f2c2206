/*
 * Adapts ServerSwitchDialog to this app's ServerConfig. Each select hook calls the matching
 * ServerConfig setter and returns its boolean result. A server change clears the user session
 * before the superclass handling runs. A restart finishes all activities and opens
 * LoadingActivity.
 */
package ey;

import android.content.Context;
import android.support.annotation.NonNull;

import com.kk.common.BaseApp;
import com.kk.common.UserSession;
import com.kk.common.http.ServerConfig;
import com.kk.opencommon.widget.ServerSwitchDialog;
import com.mimeren.main.LoadingActivity;

import util.UiUtils;

public class StartupDialog extends ServerSwitchDialog {

    public StartupDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected boolean selectRelease() {
        return ServerConfig.setServerRelease();
    }

    @Override
    protected boolean selectDevelop() {
        return ServerConfig.setServerDevelop();
    }

    @Override
    protected boolean selectQa() {
        return ServerConfig.setServerQa();
    }

    @Override
    protected boolean selectOutside() {
        return ServerConfig.setServerOutside();
    }

    @Override
    protected boolean selectBeta() {
        return ServerConfig.setServerBeta();
    }

    @Override
    protected void onServerChanged() {
        // The session is cleared first, so the superclass's handling after a switch does not carry
        // over session data from the previous server.
        UserSession.getInstance().clearSession();
        super.onServerChanged();
    }

    @Override
    protected String getServerName() {
        // The displayed name is looked up from the server mode stored in UserSession.
        return ServerConfig.getServerName(UserSession.getInstance().getServerMode());
    }

    @Override
    protected void restartApp() {
        // Activities are finished before LoadingActivity starts, so the app starts again from the
        // loading screen.
        BaseApp.getInstance().finishAll();
        UiUtils.startActivity(LoadingActivity.class);
    }
}
