/*
 * Reads the app version code, timestamp and retry count, falling back to -1, 0 and 0 when a key
 * has never been written.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Analytics Settings.
 */
public final class AnalyticsSettings extends SettingsStore<AnalyticsEditor> {

    AnalyticsSettings(@NonNull Context context) {
        super(context, AnalyticsEditor.class);
    }

    /**
     * Gets the app version code.
     */
    public int getAppVersionCode() {
        // A result of -1 means no version code is stored under this key yet.
        return getInt("AppVersionCode", -1, true);
    }

    public long getTimestamp() {
        return getLong("Timestamp", 0L, true);
    }

    public int getRetryCount() {
        return getInt("retry", 0, true);
    }

    @Override
    String getPrefsFileName() {
        return "dsajkfjklwqe";
    }

    @Override
    String getLegacyPrefsName() {
        return "Analytics";
    }
}
