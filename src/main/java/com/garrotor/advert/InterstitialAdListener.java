package com.garrotor.advert;

/**
 * Receives the life events of an interstitial ad.
 */
public interface InterstitialAdListener {
    void onAdReady();

    void onAdFailed(AdError error);

    void onNoAdReturned();

    void onAdClosed();
}
