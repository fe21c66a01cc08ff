package com.garrotor.advert;

/**
 * Listens on close events for the interstitial ad.
 */
interface CloseListener {
    /**
     * Fired at most once per registration. The activity clears the listener right after calling
     * it.
     */
    void onClose();
}
