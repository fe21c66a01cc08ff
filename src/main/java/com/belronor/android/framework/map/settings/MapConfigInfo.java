package com.belronor.android.framework.map.settings;

import android.util.Log;

/**
 * The map SDK's log switch: debug lines go to the log only once logging is enabled; errors always
 * do.
 */
public class MapConfigInfo {
    private static volatile boolean loggingEnabled;

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void d(String tag, String message) {
        if (loggingEnabled) {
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
