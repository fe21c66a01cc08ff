/*
 * Edits the advertising ID, LAT flag and ad notification string that ApiSettings reads, and turns
 * clear into a reset to defaults.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

/**
 * Editor implementation for ApiSettings
 */
public class ApiEditor extends ForwardingEditor implements ApiEditorContract {

    ApiEditor(@NonNull EditorSession session) {
        super(session);
    }

    public ApiEditor setGoogleId(String googleId) {
        putString("g_id", googleId, true);
        return this;
    }

    public ApiEditor setAdNotifications(String adNotifications) {
        putString("ad_notifications", adNotifications, true);
        return this;
    }

    /**
     * clear writes an empty ID and a false LAT flag instead of removing keys. After it,
     * getAdvertisingId reads an empty string rather than null, and any cached ad notification
     * string is kept.
     */
    @Override
    public EditorSession clear() {
        return applyDefaults();
    }

    public ApiEditor setLatEnabled(boolean latEnabled) {
        putBoolean("g_isLAT", latEnabled, true);
        return this;
    }

    public ApiEditor applyDefaults() {
        setGoogleId("");
        setLatEnabled(false);
        return this;
    }
}
