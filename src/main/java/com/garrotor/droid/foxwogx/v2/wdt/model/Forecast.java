/*
 * Gathers one parsed forecast: a location, a units string, current conditions, and ordered hourly
 * and daily lists. ForecastParser appends to those lists in plist order. The lists start empty and
 * the getters return them directly, so callers share them and can change them. The indexed
 * accessors return null instead of throwing when the index is out of range. The static isMissing
 * helpers recognise the sentinel values ForecastParser writes for absent data.
 */
package com.garrotor.droid.foxwogx.v2.wdt.model;

import androidx.annotation.Nullable;

import com.garrotor.droid.foxwogx.v2.wdt.parser.ForecastParser;

import java.util.ArrayList;
import java.util.List;

public class Forecast {

    private ForecastLocation location;
    private String units;
    private CurrentConditions current;
    private List<HourlyForecast> hourly = new ArrayList<>();
    private List<DailyForecast> daily = new ArrayList<>();

    /**
     * Null until setLocation is called; a Forecast built from a null stream keeps it null.
     */
    @Nullable
    public ForecastLocation getLocation() {
        return location;
    }

    public String getUnits() {
        return units;
    }

    @Nullable
    public CurrentConditions getCurrent() {
        return current;
    }

    public List<HourlyForecast> getHourly() {
        return hourly;
    }

    public List<DailyForecast> getDaily() {
        return daily;
    }

    public int getDailyCount() {
        return daily.size();
    }

    public DailyForecast getDailyAt(int index) {
        // Bounds are checked on both sides, so -1 or an index equal to the size yields null rather
        // than an exception.
        return index < daily.size() && index >= 0 ?
                daily.get(index) : null;
    }

    public int getHourlyCount() {
        return hourly.size();
    }

    public HourlyForecast getHourlyAt(int index) {
        return index < hourly.size() && index >= 0 ? hourly.get(index) : null;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setLocation(ForecastLocation location) {
        this.location = location;
    }

    public void setCurrent(CurrentConditions current) {
        this.current = current;
    }

    public void addHourly(HourlyForecast hourlyForecast) {
        hourly.add(hourlyForecast);
    }

    public void addDaily(DailyForecast dailyForecast) {
        daily.add(dailyForecast);
    }

    /**
     * Treats null, empty, the literal null text and the text of -999 as missing; for example,
     * sunrise set to the NULL_STRING default by the parser counts as missing.
     */
    public static boolean isMissingString(String string) {
        return string == null || string.isEmpty() ||
                string.equals(ForecastParser.NULL_STRING) ||
                string.equals(String.valueOf(ForecastParser.MISSING_INT));
    }

    public static boolean isMissingDouble(double value) {
        // Matches both -999.9 from MISSING_DOUBLE and -999.0, which is MISSING_INT as a double.
        return value == ForecastParser.MISSING_DOUBLE || value == -999.0;
    }

    public static boolean isMissingInt(int value) {
        return value == ForecastParser.MISSING_INT;
    }
}
