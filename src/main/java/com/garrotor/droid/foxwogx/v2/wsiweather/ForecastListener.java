package com.garrotor.droid.foxwogx.v2.wsiweather;

import java.util.List;

/**
 * Receives the results of forecast and location lookups: the loaded data, or the exception when
 * loading failed.
 */
public interface ForecastListener {

    /**
     * Called when forecast data is loaded
     *
     * @param forecast
     *            The forecast
     */
    public void onForecastLoaded(WsiForecast forecast);

    /**
     * Called when forecast data load failed
     *
     * @param e
     *            The exception
     */
    public void onForecastFailed(Exception e);

    /**
     * Called when entries are loaded
     *
     * @param entries
     *            The loaded locations
     */
    public void onEntriesLoaded(
            List<WsiLocation> entries);

}
