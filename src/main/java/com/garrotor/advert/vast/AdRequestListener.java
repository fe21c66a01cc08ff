package com.garrotor.advert.vast;

/**
 * Told whether a VAST request gave a playable video ad.
 */
public interface AdRequestListener {
    void onAdLoaded(VideoAd videoAd);

    /**
     * @param error the VAST error code, or 0 when no ad was returned
     */
    void onAdFailed(int error);
}
