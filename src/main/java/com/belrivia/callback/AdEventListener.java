package com.belrivia.callback;

/**
 * Listener for ad lifecycle events, including clicks and rewards.
 *
 * @see AdStateCallback
 */
public interface AdEventListener {

    /**
     * Called when the ad has been shown.
     * 
     * @param placementId The ID of the placement
     */
    void onAdShown(String placementId);
    
    /**
     * Called when the ad has been closed.
     * 
     * @param placementId The ID of the placement
     */
    void onAdClosed(String placementId);
    
    /**
     * Called when the ad is clicked.
     * 
     * @param placementId The ID of the placement
     */
    void onAdClicked(String placementId);
    
    /**
     * Called when the user has been rewarded (for rewarded ads only).
     * 
     * @param placementId The ID of the placement
     */
    void onAdRewarded(String placementId);
    
    /**
     * Called when the ad has failed to load or show.
     * 
     * @param placementId The ID of the placement
     */
    void onAdFailed(String placementId);
    
    /**
     * Called when the ad is ready to be shown.
     * 
     * @param placementId The ID of the placement
     */
    void onAdReady(String placementId);
}
