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

    private int iconCode;
    private String adminArea;
    private int windSpeed;
    private String city;
    private String cityId;
    private String country;
    private String countryCode;
    private String postalCode;
    private String distanceUnit;
    private String precipitationUnit;
    private String pressureUnit;
    /**
     * Kept apart from windSpeed; read the two together, since the number alone carries no unit.
     */
    private String speedUnit;
    private String temperatureUnit;
    /**
     * A float's step near 40 degrees is 2^-18, about 0.0000038 degrees or roughly 0.4 m of
     * latitude. That is fine for lookup and display but not exact.
     */
    private float latitude;
    private float longitude;
    private boolean daytime;
    private int temperature;
    private String weatherText;
    private String windDirection;
    private String humidity;
    private int realFeel;

    /**
     * Get relative humidity text.
     * @return humidity text
     */
    public String getHumidity() {
        return humidity;
    }

    /**
     * Get RealFeel temperature value.
     * @return RealFeel temperature value
     */
    public int getRealFeel() {
        return realFeel;
    }

    /**
     * Get temperature value.
     * @return temperature value
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * Get weather icon code.
     * @return weather icon code.
     */
    public int getIconCode() {
        return iconCode;
    }

    /**
     * Get weather text.
     * @return weather text.
     */
    public String getWeatherText() {
        return weatherText;
    }

    /**
     * Get wind direction code.
     * @return wind direction code.
     */
    public String getWindDirection() {
        return windDirection;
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
     * Get the administrative area (state or province).
     * @return administrative area string
     */
    public String getAdminArea() {
        return adminArea;
    }

    /**
     * Get city name
     * @return city name
     */
    public String getCity() {
        return city;
    }

    /**
     * Get city id
     * @return city id
     */
    public String getCityId() {
        return cityId;
    }

    /**
     * Get country name.
     * @return country name.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Get country code.
     * @return country code.
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Get postal code.
     * @return postal code
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Get distance unit
     * @return distance unit
     */
    public String getDistanceUnit() {
        return distanceUnit;
    }

    /**
     * Get precipitation unit.
     * @return precipitation unit
     */
    public String getPrecipitationUnit() {
        return precipitationUnit;
    }

    /**
     * Get pressure unit
     * @return pressure unit
     */
    public String getPressureUnit() {
        return pressureUnit;
    }

    /**
     * Get speed unit.
     * @return speed unit.
     */
    public String getSpeedUnit() {
        return speedUnit;
    }

    /**
     * Get temperature unit
     * @return temperature unit
     */
    public String getTemperatureUnit() {
        return temperatureUnit;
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


    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setPrecipitationUnit(String precipitationUnit) {
        this.precipitationUnit = precipitationUnit;
    }

    public void setPressureUnit(String pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public void setDaytime(boolean daytime) {
        this.daytime = daytime;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setRealFeel(int realFeel) {
        this.realFeel = realFeel;
    }

    public void setForecasts(List<DailyForecast> forecasts) {
        // Stores the given list by reference. Passing null makes getForecasts return null.
        this.forecasts = forecasts;
    }
}
