package com.belrivia.callback;

import java.io.Serializable;

/**
 * Basic listener for ad lifecycle events.
 * <p>
 * Implement this interface to receive callbacks for ad state changes:
 * <ul>
 *     <li>onAdShown - Ad has been displayed to the user</li>
 *     <li>onAdClosed - Ad has been closed by the user</li>
 *     <li>onAdReady - Ad is loaded and ready to show</li>
 * </ul>
 *
 * @see AdEventListener
 */
public interface AdStateCallback extends Serializable {

    /**
     * Called when the ad has been shown to the user.
     * 
     * @param placementId The ID of the placement
     */
    void onAdShown(String placementId);
    
    /**
     * Called when the ad has been closed by the user.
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
     * Called when the ad has failed to load.
     *
     * @param placementId The ID of the placement
     */
    void onAdFailed(String placementId);
}
