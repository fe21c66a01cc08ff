package com.garrotor.advert;

/**
 * Receives the outcome of an ad request and the end of page loading of the ad.
 */
public interface AdListener {
    void onAdLoaded(AdResponse adResponse);

    void onAdError(AdError error);

    void onNoAdReturned(AdResponse adResponse);

    void onAdPageFinished();
}
