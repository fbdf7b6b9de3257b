/*
 * Wraps android.util.Log at four levels and writes only while enableDefaultLog is true. Otherwise
 * each call returns -1 and prints nothing. A null message becomes an empty string before logging.
 */
package com.galdavik.utils;

import android.util.Log;

/**
 * 日志工具类
 * Log输出
 */
public class LogHelper {
    /**
     * Set through LogCollector.setDebugMode, but the four methods here never read it.
     */
    public static boolean DEBUG = false;
    public static boolean enableDefaultLog = false;
    /**
     * Negative, so a caller can tell a skipped line from a real Log result.
     */
    private static final int RETURN_NOLOG = -1;

    public static int i(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        if (enableDefaultLog) {
            return Log.i(tag, msg);
        }
        return RETURN_NOLOG;
    }

    public static int d(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        if (enableDefaultLog) {
            return Log.d(tag, msg);
        }
        return RETURN_NOLOG;
    }

    public static int e(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        if (enableDefaultLog) {
            return Log.e(tag, msg);
        }
        return RETURN_NOLOG;
    }

    public static int w(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        if (enableDefaultLog) {
            return Log.w(tag, msg);
        }
        return RETURN_NOLOG;
    }
}
