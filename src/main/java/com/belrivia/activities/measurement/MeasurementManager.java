package com.belrivia.activities.measurement;

import android.content.Context;
import android.webkit.WebView;

import e.c.a.a.a.e.a_2;
import e.c.a.a.a.e.b_2;
import e.c.a.a.a.e.c_2;
import e.c.a.a.a.e.d_2;
import e.c.a.a.a.e.g_2;
import e.c.a.a.a.e.h_2;

/**
 * Handles start, stop and impression tracking of a measurement session
 * for the WebView that displays an ad.
 */
public class MeasurementManager {

    /**
     * The measurement partner
     */
    private h_2 partner;
    /**
     * The measurement ad session
     */
    private b_2 adSession;
    /**
     * The measurement ad session context
     */
    private d_2 adContext;
    /**
     * The measurement session config
     */
    private c_2 sessionConfig;
    /**
     * The measurement impression events
     */
    private a_2 adEvents;

    /**
     * Set once in the constructor. When false, the SDK is not activated
     * and no session is started.
     */
    private boolean enabled;

    /**
     * Whether the measurement SDK was activated successfully
     */
    private boolean active;

    /**
     * Construct a new manager. If enabled is false, no session will be started.
     * @param enabled whether measurement is enabled
     */
    public MeasurementManager(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Initialize the measurement ad session context
     * @param webview the webview to associate the session with
     */
    private void createAdContext(WebView webview) {
        adContext = d_2.a(partner, webview, "");
    }

    /**
     * Create a native measurement type
     */
    private void createNativeConfig() {
        sessionConfig = c_2.a(g_2.NATIVE, null, false);
    }

    /**
     * Create a js measurement type
     */
    private void createJavascriptConfig() {
        g_2 impressionOwner = g_2.JAVASCRIPT;
        g_2 videoEventsOwner = impressionOwner;
        sessionConfig = c_2.a(impressionOwner, videoEventsOwner, false);
    }

    /**
     * Create a measurement partner holding our SDK name and version.
     */
    private void createPartner() {
        partner = h_2.a("Exampleco", "4.0.0.002");
    }

    /**
     * Activate the measurement SDK
     * @param context the context to activate the SDK with
     * @return true if the SDK is active, false if not
     */
    public boolean initializeSdk(Context context) {
        try {
            if (enabled) {
                active = e.c.a.a.a.a_2.a(e.c.a.a.a.a_2.a(), context);
            }
        } catch (Exception e) {
            active = false;
        }
        return active;
    }

    /**
     * Start a new session for javascript ads, using the application context
     * @param content the javascript webview ad content
     */
    public void startJavascriptSession(WebView content) {
        try {
            if (enabled) {
                initializeSdk(content.getContext().getApplicationContext());
                createPartner();
                createAdContext(content);
                createJavascriptConfig();
                adSession = b_2.a(sessionConfig, adContext);
                adSession.b(content);
                notifyLoaded();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Stop the current session, if any.
     */
    public void stopSession() {
        try {
            if (adSession != null) {
                adSession.a();
                adSession = null;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Start a new session for native ads
     * @param content the webview containing ad content
     */
    public void startNativeSession(WebView content) {
        try {
            if (enabled) {
                initializeSdk(content.getContext());
                createPartner();
                createAdContext(content);
                createNativeConfig();
                adSession = b_2.a(sessionConfig, adContext);
                adSession.b(content);
                notifyLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notify the current session that the ad has loaded.
     */
    public void notifyLoaded() {
        try {
            if (adSession != null) {
                adSession.e();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record an impression on the current session.
     */
    public void recordImpression() {
        try {
            a_2.a(adSession).a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
