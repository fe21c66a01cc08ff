package com.garrotor.advert;

/**
 * Listener called on an ad response.
 */
public interface AdResponseListener {
    /**
     * Receives the config built from the response, which may carry a video ad.
     */
    void onAdResponse(AdConfig adConfig);
}
