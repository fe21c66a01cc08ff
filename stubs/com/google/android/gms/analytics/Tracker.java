/*
 * Stand-in for Google Analytics v4 (play-services-analytics), which no registry here serves at a
 * version that resolves. It holds only what the project calls; hits are kept nowhere and sent
 * nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * One tracking id's hit sender. The screen name set last goes with each hit.
 */
public class Tracker {

    private final String trackingId;
    private String screenName;
    private String appVersion;
    private double sampleRate = 100.0D;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /**
     * With no analytics service behind this stand-in, a hit goes nowhere.
     */
    public void send(Map<String, String> params) {
    }
}
