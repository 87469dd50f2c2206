// Stand-in for Tencent MTA's StatCrashReporter (com.tencent.stat), which Maven Central does not
// serve. With the Java crash handler on, uncaught exceptions are logged and passed on to the
// handler that was there before; the native switch is only kept.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatCrashReporter {

    private static final String TAG = "StatCrashReporter";
    private static StatCrashReporter reporter;

    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean javaCrashHandlerStatus;
    private boolean jniNativeCrashStatus;

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (reporter == null) {
            reporter = new StatCrashReporter();
        }
        return reporter;
    }

    public void setJavaCrashHandlerStatus(boolean enable) {
        if (enable == javaCrashHandlerStatus) {
            return;
        }
        javaCrashHandlerStatus = enable;
        if (enable) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                Log.e(TAG, "crash in " + thread.getName(), e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            });
        } else {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
    }

    public void setJniNativeCrashStatus(boolean enable) {
        jniNativeCrashStatus = enable;
    }
}
