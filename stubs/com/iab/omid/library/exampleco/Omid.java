/*
 * Stand-in for the IAB Open Measurement SDK (OM SDK, 1.2 API, partner build), which is handed out
 * per partner and served by no registry here. It keeps only the session state the project drives;
 * nothing is measured or sent.
 */
package com.iab.omid.library.exampleco;

import android.content.Context;

public final class Omid {

    private static final String VERSION = "1.2.0";
    private static boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /** Activates the SDK when the caller was built against this API version. */
    public static boolean activateWithOmidApiVersion(String omidApiVersion, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        if (VERSION.equals(omidApiVersion)) {
            active = true;
        }
        return active;
    }

    public static boolean isActive() {
        return active;
    }
}
