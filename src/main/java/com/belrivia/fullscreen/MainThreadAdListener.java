/*
 * Adapts AdEventCallback events into AdEventListener calls made on the main thread. Each method
 * posts a Runnable to a Handler bound to the main Looper. That Runnable forwards the event only
 * when both the wrapped listener and the zone are non-null. onAdClosed also clears
 * AdController.currentAd.
 */
package com.belrivia.fullscreen;

import android.os.Handler;
import android.os.Looper;

import com.belrivia.callback.AdEventCallback;
import com.belrivia.callback.AdEventListener;

/**
 * Forwards ad events to the given listener on the main thread.
 */
public class MainThreadAdListener implements AdEventCallback {

    private AdEventListener callback;
    private Handler handler;

    public MainThreadAdListener(AdEventListener callback) {
        // Bound to the main Looper rather than the calling thread's, so this listener can be built
        // on any thread.
        handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void onAdRewarded(final String zone) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null checks run when the Runnable executes on the main thread, not when the
                // event arrives.
                if (callback != null && zone != null) {
                    callback.onAdRewarded(zone);
                }
            }
        });
    }

    @Override
    public void onAdClosed(final String zone) {
        // Cleared on the calling thread before posting, so this happens even when the callback or
        // the zone is null.
        AdController.currentAd = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && zone != null) {
                    callback.onAdClosed(zone);
                }
            }
        });
    }

    @Override
    public void onAdReady(final String zone) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && zone != null) {
                    callback.onAdReady(zone);
                }
            }
        });
    }

    @Override
    public void onAdShown(final String zone) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && zone != null) {
                    callback.onAdShown(zone);
                }
            }
        });
    }

    @Override
    public void onAdFailed(final String zone) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && zone != null) {
                    callback.onAdFailed(zone);
                }
            }
        });
    }
}
