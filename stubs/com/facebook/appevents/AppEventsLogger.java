/*
 * Stand-in for the Facebook SDK 4.x (the served facebook-core 16.0.0 no longer has
 * activateApp(Context) and deactivateApp). It holds only what the project calls; no events are
 * sent anywhere.
 */
package com.facebook.appevents;

import android.content.Context;

/**
 * App activation events: only whether the app is active is kept.
 */
public class AppEventsLogger {

    private static boolean activated;

    public static void activateApp(Context context) {
        activated = true;
    }

    public static void deactivateApp(Context context) {
        activated = false;
    }
}
