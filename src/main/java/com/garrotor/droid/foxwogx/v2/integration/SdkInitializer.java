package com.garrotor.droid.foxwogx.v2.integration;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

/**
 * Provides access to the smaller SDKs that are being utilized by app
 */
public class SdkInitializer {

    /**
     * Initializes Facebook SDK if Facebook event logging is enabled
     * and SDK has not been initialized already
     * @param a_Context - Context
     */
    public static void initFacebook(Context a_Context){
        // Both checks must pass. With event logging disabled nothing is called, and once the SDK is
        // initialized, it is not initialized again.
        if (VerveUtils.hasFacebookEventLogging(a_Context) && !FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(a_Context);
        }
    }

    /**
     * Activates the reporting of app-activated events to Facebook
     * @param a_Context - Context
     */
    public static void activateAppEvents(Context a_Context){
        // Same guard as initFacebook, so turning off event logging makes this and
        // deactivateAppEvents do nothing.
        if (VerveUtils.hasFacebookEventLogging(a_Context)) {
            AppEventsLogger.activateApp(a_Context);
        }
    }

    /**
     * Deactivates the reporting of app-activated events to Facebook
     * @param a_Context - Context
     */
    public static void deactivateAppEvents(Context a_Context){
        if (VerveUtils.hasFacebookEventLogging(a_Context)) {
            AppEventsLogger.deactivateApp(a_Context);
        }
    }

}
