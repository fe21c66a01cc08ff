/*
 * Event names that TrackerDispatcher.dispatch puts in place of %EVENT_NAME% in a tracking URL;
 * ManifestLoader sends MANIFEST_LOADED after each manifest it builds.
 */
package com.belrivia.config;

public class TrackerEvents {
    public static final String TRACKERS = "TRACKERS";
    
    // Tracker event names
    public static final String MANIFEST_LOADED = "OnManifestLoaded";
    public static final String AD_REQUESTED = "OnAdRequested";
    public static final String AD_RETURNED = "AdReturned";
    public static final String AD_UNAVAILABLE = "OnAdUnavailable";
    public static final String AD_READY = "OnAdReady";
    public static final String AD_SHOWING = "OnAdShowing";
    public static final String AD_CLOSED = "OnAdClosed";
    public static final String AD_REWARDED = "OnAdRewarded";
    public static final String BACK_PRESSED = "OnBackPressed";
}
