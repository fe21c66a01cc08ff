package com.belrivia.callback;

/**
 * Interface for ad events.
 *
 * <p>
 * Implement this interface to receive callbacks for ad lifecycle events.
 *
 * @see AdEventListener
 */
public interface AdEventCallback {

    /**
     * Called when an ad fails to load or display.
     *
     * @param errorMessage error description
     */
    void onAdFailed(String errorMessage);


    /**
     * Called when a user earns a reward.
     *
     * @param placementId The ID of the placement
     */
    void onAdRewarded(String placementId);


    /**
     * Called when the ad is closed.
     *
     * @param placementId The ID of the placement
     */
    void onAdClosed(String placementId);


    /**
     * Called when the ad is loaded and ready to be shown.
     *
     * @param placementId The ID of the placement
     */
    void onAdReady(String placementId);


    /**
     * Called when the ad has been shown to the user.
     *
     * @param placementId The ID of the placement
     */
    void onAdShown(String placementId);


}
