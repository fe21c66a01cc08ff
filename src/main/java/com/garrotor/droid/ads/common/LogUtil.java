package com.garrotor.droid.ads.common;

/**
 * Warnings of the CSS parsers; VerveLogger writes them to Android's log.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void warnMessage(String message) {
        VerveLogger.warnMessage(message);
    }
}
