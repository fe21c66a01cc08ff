package com.garrotor.droid.ads.common;

/**
 * Whether debug logging is on, as the analytics handler asks it; VerveLogger holds the switch.
 */
public class DebugLogging {

    private DebugLogging() {
    }

    public static boolean isEnabled() {
        return VerveLogger.isEnabled();
    }
}
