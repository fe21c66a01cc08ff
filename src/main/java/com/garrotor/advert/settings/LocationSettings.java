/*
 * Reads back a location fix written by LocationEditor, choosing the dwell or the plain key set
 * with isDwell. prefixKey is shared with the editor, so both sides build the same keys. Missing
 * values fall back to "Storage" for the provider, "0" for the coordinates and zero for the
 * numbers.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

public final class LocationSettings extends SettingsStore<LocationEditor> {
    LocationSettings(@NonNull Context context) {
        super(context, LocationEditor.class);
    }

    public String getProvider(boolean isDwell) {
        return getString(prefixKey("LocProvider", isDwell), "Storage", true);
    }

    public String getLat(boolean isDwell) {
        return getString(prefixKey("locLat", isDwell), "0", true);
    }

    public float getVerticalAccuracy(boolean isDwell) {
        return getFloat(prefixKey("locVerticalAccuracy", isDwell), 0f, true);
    }

    public long getTime(boolean isDwell) {
        return getLong(prefixKey("locTime", isDwell), 0L, true);
    }

    public float getSpeed(boolean isDwell) {
        return getFloat(prefixKey("locSpeed", isDwell), 0f, true);
    }

    public float getBearing(boolean isDwell) {
        return getFloat(prefixKey("locBearing", isDwell), 0f, true);
    }

    public long getAltitude(boolean isDwell) {
        return getLong(prefixKey("locAltitude", isDwell), 0L, true);
    }

    /**
     * Example: prefixKey("locLat", true) is "LocationProxy_Dwell_locLat". It is package-private so
     * that LocationEditor can build the same keys.
     */
    static String prefixKey(String suffix, boolean isDwell) {
        return (isDwell ? "LocationProxy_Dwell_" : "LocationProxy_") + suffix;
    }

    public float getAccuracy(boolean isDwell) {
        return getFloat(prefixKey("locAccuracy", isDwell), 0f, true);
    }

    public String getLong(boolean isDwell) {
        return getString(prefixKey("locLong", isDwell), "0", true);
    }

    public boolean hasLong(boolean isDwell) {
        // Checks presence through the encoded key, so it can tell a stored "0" longitude apart
        // from the default "0" that getLong returns when nothing is stored.
        return contains(prefixKey("locLong", isDwell));
    }

    @Override
    String getPrefsFileName() {
        return "asgnhbd789sa";
    }

    @Override
    String getLegacyPrefsName() {
        return "verveapiloc";
    }
}
