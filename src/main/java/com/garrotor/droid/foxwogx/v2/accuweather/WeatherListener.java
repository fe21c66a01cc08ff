package com.garrotor.droid.foxwogx.v2.accuweather;

/**
 * Called on the client's Handler thread. onWeatherError gets a null error when the response held
 * no parsed report.
 */
public interface WeatherListener {

    /**
     * Weather loading success.
     * @param weatherData weather data.
     */
    void onWeatherLoaded(WeatherData weatherData);

    /**
     * Weather loading failure.
     * @param error network exception.
     */
    void onWeatherError(Exception error);
}
