/*
 * Checked exception for a failed forecast fetch. It can carry a previously cached forecast and its
 * cache time; the downloader passes zero when there is none.
 */
package com.garrotor.droid.foxwogx.v2.wdt;

import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;

public class WeatherException extends Exception {
    private Forecast cachedData;
    private long cachedAt = 0;

    public Forecast getCachedData() {
        return cachedData;
    }

    public long getCachedAt() {
        return cachedAt;
    }

    public WeatherException(String message, Forecast cachedData, long cachedAt) {
        super(message);
        this.cachedData = cachedData;
        this.cachedAt = cachedAt;
    }
}
