package com.garrotor.advert;

/**
 * Closes an expanded ad.
 */
public interface CloseExpandedListener {
    void closeExpandedAd();
}
