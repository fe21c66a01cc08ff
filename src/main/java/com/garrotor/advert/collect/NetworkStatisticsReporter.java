package com.garrotor.advert.collect;

import android.content.Context;
import android.text.TextUtils;

import com.garrotor.advert.RequestMetrics;
import com.garrotor.advert.config.DayLimitConfig;
import com.garrotor.advert.config.NetworkStatisticsGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class NetworkStatisticsReporter extends PayloadItem<NetworkStatisticsGroup> {
    /**
     * Static, so all instances of this reporter share one lock.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    @Override
    public int getJobType() {
        return 2008;
    }

    @Override
    Class getDataClass() {
        return NetworkStatisticsGroup.class;
    }

    @Override
    protected String getEndpointName() {
        return "networkStatistics";
    }

    @Override
    String getCacheKey() {
        return "2vjmzhfu8V0";
    }

    NetworkStatisticsReporter() {
    }

    NetworkStatisticsReporter(Context context, long startTime, NetworkStatisticsGroup config) {
        super(context, startTime, config);
    }

    @Override
    protected ReentrantLock getLock() {
        return lock;
    }

    /**
     * One row per stored key. A field is copied only when its settings flag is on and the value is
     * non-empty; otherwise it stays "N/A". Returns null when no key has stored stats.
     */
    @Override
    protected BaseRecord createRecord() {
        // Must match the keys written by recordRequest: request type key followed by protocol
        // name.
        String[] keys = {
                RequestMetrics.RequestType.ADCEL_DISPLAY.getKey() + "http",
                RequestMetrics.RequestType.CONFIGURATION.getKey() + "http",
                RequestMetrics.RequestType.SUPPLEMENTAL.getKey() + "http",
                RequestMetrics.RequestType.ADCEL_VIDEO.getKey() + "http",
                RequestMetrics.RequestType.ADCEL_DISPLAY.getKey() + "https",
                RequestMetrics.RequestType.CONFIGURATION.getKey() + "https",
                RequestMetrics.RequestType.SUPPLEMENTAL.getKey() + "https",
                RequestMetrics.RequestType.ADCEL_VIDEO.getKey() + "https"
        };
        NetworkStatisticsReport report = new NetworkStatisticsReport(startTime);
        List<NetworkStatisticsReport.EndpointStatsRow> rows = new ArrayList<>();
        boolean endpointAdded = false;

        for (String key : keys) {
            StatisticsManager.EndpointStats stats = StatisticsManager.getInstance().loadStats(context, key);
            if (stats != null) {
                NetworkStatisticsReport.EndpointStatsRow row = new NetworkStatisticsReport.EndpointStatsRow();
                if (group.getEndpoints()) {
                    String endpoint = stats.endpoint;
                    if (!TextUtils.isEmpty(endpoint)) {
                        row.name = endpoint;
                    }
                }
                if (group.getProtocols()) {
                    String protocol = stats.protocol;
                    if (!TextUtils.isEmpty(protocol)) {
                        row.protocol = protocol;
                    }
                }
                if (group.getNetworkType()) {
                    String networkType = stats.networkType;
                    if (!TextUtils.isEmpty(networkType)) {
                        row.networkType = networkType;
                    }
                }
                // Turning duration off drops it for every row in the report.
                if (group.getDuration()) {
                    row.average = String.valueOf(stats.average);
                    row.count = String.valueOf(stats.count);
                    row.min = String.valueOf(stats.min);
                    row.max = String.valueOf(stats.max);
                } else {
                    report.includeDuration = false;
                }
                endpointAdded = true;
                rows.add(row);
            }
        }

        if (endpointAdded) {
            report.endpoints = rows;
            return report;
        } else {
            return null;
        }
    }

    @Override
    Class getRecordClass() {
        return DayLimitConfig.class;
    }

    /**
     * Clearing after sending means the next report counts only newer requests.
     */
    @Override
    void onReportSent() {
        super.onReportSent();
        StatisticsManager.getInstance().flushStats(context);
    }
}
