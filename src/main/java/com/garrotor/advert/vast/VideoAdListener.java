package com.garrotor.advert.vast;

/**
 * Receives the life events of a video ad.
 */
public interface VideoAdListener {
    void onAdReady();

    void onAdFailed(int errorCode);

    void onNoAdReturned();

    void onAdClosed();

    void onVideoError();
}
