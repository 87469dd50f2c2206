/*
 * Wraps the Logger library behind one static switch. Every method returns at once on a null text
 * and logs only while debugEnabled is true, and Logger.t(tag) applies the given tag to that single
 * call only.
 */
package com.kk.common;

import com.orhanobut.logger.Logger;

public class AppLog {

    /*
     * 如果打开日志输出
     */
    public static boolean debugEnabled = false;


    /**
     * 输出调试信息日志
     */
    public static void debug(String tag, String text) {
        if (text == null) {
            return;
        }
        if (debugEnabled) {
            // debugEnabled starts false, so nothing is logged until other code sets it to true.
            Logger.t(tag).d(text);
        }
    }

    /**
     * 输出错误信息日志
     */
    public static void error(String tag, String text) {
        if (text == null) {
            return;
        }
        if (debugEnabled) {
            Logger.t(tag).e(text);
        }
    }

    /**
     * 输出详细日志
     */
    public static void verbose(String tag, String text) {
        if (text == null) {
            return;
        }
        if (debugEnabled) {
            // The cast selects Logger's d(Object) overload rather than d(String, Object...).
            Logger.t(tag).d((Object) text);
        }
    }

    /**
     * 输出关键流程提示信息
     */
    public static void info(String tag, String text) {
        if (text == null) {
            return;
        }
        if (debugEnabled) {
            Logger.t(tag).i(text);
        }
    }

    /**
     * 输出调试信息日志和异常描述信息
     */
    public static void debugWithThrowable(String tag, String text, Throwable throwable) {
        // A null text also drops the throwable. Both throwable variants log at error level.
        if (text == null) {
            return;
        }
        if (debugEnabled) {
            Logger.t(tag).e(throwable, text);
        }
    }

    /**
     * 输出错误信息日志和异常描述信息
     */
    public static void errorWithThrowable(String tag, String text, Throwable throwable) {
        if (text == null) {
            return;
        }
        if (debugEnabled) {
            Logger.t(tag).e(throwable, text);
        }
    }

    /**
     * 输出警告信息日志
     */
    public static void warn(String tag, String text) {
        if (text == null) {
            return;
        }
        if (debugEnabled) {
            Logger.t(tag).w(text);
        }
    }
}
