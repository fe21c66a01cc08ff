// Stand-in for the Moat analytics SDK (partner build com.moat.analytics.mobile.vrv), not served by the registry: tracker of a web view ad.
package com.moat.analytics.mobile.vrv;

public class WebAdTracker {
    private boolean tracking;

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }
}
