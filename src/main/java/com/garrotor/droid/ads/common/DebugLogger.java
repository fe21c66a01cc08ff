package com.garrotor.droid.ads.common;

/**
 * Debug console output under the name the weather screens use; VerveLogger does the work.
 */
public class DebugLogger {

    private DebugLogger() {
    }

    public static void log(String message) {
        VerveLogger.log(message);
    }
}
