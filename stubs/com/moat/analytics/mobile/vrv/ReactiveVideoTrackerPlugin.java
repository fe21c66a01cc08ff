// Stand-in for the Moat analytics SDK (partner build com.moat.analytics.mobile.vrv), not served by the registry: the partner code of a custom tracker.
package com.moat.analytics.mobile.vrv;

public class ReactiveVideoTrackerPlugin {
    private final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
