package com.garrotor.advert.internal;

import android.webkit.JavascriptInterface;

public class AdEventBridge {


    public interface AdEventListener{

        void onResized2();

        void onAnimationTick2(int lineNumber, int progressPercents);

        void onAnimationEnd2();

        void onImageSizeKnown2(String data);

    }

    private final AdEventListener listener;

    public AdEventBridge(AdEventListener listener) {

        this.listener = listener;
    }

    @JavascriptInterface
    public void onResized() {

        // With a null listener, every event is silently dropped.
        AdEventListener l = listener;

        if (l != null) {

            l.onResized2();
        }

    }


    @JavascriptInterface
    public void onAnimationTick(int lineNumber, int progressPercents) {

        AdEventListener l = listener;

        if (l != null) {

            l.onAnimationTick2(lineNumber, progressPercents);
        }

    }


    @JavascriptInterface
    public void onAnimationEnd() {
        AdEventListener l = listener;

        if (l != null) {

            l.onAnimationEnd2();
        }
    }

    @JavascriptInterface
    public void onImageSizeKnown(String data) {

        AdEventListener l = listener;

        if (l != null) {

            l.onImageSizeKnown2(data);
        }
    }

}
