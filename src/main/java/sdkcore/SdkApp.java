package sdkcore;

import android.content.Context;

/**
 * Application context of the classroom SDK. TokenCache.init attaches it once in the main process;
 * until then getContext returns null.
 */
public class SdkApp {

    private static Context context;

    public static void attach(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
