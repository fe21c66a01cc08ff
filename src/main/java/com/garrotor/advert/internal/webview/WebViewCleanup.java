package com.garrotor.advert.internal.webview;

/**
 * Interface that marks a class as a implementing a cleanup action for {@link AdWebView} objects
 *
 */
public interface WebViewCleanup {

    /**
     * Applies one cleanup action to the given view. Each implementation decides what that action
     * is.
     */
    void clean(AdWebView webView);
}
