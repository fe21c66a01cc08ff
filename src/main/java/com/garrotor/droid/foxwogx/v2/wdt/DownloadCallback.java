package com.garrotor.droid.foxwogx.v2.wdt;

import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;

/**
 * Listener for network operation.
 */
public interface DownloadCallback {
    /**
     * After sucessful download and parsing of forecast data, this method is called with
     * the parsed forecast.
     *
     * @param result Parsed forecast.
     */

    void onSuccess(Forecast result);

    /**
     * This method is called when any step in fetch process doesn't succeed.
     *
     * @param exception Exception thrown.
     */
    void onError(WeatherException exception);
}
