// Stand-in for the Google IMA SDK 3.x (pre-AdMediaInfo API), not served by the registry: there is no ad
// server behind it; a request loads an empty ad pod, so the content plays on.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    enum AdEventType {
        LOADED, STARTED, PAUSED, RESUMED, SKIPPED, CLICKED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE,
        COMPLETED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();

    Ad getAd();
}
