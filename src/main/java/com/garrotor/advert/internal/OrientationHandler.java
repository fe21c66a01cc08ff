package com.garrotor.advert.internal;

/**
 * Applies the orientation an ad asks for to its activity.
 */
public interface OrientationHandler {
    void applyOrientation();
}
