// Stand-in for the Google IMA SDK 3.x (pre-AdMediaInfo API), not served by the registry: there is no ad
// server behind it; a request loads an empty ad pod, so the content plays on.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Manages an empty ad pod: init loads it, start hands back to the content at once. */
public class AdsManager {
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    AdsManager() {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    private void fire(final AdEvent.AdEventType type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdEvent event = new AdEvent() {
                    @Override
                    public AdEventType getType() {
                        return type;
                    }

                    @Override
                    public Ad getAd() {
                        return null;
                    }
                };
                for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
                    listener.onAdEvent(event);
                }
            }
        });
    }

    public void init() {
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        eventListeners.clear();
        errorListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
