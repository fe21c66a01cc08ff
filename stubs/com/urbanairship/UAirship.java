/*
 * Stand-in for the Urban Airship SDK (urbanairship-core 7-9), which no registry here serves. It
 * holds only what the project calls; a push arrives only through PushManager.deliverPush.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;

/**
 * The SDK singleton. takeOff makes it and tells the callback it is ready.
 */
public class UAirship {

    private static UAirship sharedAirship;
    private static Application application;

    private final AirshipConfigOptions options;
    private final RichPushInbox inbox = new RichPushInbox();
    private final PushManager pushManager = new PushManager();

    private UAirship(AirshipConfigOptions options) {
        this.options = options;
    }

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback readyCallback) {
        if (!options.isValid()) {
            throw new IllegalArgumentException("Application configuration is invalid.");
        }
        UAirship.application = application;
        if (sharedAirship == null) {
            sharedAirship = new UAirship(options);
        }
        if (readyCallback != null) {
            readyCallback.onAirshipReady(sharedAirship);
        }
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static boolean isFlying() {
        return sharedAirship != null;
    }

    /**
     * Throws until takeOff has run.
     */
    public static UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    public RichPushInbox getInbox() {
        return inbox;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
