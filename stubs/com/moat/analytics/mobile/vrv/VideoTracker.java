// Stand-in for the Moat analytics SDK (partner build com.moat.analytics.mobile.vrv), not served by the registry: common part of the video trackers: keeps the last event and volume only.
package com.moat.analytics.mobile.vrv;

public abstract class VideoTracker {
    private MoatAdEvent lastEvent;
    private double volume = 1.0;
    private boolean tracking;

    void begin() {
        tracking = true;
    }

    public void dispatchEvent(MoatAdEvent event) {
        if (tracking) {
            lastEvent = event;
        }
    }

    public void setPlayerVolume(double volume) {
        this.volume = volume;
    }

    public void stopTracking() {
        tracking = false;
    }
}
