package com.garrotor.advert;

/**
 * Told whether a splash ad is ready to show.
 */
public interface SplashAdListener {
    void onAdReady();

    void onAdFailed();
}
