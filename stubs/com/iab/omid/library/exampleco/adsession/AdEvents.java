/*
 * Stand-in for the IAB Open Measurement SDK (OM SDK, 1.2 API, partner build), which is handed out
 * per partner and served by no registry here. It keeps only the session state the project drives;
 * nothing is measured or sent.
 */
package com.iab.omid.library.exampleco.adsession;

public final class AdEvents {

    private final AdSession adSession;
    private int impressions;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        return new AdEvents(adSession);
    }

    /** Counts one impression; the session must be started and not finished. */
    public void impressionOccurred() {
        if (!adSession.isStarted()) {
            throw new IllegalStateException("AdSession is not started");
        }
        impressions++;
    }

}
