/*
 * Wraps android.util.Log behind the static debug switch; log joins its messages with spaces, and d
 * is another name for debug.
 */
package com.qihoo360.safescanner.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * Debug and info lines are written only while debug is set; errors always.
 */
public final class AppLogger {

    /**
     * False until set, so debug and info output stays silent by default.
     */
    public static boolean debug;

    public static void log(String tag, Object... messages) {
        debug(tag, TextUtils.join(" ", messages));
    }

    public static void d(String tag, Object message) {
        debug(tag, message);
    }

    public static void debug(String tag, Object message) {
        if (debug) {
            // String.valueOf turns a null message into "null" instead of failing.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, Object message) {
        if (debug) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }
}
