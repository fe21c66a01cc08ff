package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * API settings
 */
public final class ApiSettings extends SettingsStore<ApiEditor> {

    ApiSettings(@NonNull Context context) {
        super(context, ApiEditor.class);
    }

    /**
     * Gets the stored ID.
     */
    @Nullable
    public String getAdvertisingId() {
        // null means no ID was ever written. "" means applyDefaults or clear has run.
        return getString("g_id", null, true);
    }

    /**
     * Gets whether we're LAT enabled.
     */
    public boolean isLatEnabled() {
        return getBoolean("g_isLAT", false, true);
    }

    /**
     * Gets the last cached ad notification string.
     */
    public String getAdNotifications() {
        return getString("ad_notifications", "", true);
    }

    /**
     * Tests whether we have ad notifications.
     */
    public boolean hasAdNotifications() {
        // This checks only that the key is present. A stored empty string counts as present, while
        // getAdNotifications returns "" in both cases.
        return contains("ad_notifications");
    }

    @Override
    String getPrefsFileName() {
        return "hjsdgfhjk89";
    }

    @Override
    String getLegacyPrefsName() {
        return "verveapi";
    }
}
