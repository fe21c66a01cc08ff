/*
 * Stores one encrypted statistic string per type, under "NetworkStatisticsDataStatistic" plus the
 * type, for NetworkStatisticsSettings to read.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class NetworkStatisticsEditor extends ForwardingEditor implements NetworkStatisticsWriter{
    NetworkStatisticsEditor(@NonNull EditorSession editor) {
        super(editor);
    }

    public NetworkStatisticsEditor setStatistic(String type, @NonNull String stat) {
        putString("NetworkStatisticsDataStatistic" + type, stat, true);
        return this;
    }
}
