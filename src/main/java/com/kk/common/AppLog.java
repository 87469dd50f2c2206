package com.kk.common;

import fe.j_2;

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
            j_2.a(tag).d(text);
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
            j_2.a(tag).e(text);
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
            j_2.a(tag).a((Object) text);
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
            j_2.a(tag).b(text);
        }
    }

    /**
     * 输出调试信息日志和异常描述信息
     */
    public static void debugWithThrowable(String tag, String text, Throwable throwable) {
        if (text == null) {
            return;
        }
        if (debugEnabled) {
            j_2.a(tag).a(throwable, text);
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
            j_2.a(tag).a(throwable, text);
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
            j_2.a(tag).c(text);
        }
    }
}
