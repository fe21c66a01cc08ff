package com.garrotor.advert.internal.webview;

/**
 * Receives renderer process crash notifications from {@link RendererCrashWebViewClient}.
 *
 */
public interface RendererCrashListener {

    /**
     * Called when the WebView render process is gone, and only while the listener is still
     * reachable.
     */
    void onRendererCrashed();
}
