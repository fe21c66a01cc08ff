/*
 * Reads the LAT flag, source and device id written by LatEditor, decrypting each; missing values
 * give false or an empty string.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

public final class LatSettings extends SettingsStore<LatEditor> {
    LatSettings(@NonNull Context context) {
        super(context, LatEditor.class);
    }

    public boolean isLatEnabled() {
        // A stored value that fails to decrypt also gives false.
        return getBoolean("LatEnabled", false, true);
    }

    public String getSource() {
        return getString("LatSource", "", true);
    }

    public String getDeviceId() {
        return getString("LatDeviceId", "", true);
    }

    @Override
    String getPrefsFileName() {
        return "jklsdaf789";
    }

    @Override
    String getLegacyPrefsName() {
        return "Settings.LatInfo";
    }

}
