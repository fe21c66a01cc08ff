/*
 * Looks up the encrypted statistic that NetworkStatisticsEditor wrote for a type.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

public final class NetworkStatisticsSettings extends SettingsStore<NetworkStatisticsEditor> {
    NetworkStatisticsSettings(@NonNull Context context) {
        super(context, NetworkStatisticsEditor.class);
    }

    public String getStatistic(String type) {
        // The key must be built exactly as the editor builds it; an unknown type gives an empty
        // string.
        return getString("NetworkStatisticsDataStatistic" + type, "", true);
    }

    @Override
    String getPrefsFileName() {
        return "prfetg901gs";
    }

    @Override
    String getLegacyPrefsName() {
        return "NetworkStatistics";
    }
}
