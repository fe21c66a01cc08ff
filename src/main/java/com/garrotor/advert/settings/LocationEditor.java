/*
 * Writes one location fix as encrypted values, each under a key built by
 * LocationSettings.prefixKey. The same setters fill either the dwell set or the plain set,
 * depending on isDwell. clearLocation drops only the dwell set.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class LocationEditor extends ForwardingEditor implements LocationWriter{
    LocationEditor(@NonNull EditorSession editor) {
        super(editor);
    }

    @Override
    public LocationEditor setProvider(String provider, boolean isDwell) {
        // isDwell true gives the key "LocationProxy_Dwell_LocProvider" and false gives
        // "LocationProxy_LocProvider", so the reader must pass the same flag to find the value.
        putString(LocationSettings.prefixKey("LocProvider", isDwell), provider, true);
        return this;
    }

    @Override
    public LocationEditor setLat(String latitude, boolean isDwell) {
        putString(LocationSettings.prefixKey("locLat", isDwell), latitude, true);
        return this;
    }

    @Override
    public LocationEditor setLong(String longitude, boolean isDwell) {
        putString(LocationSettings.prefixKey("locLong", isDwell), longitude, true);
        return this;
    }

    @Override
    public LocationEditor setBearing(float bearing, boolean isDwell) {
        putFloat(LocationSettings.prefixKey("locBearing", isDwell), bearing, true);
        return this;
    }

    @Override
    public LocationEditor setAccuracy(float accuracy, boolean isDwell) {
        putFloat(LocationSettings.prefixKey("locAccuracy", isDwell), accuracy, true);
        return this;
    }

    @Override
    public LocationEditor setVerticalAccuracy(float verticalAccuracy, boolean isDwell) {
        putFloat(LocationSettings.prefixKey("locVerticalAccuracy", isDwell), verticalAccuracy, true);
        return this;
    }

    @Override
    public LocationEditor setSpeed(float speed, boolean isDwell) {
        putFloat(LocationSettings.prefixKey("locSpeed", isDwell), speed, true);
        return this;
    }

    @Override
    public LocationEditor setTime(long time, boolean isDwell) {
        putLong(LocationSettings.prefixKey("locTime", isDwell), time, true);
        return this;
    }

    @Override
    public LocationEditor setAltitude(long altitude, boolean isDwell) {
        // Altitude is taken as a whole number here, and LocationSettings reads it back with
        // getLong.
        putLong(LocationSettings.prefixKey("locAltitude", isDwell), altitude, true);
        return this;
    }

    @Override
    public LocationEditor clearLocation() {
        // Removes the nine dwell keys, one for each setter above; the set written with isDwell
        // false stays as it is.
        remove(LocationSettings.prefixKey("LocProvider", true));
        remove(LocationSettings.prefixKey("locLat", true));
        remove(LocationSettings.prefixKey("locLong", true));
        remove(LocationSettings.prefixKey("locAccuracy", true));
        remove(LocationSettings.prefixKey("locVerticalAccuracy", true));
        remove(LocationSettings.prefixKey("locTime", true));
        remove(LocationSettings.prefixKey("locSpeed", true));
        remove(LocationSettings.prefixKey("locBearing", true));
        remove(LocationSettings.prefixKey("locAltitude", true));
        return this;
    }
}
