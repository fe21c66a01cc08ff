package com.garrotor.droid.foxwogx.v2.accuweather;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for one weather report with its daily forecasts. Numeric fields default to 0 and
 * booleans to false until set, so a reading of 0 cannot be told apart from a missing value.
 */
public class WeatherData {
    /**
     * Starts empty rather than null, so callers can iterate without a null check unless
     * setForecasts(null) replaces it.
     */
    private List<DailyForecast> forecasts = new ArrayList<DailyForecast>();

    private int temperature;
    private String description;
    private int windSpeed;
    private String phrase;
    private String weatherIcon;
    private String date;
    private String forecastText;
    private String iconUrl;
    private String locationKey;
    private String timeZone;
    private String stateName;
    private String countryName;
    private String locationName;
    /**
     * A float's step near 40 degrees is 2^-18, about 0.0000038 degrees or roughly 0.4 m of
     * latitude. That is fine for lookup and display but not exact.
     */
    private float latitude;
    private float longitude;
    private boolean daytime;
    private int humidity;
    /**
     * Kept apart from windSpeed; read the two together, since the number alone carries no unit.
     */
    private String windUnit;
    private String uvText;
    private String windDirection;
    private int pressure;

    /**
     * Get Wind direction code.
     * @return wind direction code
     */
    public String getWindDirection() {
        return windDirection;
    }

    /**
     * Get pressure value.
     * @return pressure value
     */
    public int getPressure() {
        return pressure;
    }

    /**
     * Get humidity percent.
     * @return humidity value
     */
    public int getHumidity() {
        return humidity;
    }

    /**
     * Get Temperature value.
     * @return temperature value.
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * Get Wind unit string.
     * @return wind unit string.
     */
    public String getWindUnit() {
        return windUnit;
    }

    /**
     * Get Ultraviolet index text.
     * @return UV index text.
     */
    public String getUvText() {
        return uvText;
    }

    /**
     * Get Wind speed value.
     * @return wind speed value.
     */
    public int getWindSpeed() {
        return windSpeed;
    }

    /**
     * Get Daily forecasts.
     * @return list of forecasts.
     */
    public List<DailyForecast> getForecasts() {
        // Returns the stored list itself, so changes made by the caller alter this report.
        return forecasts;
    }

    /**
     * Get weather description.
     * @return description string
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get current weather phrase
     * @return weather phrase
     */
    public String getPhrase() {
        return phrase;
    }

    /**
     * Get weather Icon code
     * @return weather icon code
     */
    public String getWeatherIcon() {
        return weatherIcon;
    }

    /**
     * Get date string.
     * @return date string.
     */
    public String getDate() {
        return date;
    }

    /**
     * Get forecast text.
     * @return forecast text.
     */
    public String getForecastText() {
        return forecastText;
    }

    /**
     * Get icon url.
     * @return icon url
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Get location key
     * @return location key
     */
    public String getLocationKey() {
        return locationKey;
    }

    /**
     * Get TimeZone id string.
     * @return timeZone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Get State name
     * @return state name
     */
    public String getStateName() {
        return stateName;
    }

    /**
     * Get country name.
     * @return country name.
     */
    public String getCountryName() {
        return countryName;
    }

    /**
     * Get location name
     * @return location name
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     * Get latitude value.
     * @return latitude
     */
    public float getLatitude() {
        return latitude;
    }

    /**
     * Get longitude value.
     * @return longitude
     */
    public float getLongitude() {
        return longitude;
    }

    /**
     * Checks if it is daytime.
     * @return daytime flag.
     */
    public boolean isDaytime() {
        // False until setDaytime runs, so a report with no daytime value reads as night.
        return daytime;
    }

    /**
     * Set latitude value
     * @param latitude latitude
     */
    public void setLatitude(final float latitude) {
        this.latitude = latitude;
    }

    /**
     * Set longitude value
     * @param longitude longitude
     */
    public void setLongitude(final float longitude) {
        this.longitude = longitude;
    }


    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setForecastText(String forecastText) {
        this.forecastText = forecastText;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setDaytime(boolean daytime) {
        this.daytime = daytime;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setWindUnit(String windUnit) {
        this.windUnit = windUnit;
    }

    public void setUvText(String uvText) {
        this.uvText = uvText;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setForecasts(List<DailyForecast> forecasts) {
        // Stores the given list by reference. Passing null makes getForecasts return null.
        this.forecasts = forecasts;
    }
}
