package com.garrotor.advert.settings;

/**
 * Writes of the Location store, implemented by LocationEditor.
 */
public interface LocationWriter {
    LocationWriter setProvider(String provider, boolean isDwell);
    LocationWriter setLat(String latitude, boolean isDwell);
    LocationWriter setLong(String longitude, boolean isDwell);
    LocationWriter setBearing(float bearing, boolean isDwell);
    LocationWriter setAccuracy(float accuracy, boolean isDwell);
    LocationWriter setVerticalAccuracy(float verticalAccuracy, boolean isDwell);
    LocationWriter setSpeed(float speed, boolean isDwell);
    LocationWriter setTime(long time, boolean isDwell);
    LocationWriter setAltitude(long altitude, boolean isDwell);
    LocationWriter clearLocation();
}
