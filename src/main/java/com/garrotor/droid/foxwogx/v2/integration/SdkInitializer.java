package com.garrotor.droid.foxwogx.v2.integration;

import android.content.Context;

import com.facebook.k0.b_2;
import com.facebook.s;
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
        // Both checks must pass. With event logging disabled nothing is called, and once s.p() is
        // true, s.d is not called again.
        if (VerveUtils.hasFacebookEventLogging(a_Context) && !s.p()) {
            s.d(a_Context);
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
            b_2.a(a_Context);
        }
    }

    /**
     * Deactivates the reporting of app-activated events to Facebook
     * @param a_Context - Context
     */
    public static void deactivateAppEvents(Context a_Context){
        if (VerveUtils.hasFacebookEventLogging(a_Context)) {
            b_2.b(a_Context);
        }
    }

}
