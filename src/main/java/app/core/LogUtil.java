package app.core;

import util.Logger;

/**
 * Log calls of the classroom web layer; written through util.Logger.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
