package com.garrotor.advert.internal.webview;

/**
 * Told when the web view's fullscreen video view is shown or hidden.
 */
public interface VideoCallback {
    void onCustomViewShown();

    void onCustomViewHidden();
}
