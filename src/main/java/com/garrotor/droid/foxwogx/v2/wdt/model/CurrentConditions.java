/*
 * Holds one snapshot of current weather in plain mutable fields, each with a getter and a setter
 * and no checks. ForecastParser.parse fills it from the keys under current. Absent int fields get
 * ForecastParser.MISSING_INT (-999) and an absent pressure gets MISSING_DOUBLE. Absent sunrise and
 * sunset get the text NULL_STRING, and the other string fields stay null. The Forecast.isMissing
 * helpers are the way to test these values; comparing to zero does not detect them.
 */
package com.garrotor.droid.foxwogx.v2.wdt.model;

public class CurrentConditions {

    /**
     * Whole degrees read from the temp_F entry by the parser; -999 marks a missing reading.
     */
    private int temperature;
    private int windSpeed;
    private String windDir;
    private int humidity;
    private String wx;
    private String iconCode; // icon code from the forecast data
    private int apparentTemp; // feels like temperature
    private int dewPoint;
    /**
     * Read as a double from sfc_pres_in; -999.9 when the key is absent.
     */
    private double pressure;
    /**
     * Kept as the raw plist text; the parser substitutes the literal text null when the key is
     * absent, so a null check alone does not detect a missing value.
     */
    private String sunrise;
    private String sunset;

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getWindDir() {
        return windDir;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public String getWx() {
        return wx;
    }

    public int getApparentTemp() {
        return apparentTemp;
    }

    public int getDewPoint() {
        return dewPoint;
    }

    public String getIconCode() {
        return iconCode;
    }

    public int getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public void setDewPoint(int dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public void setApparentTemp(int apparentTemp) {
        this.apparentTemp = apparentTemp;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public void setWindDir(String windDir) {
        this.windDir = windDir;
    }
}
