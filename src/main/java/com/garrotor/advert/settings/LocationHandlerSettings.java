/*
 * Reads the dwell flag and the attempt count written by LocationHandlerEditor; before any write
 * these are false and 0.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

public final class LocationHandlerSettings extends SettingsStore<LocationHandlerEditor> {
    LocationHandlerSettings(@NonNull Context context) {
        super(context, LocationHandlerEditor.class);
    }

    public boolean isActive() {
        return getBoolean("DwellValue", false, true);
    }

    public int getAttempts() {
        // A stored value that fails to decrypt or to parse also gives 0.
        return getInt("FibonacciValue", 0, true);
    }

    @Override
    String getPrefsFileName() {
        return "opewqrithj9";
    }

    @Override
    String getLegacyPrefsName() {
        return "LocationHandler.Settings";
    }
}
