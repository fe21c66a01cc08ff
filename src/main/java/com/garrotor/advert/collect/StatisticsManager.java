package com.garrotor.advert.collect;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.RequestMetrics;
import com.garrotor.advert.diagnostics.SdkAccessor;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.NetworkStatisticsSettings;
import com.garrotor.advert.settings.StorageProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages statistics of the network endpoints
 */
public class StatisticsManager {
    private static StatisticsManager instance = null;

    private StatisticsManager() {
    }

    /**
     * The second check under the class lock stops two threads from each creating an instance.
     */
    public static StatisticsManager getInstance() {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager();
                }
            }
        }

        return instance;
    }

    /**
     * @param context instance of {@link Context}
     * @param metrics instance of {@link RequestMetrics}
     */
    public static void recordRequest(Context context, @NonNull RequestMetrics metrics) {
        // Folds one request time into the stats stored under request type key plus name. The whole
        // read-modify-write holds the class lock so concurrent calls do not lose updates.
        synchronized (StatisticsManager.class) {
            String key = metrics.getRequestType().getKey() + metrics.getName();
            int elapsedMillis = metrics.getElapsedMillis();

            EndpointStats stats = getInstance().loadStats(context, key);
            if (stats == null) {
                stats = new EndpointStats();
            }
            // A stored min of 0 means no sample yet, so a real 0 ms time is replaced by the next
            // one.
            if (stats.min == 0 || stats.min > elapsedMillis) {
                stats.min = elapsedMillis;
            }
            if (stats.max < elapsedMillis) {
                stats.max = elapsedMillis;
            }
            int averageMillis;
            if (stats.count > 0) {
                // Integer running average, truncated each time: average 100 over 3 requests plus
                // 150 gives (300 + 150) / 4 = 112.
                averageMillis = (stats.average * stats.count + elapsedMillis) / (stats.count + 1);
            } else {
                averageMillis = elapsedMillis;
            }
            stats.endpoint = metrics.getRequestType().toString();
            stats.protocol = metrics.getName();
            stats.networkType = metrics.getNetworkType().toString();
            stats.average = averageMillis;
            stats.count++;

            getInstance().saveStats(context, key, stats);
        }
    }

    /**
     * Replaces the stored JSON for key; if a put throws, the fields added so far are still saved.
     */
    private void saveStats(Context context, String key, EndpointStats value) {
        StorageProvider storage = SdkAccessor.loadStorageProvider(context);
        if (storage != null) {
            NetworkStatisticsSettings settings = storage.getNetworkStatisticsSettings(context);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("count", value.count);
                jsonObject.put("max", value.max);
                jsonObject.put("min", value.min);
                jsonObject.put("average", value.average);
                jsonObject.put("endpoint", value.endpoint);
                jsonObject.put("protocol", value.protocol);
                jsonObject.put("networkType", value.networkType);
            } catch (JSONException e) {
                AdLog.logDebug("setStatistic: Error in JSON to object conversion!");
            }
            settings.edit(context).setStatistic(key, jsonObject.toString()).apply();
        }
    }

    /**
     * Null when storage is missing or nothing is stored; absent fields keep defaults. Malformed
     * JSON returns the partly filled object, not null.
     */
    @Nullable
    EndpointStats loadStats(Context context, String key) {
        EndpointStats value = null;
        StorageProvider storage = SdkAccessor.loadStorageProvider(context);
        if (storage != null) {
            NetworkStatisticsSettings settings = storage.getNetworkStatisticsSettings(context);
            try {
                String jsonStr = settings.getStatistic(key);
                if (!DeviceUtils.isBlank(jsonStr)) {
                    value = new EndpointStats();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.has("count")) {
                        value.count = jsonObject.getInt("count");
                    }
                    if (jsonObject.has("min")) {
                        value.min = jsonObject.getInt("min");
                    }
                    if (jsonObject.has("max")) {
                        value.max = jsonObject.getInt("max");
                    }
                    if (jsonObject.has("average")) {
                        value.average = jsonObject.getInt("average");
                    }
                    if (jsonObject.has("endpoint")) {
                        value.endpoint = jsonObject.getString("endpoint");
                    }
                    if (jsonObject.has("protocol")) {
                        value.protocol = jsonObject.getString("protocol");
                    }
                    if (jsonObject.has("networkType")) {
                        value.networkType = jsonObject.getString("networkType");
                    }
                }
            } catch (JSONException e) {
                AdLog.logDebug("getStatistic: Error in JSON to object conversion!");
            }
        }

        return value;
    }

    /**
     * Clears every stored endpoint entry; called once a network statistics report is sent.
     */
    void flushStats(Context context) {
        StorageProvider storage = SdkAccessor.loadStorageProvider(context);
        if (storage != null) {
            storage.getNetworkStatisticsSettings(context).edit(context).clear().apply();
        }
    }

    /**
     * Holds statistics per endpoint
     */
    static final class EndpointStats {
        String endpoint;
        String protocol;
        String networkType;
        int count = 0;
        /**
         * 0 marks a record with no sample yet.
         */
        int min = 0;
        int max = 0;
        int average = 0;

        @VisibleForTesting
        EndpointStats() {
        }
    }
}
