// Stand-in for the Google IMA SDK 3.x (pre-AdMediaInfo API), not served by the registry: there is no ad
// server behind it; a request loads an empty ad pod, so the content plays on.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    AdsLoader() {
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    /** Loads the (empty) ad pod of the request; listeners hear of it on the main thread. */
    public void requestAds(AdsRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager());
                for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    public void contentComplete() {
    }
}
