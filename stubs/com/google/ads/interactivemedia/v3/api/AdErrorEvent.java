// Stand-in for the Google IMA SDK 3.x (pre-AdMediaInfo API), not served by the registry: there is no ad
// server behind it; a request loads an empty ad pod, so the content plays on.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    AdError getError();
}
