/*
 * Forwards log lines and named events to one registered LogCallback, which is held in static state
 * through a weak reference. Level-based calls reach onLog and name-based calls reach onEvent.
 * nativeLog first converts an integer level.
 */
package com.le.utils.common;

import java.lang.ref.WeakReference;

public class LeLogUtils {

    /**
     * Held weakly: once the caller drops its own reference, the callback can be collected and
     * logging silently stops.
     */
    private static WeakReference<LogCallback> callbackRef = null;

    public static void log(LogLevel level, String message) {
        if (callbackRef != null) {
            LogCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onLog(level, message);
            }
        }
    }

    public static void log(String name, String message) {
        if (callbackRef != null) {
            LogCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onEvent(name, message);
            }
        }
    }

    public static String formatMessage(String name, String message) {
        return "<" + name + "> - " + message;
    }

    public static String buildMessage(String name, String message) {
        return formatMessage(name, message);
    }

    public static void logEvent(String name, String data) {
        log(name, data);
    }

    /**
     * Maps 0 to ERROR, 1 to WARNING, 2 to INFO and 3 to DEBUG; any other value, such as 7, also
     * becomes DEBUG.
     */
    public static void nativeLog(int level, String message) {
        LogLevel level2;
        switch (level) {
            case 0:
                level2 = LogLevel.ERROR;
                break;
            case 1:
                level2 = LogLevel.WARNING;
                break;
            case 2:
                level2 = LogLevel.INFO;
                break;
            case 3:
                level2 = LogLevel.DEBUG;
                break;
            default:
                level2 = LogLevel.DEBUG;
                break;
        }
        log(level2, message);
    }

    public static void nativeLog2(String source, String message) {
        log(source, message);
    }

    /**
     * Replaces any earlier callback; passing null stores an empty reference, which silences
     * logging.
     */
    public static void setLogCallback(LogCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }
}
