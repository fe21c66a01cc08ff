package com.garrotor.droid.adwrapper.common;

import com.garrotor.droid.ads.common.VerveLogger;

/**
 * Warnings of the flexible-UI parsers; VerveLogger writes them to Android's log.
 */
public class SdkLogger {

    private SdkLogger() {
    }

    public static void warnMessage(String message) {
        VerveLogger.warnMessage(message);
    }
}
