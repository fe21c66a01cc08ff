package com.garrotor.advert.collect;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.config.DefaultValueConfig;

/**
 * Describes the interface used to report data
 */
interface StatisticsCallback {
    void onStart(@NonNull Context context);

    void onSettings(Context context, DefaultValueConfig settings);

    /**
     * Units follow the names: milliseconds for durationMs, megabytes for memoryMb.
     */
    void onRecord(@NonNull Context context, int typeIndex, int typeCount, int durationMs, float memoryMb);
}
