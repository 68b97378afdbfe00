/*
 * Passes debug and info lines on to AppLogger, so they appear only while AppLogger.debug is set.
 */
package com.qihoo360.safescanner.log;

public final class LogUtils {

    public static final String DEFAULT_TAG = "SafeScanner";

    public static void debug(String tag, String message) {
        AppLogger.debug(tag, message);
    }

    public static void info(String tag, String message) {
        AppLogger.info(tag, message);
    }
}
