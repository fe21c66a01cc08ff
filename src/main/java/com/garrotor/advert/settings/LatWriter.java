package com.garrotor.advert.settings;

/**
 * Writes of the Lat store, implemented by LatEditor.
 */
public interface LatWriter {
    LatWriter setLatEnabled(boolean enabled);
    LatWriter setDeviceId(String deviceId);
    LatWriter setSource(String source);
}
