package com.garrotor.advert.internal.properties;

/**
 * Told when the MRAID creative sets new orientation properties.
 */
public interface OrientationListener {
    void onStateChanged(OrientationProperties orientationProperties);
}
