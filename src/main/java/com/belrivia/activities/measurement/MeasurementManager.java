package com.belrivia.activities.measurement;

import android.content.Context;
import android.webkit.WebView;

import com.belrivia.config.SdkVersion;
import com.iab.omid.library.exampleco.Omid;
import com.iab.omid.library.exampleco.adsession.AdEvents;
import com.iab.omid.library.exampleco.adsession.AdSession;
import com.iab.omid.library.exampleco.adsession.AdSessionConfiguration;
import com.iab.omid.library.exampleco.adsession.AdSessionContext;
import com.iab.omid.library.exampleco.adsession.Owner;
import com.iab.omid.library.exampleco.adsession.Partner;

/**
 * Handles start, stop and impression tracking of a measurement session
 * for the WebView that displays an ad.
 */
public class MeasurementManager {

    /**
     * The measurement partner
     */
    private Partner partner;
    /**
     * The measurement ad session
     */
    private AdSession adSession;
    /**
     * The measurement ad session context
     */
    private AdSessionContext adContext;
    /**
     * The measurement session config
     */
    private AdSessionConfiguration sessionConfig;
    /**
     * The measurement impression events
     */
    private AdEvents adEvents;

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
        adContext = AdSessionContext.createHtmlAdSessionContext(partner, webview, "");
    }

    /**
     * Create a native measurement type
     */
    private void createNativeConfig() {
        sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, null, false);
    }

    /**
     * Create a js measurement type
     */
    private void createJavascriptConfig() {
        Owner impressionOwner = Owner.JAVASCRIPT;
        Owner videoEventsOwner = impressionOwner;
        sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(impressionOwner, videoEventsOwner, false);
    }

    /**
     * Create a measurement partner holding our SDK name and version.
     */
    private void createPartner() {
        partner = Partner.createPartner("Exampleco", SdkVersion.FULL_VERSION);
    }

    /**
     * Activate the measurement SDK
     * @param context the context to activate the SDK with
     * @return true if the SDK is active, false if not
     */
    public boolean initializeSdk(Context context) {
        try {
            if (enabled) {
                active = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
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
                adSession = AdSession.createAdSession(sessionConfig, adContext);
                adSession.registerAdView(content);
                notifyLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop the current session, if any.
     */
    public void stopSession() {
        try {
            if (adSession != null) {
                adSession.finish();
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
                adSession = AdSession.createAdSession(sessionConfig, adContext);
                adSession.registerAdView(content);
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
                adSession.start();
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
            AdEvents.createAdEvents(adSession).impressionOccurred();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
