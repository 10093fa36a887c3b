/*
 * Routes every logging call through one private println, so the aliases differ only in level. e,
 * error, logError and printException log at ERROR; d, debug, log and print log at DEBUG; info and
 * logInfo log at INFO. print is the only method that uses the fixed "policy" tag.
 */
package com.fennoto.policy.utils;

import android.util.Log;

/**
 * 日志工具：各方法都交给 println(级别, tag, 内容)
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "policy";

    private static void println(int priority, String tag, String msg) {
        // String.valueOf makes a null message log as the text "null".
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void printException(String tag, Throwable t) {
        println(Log.ERROR, tag, Log.getStackTraceString(t));
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }
}
