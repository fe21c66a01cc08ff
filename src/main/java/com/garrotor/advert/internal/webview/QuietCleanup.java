/*
 * Pauses an ad web view unless it is fullscreen, swallowing any exception the call throws.
 */
package com.garrotor.advert.internal.webview;

public class QuietCleanup implements WebViewCleanup {

    @Override
    public void clean(AdWebView webView) {
        try {
            webView.pauseUnlessFullscreen();
        } catch (Exception ignored) {}
    }
}
