package com.garrotor.droid.ads.common;

/**
 * Debug console output of the caches; VerveLogger does the work.
 */
public class Logger {

    private Logger() {
    }

    public static void log(String message) {
        VerveLogger.log(message);
    }
}
