package com.galmeto.engine;

import android.util.Log;

/**
 * The engine's log: debug and error lines under the engine's tags.
 */
public class KkLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
