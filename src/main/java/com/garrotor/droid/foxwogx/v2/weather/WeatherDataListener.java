package com.garrotor.droid.foxwogx.v2.weather;

/**
 * Weather data listener interface
 */

public interface WeatherDataListener {

    /**
     * WeatherIconView redraws from the current data in both callbacks.
     */
    void onError(Exception exception);

    void onDataChanged();
}
