package com.garrotor.stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host stand-in: Robolectric's WebView renders nothing and tells its client of no page load. A page
 * given as data (the ad SDK's creatives) finishes here as on a device: onPageStarted and
 * onPageFinished are posted to the main thread. URL loads keep Robolectric's behaviour.
 * Registered for every Robolectric run in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowPageLoadWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        performNoPageLoadClientCallbacks();
    }
}
