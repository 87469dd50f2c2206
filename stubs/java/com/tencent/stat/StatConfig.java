// Stand-in for Tencent MTA's StatConfig (com.tencent.stat), which Maven Central does not serve.
// It keeps the settings it is given.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    private static boolean debugEnable;
    private static String installChannel;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setInstallChannel(Context context, String channel) {
        installChannel = channel;
    }

    public static String getInstallChannel(Context context) {
        return installChannel;
    }
}
