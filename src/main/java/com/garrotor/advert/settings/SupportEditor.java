/*
 * Stores the SDK mode, partner keyword, push flag and ad logging override that SupportSettings
 * reads. Each setter returns the editor for chaining.
 */
package com.garrotor.advert.settings;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Editor implementation for SupportSettings
 *
 */
public class SupportEditor extends ForwardingEditor implements SupportEditorContract {

    SupportEditor(@NonNull EditorSession session) {
        super(session);
    }

    /**
     * The 0 to 1 range is only a lint annotation. No value is checked at runtime, so any int
     * passed here is stored.
     */
    public SupportEditor setSdkMode(@IntRange(from = 0L, to = 1L) int sdkMode) {
        putInt("VerveAdSDK.SdkMode", sdkMode, true);
        return this;
    }

    public SupportEditor setPartnerKeyword(String partnerKeyword) {
        putString("verve_sdk_partner_keyword", partnerKeyword, true);
        return this;
    }

    public SupportEditor setPushEnabled(boolean pushEnabled) {
        putBoolean("push_enabled", pushEnabled, true);
        return this;
    }

    public SupportEditor setOverriddenAdLogging(boolean overriddenAdLogging) {
        putBoolean("OVERRIDDEN_AD_LOGGING", overriddenAdLogging, true);
        return this;
    }
}
