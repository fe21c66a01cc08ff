/*
 * Stand-in for the Facebook SDK 4.x (the served facebook-core 16.0.0 no longer has
 * activateApp(Context) and deactivateApp). It holds only what the project calls; no events are
 * sent anywhere.
 */
package com.facebook;

import android.content.Context;

/**
 * The SDK's initialization state.
 */
public final class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        initialized = true;
    }
}
