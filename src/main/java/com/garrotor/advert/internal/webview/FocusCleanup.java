/*
 * Cleanup step that gives an ad web view focus and resumes it if paused.
 */
package com.garrotor.advert.internal.webview;

public class FocusCleanup implements WebViewCleanup {

    @Override
    public void clean(AdWebView webView) {
        webView.requestFocus();
        webView.resumeIfPaused();
    }
}
