/*
 * Reads the SDK mode, partner keyword, push flag and ad logging override written by SupportEditor,
 * with defaults for keys never stored.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Support settings
 *
 */
public final class SupportSettings extends SettingsStore<SupportEditor> {

    SupportSettings(@NonNull Context context) {
        super(context, SupportEditor.class);
    }

    public int getSdkMode() {
        // -1 lies outside the 0 to 1 range annotated on SupportEditor.setSdkMode, so here it marks
        // a mode that was never set.
        return getInt("VerveAdSDK.SdkMode", -1, true);
    }

    @Nullable
    public String getPartnerKeyword() {
        // Null when no keyword has been stored.
        return getString("verve_sdk_partner_keyword", null, true);
    }

    /**
     * False until push was switched on.
     */
    public boolean isPushEnabled() {
        return getBoolean("push_enabled", false, true);
    }

    public boolean isOverriddenAdLogging() {
        return getBoolean("OVERRIDDEN_AD_LOGGING", false, true);
    }

    @Override
    String getPrefsFileName() {
        return "nmcvxjhklas";
    }

    @Override
    String getLegacyPrefsName() {
        return "VerveSupportSettings.SupportSettings";
    }
}
