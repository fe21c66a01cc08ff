package com.garrotor.droid.ads.common;

import android.content.ContentValues;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Logging helper. Debug output is disabled; warnings and errors always go to Android's log.
 */

public class VerveLogger {

    private static final String TAG = "Verve";
    @SuppressWarnings("FieldCanBeLocal")
    private static final boolean DEBUG = false;

    private VerveLogger() {
    }

    /**
     * Does nothing: debug output is off, so messages passed here are discarded.
     */
    public static void log(String message) {
    }

    /**
     * Returns the same stream unchanged.
     */
    public static InputStream wrapStream(String caller, InputStream stream) throws IOException {
        return stream;
    }

    public static void logValues(String caller, ContentValues values) {
    }

    public static void logThrowable(String caller, Throwable t) {
    }

    public static void setEnabled(boolean enabled) {
    }

    /**
     * Always false; setEnabled has no effect.
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * Same as isEnabled.
     */
    public static boolean isDebugEnabled() {
        return isEnabled();
    }

    public static void dumpValues(String methodName, ContentValues values) {
    }

    /**
     * Warnings and errors are always logged to Android's log, and these are
     * always enabled.
     */
    public static void warn(String message, Throwable exception) {
        Log.w(TAG, message, exception);
    }

    public static void warn(String message) {
        warnMessage(message);
    }

    public static void warnMessage(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
