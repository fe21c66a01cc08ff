package com.belronor.android.framework.map.settings;

import android.util.Log;

/**
 * The map SDK's log switch: debug lines go to the log only once logging is enabled; errors always
 * do.
 */
public class MapConfigInfo {
    /** True while logging is enabled. */
    public static volatile boolean DEBUG;

    public static void enableLogging(boolean enabled) {
        DEBUG = enabled;
    }

    public static boolean isLoggingEnabled() {
        return DEBUG;
    }

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
