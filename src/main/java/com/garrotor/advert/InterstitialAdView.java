/*
 * Ad view used by the interstitial activity. Both constructors mark it as interstitial with
 * multiple windows not supported. It tracks whether it was dismissed and whether its page finished
 * loading, and holds the close listener the activity calls once. renderAd keeps the bridge's host
 * across a new render.
 */
package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.internal.MraidController;

/**
 * AdView for interstitial ads.
 */
class InterstitialAdView extends AdView {
    /**
     * dismissed and adReady are only ever set to true in the code shown; nothing resets them.
     */
    private boolean dismissed = false;
    private boolean adReady = false;
    private CloseListener closeListener;

    public InterstitialAdView(Context context) {
        super(context);
        interstitial = true;
        multipleWindowsSupported = false;
    }

    public void setFullscreenAdSize(FullscreenAdSize adSize) {
        fullscreenSize = adSize;
    }

    @Override
    protected void onDismissed() {
        dismissed = true;
        super.onDismissed();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Ready once the ad page has finished loading.
     */
    public boolean isAdReady() {
        return adReady;
    }

    @Override
    protected void handlePageFinished() {
        // Set before the superclass handles the finished page.
        adReady = true;
        super.handlePageFinished();
    }

    /**
     * Return a listener to be hooked up with an activity.
     */
    CloseListener getCloseListener() {
        return this.closeListener;
    }

    /**
     * Captures the host before rendering and sets it back on whatever bridge exists afterwards, so
     * the activity stays attached as host. Nothing is restored when no bridge or host existed
     * beforehand.
     */
    @Override
    protected void renderAd(Ad ad) {
        MraidController.Host host = null;
        if (mraidBridge != null) {
            host = mraidBridge.getHost();
        }
        super.renderAd(ad);
        if (mraidBridge != null && host != null) {
            mraidBridge.setHost(host);
        }
    }

    public InterstitialAdView(Context context, VerveAdApi api) {
        super(context, api);
        interstitial = true;
        multipleWindowsSupported = false;
    }

    void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * The ad view starts hidden by default.
     */
    @Override
    boolean getDefaultVisibility() {
        return false;
    }

    @Override
    protected boolean isActivityHardwareAccelerated(Context context) {
        return true;
    }
}
