/*
 * Records the app version code, retry count and timestamp under the keys AnalyticsSettings reads.
 * Each setter returns the editor, so several can be chained before apply() ends the edit, as
 * ConfigSettings does with its own editor.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

/**
 * Editor implementation for AnalyticsSettings
 */
public final class AnalyticsEditor extends ForwardingEditor implements AnalyticsEditorContract {

    AnalyticsEditor(@NonNull EditorSession session) {
        super(session);
    }

    public AnalyticsEditor setAppVersionCode(int appVersionCode) {
        putInt("AppVersionCode", appVersionCode, true);
        return this;
    }

    public EditorSession setRetryCount(int retryCount) {
        putInt("retry", retryCount, true);
        return this;
    }

    public AnalyticsEditor setTimestamp(long mills) {
        putLong("Timestamp", mills, true);
        return this;
    }
}
