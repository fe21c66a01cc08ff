/*
 * Relays events from the ad's JavaScript to an AdEventListener supplied at construction: each
 * method annotated @JavascriptInterface can be called from page script, forwards its arguments
 * unchanged, and is silently dropped when the listener is null.
 */
package com.garrotor.advert.internal;

import android.webkit.JavascriptInterface;

public class AdEventBridge {


    public interface AdEventListener{

        void onResized();

        void onAnimationTick(int width, int height);

        void onAnimationEnd();

        void onImageSizeKnown(String data);

    }

    /**
     * May be null; it is fixed for the bridge's lifetime, so a null listener makes every call a
     * no-op.
     */
    private final AdEventListener listener;

    public AdEventBridge(AdEventListener listener) {

        this.listener = listener;
    }

    @JavascriptInterface
    public void onResized() {

        if (listener != null) {

            listener.onResized();
        }

    }


    @JavascriptInterface
    public void onAnimationTick(int width, int height) {

        if (listener != null) {

            listener.onAnimationTick(width, height);
        }

    }


    @JavascriptInterface
    public void onAnimationEnd() {
        if (listener != null) {

            listener.onAnimationEnd();
        }
    }

    @JavascriptInterface
    public void onImageSizeKnown(String data) {

        if (listener != null) {

            listener.onImageSizeKnown(data);
        }
    }

}
