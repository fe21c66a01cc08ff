package com.garrotor.advert.diagnostics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.PartnerKeywordProvider;
import com.garrotor.advert.config.AppInfoConfig;

/**
 * Helper class to send reports on app's details and used Verve SDK versions to the server.<br/>
 */
public class DiagnosticsReporter {
    /**
     * Sends diagnostics data to the server asynchronously.
     *
     * @param context current context or application
     * @param reportType selects the report type; only {@code 0} is handled
     * @param callback a block to receive results
     */
    public static void report(@NonNull Context context, int reportType, @NonNull ResultCallback callback) {
        // Any other reportType value returns without ever invoking the callback.
        if (reportType == 0) {
            String key = PartnerKeywordProvider.getPartnerKeyword(context);
            ReportUploader uploader = new ReportUploader(context, key);
            AppInfoConfig config = SdkAccessor.loadDefaultConfig().getAnalyticsApplicationDetailsConfig().appInfoGroup;
            BaseCollector<AppInfoConfig> appCollector = new AppDetailsCollector(context, config);
            // If the task cannot be started, failure is reported synchronously on the caller's
            // thread rather than through a looper.
            if (!uploader.upload(appCollector, callback)) {
                callback.onResult(false);
            }
        }
    }
}
