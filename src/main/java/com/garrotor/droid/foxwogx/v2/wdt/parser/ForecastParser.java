/*
 * Turns a forecast plist stream into a Forecast by reading fixed key names through PlistParser.
 * Location and current conditions come from nested dicts and are reached with dotted keys. Hourly
 * and daily rows come from arrays of dicts, read entry by entry by index. Absent numbers become
 * sentinels that the Forecast.isMissing helpers recognise, except the hourly epoch, which becomes
 * 0. A null stream yields an empty Forecast with null location and current and empty lists.
 */
package com.garrotor.droid.foxwogx.v2.wdt.parser;

import com.garrotor.droid.foxwogx.v2.wdt.model.CurrentConditions;
import com.garrotor.droid.foxwogx.v2.wdt.model.DailyForecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.ForecastLocation;
import com.garrotor.droid.foxwogx.v2.wdt.model.HourlyForecast;

import java.io.InputStream;

public class ForecastParser {
    /**
     * Sentinels written in place of absent values; Forecast.isMissingString also treats the text
     * form of MISSING_INT as missing.
     */
    public static final String NULL_STRING = "null";
    public static final int MISSING_INT = -999;
    public static final double MISSING_DOUBLE = -999.9;

    private static final String HOURLY_KEY = "hourly";
    private static final String DAILY_KEY = "daily";

    /**
     * Parse the location, current conditions and any daily or hourly forecasts from the plist
     * @param inStream the inputstream that includes the forecast information
     */
    public static Forecast parse(InputStream inStream) {
        // Without a stream nothing is parsed, but the caller still gets a non-null Forecast.
        if (inStream != null) {
            PlistParser plistParser = new PlistParser(inStream);
            Forecast forecast = new Forecast();
            // Dotted keys such as location.city walk nested dicts in PlistParser.getObject: from
            // root to the location dict, then to its city entry.
            forecast.setUnits(plistParser.getString("units.us"));
            ForecastLocation loc = new ForecastLocation();
            loc.setCity(plistParser.getString("location.city"));
            loc.setTimezone(plistParser.getString("location.timezone"));
            loc.setRegion(plistParser.getString("location.region"));
            loc.setCountry(plistParser.getString("location.country"));
            loc.setLatitude(plistParser.getDoubleOrDefault("location.lat", MISSING_DOUBLE));
            loc.setLongitude(plistParser.getDoubleOrDefault("location.lon", MISSING_DOUBLE));
            loc.setUtcOffset(plistParser.getDoubleOrDefault("location.utc_offset", MISSING_DOUBLE));
            forecast.setLocation(loc);

            CurrentConditions current = new CurrentConditions();
            current.setWindDir(plistParser.getString("current.wnd_dir"));
            current.setWx(plistParser.getString("current.wx"));
            current.setIconCode(plistParser.getString("current.icon_code"));
            // Each OrDefault call returns the sentinel when the key is absent; a value stored with
            // another plist type makes the cast inside PlistParser throw ClassCastException.
            current.setWindSpeed(plistParser.getIntegerOrDefault("current.wnd_spd_mph", MISSING_INT));
            current.setWindSpeed(plistParser.getIntegerOrDefault("current.wnd_spd_mph", MISSING_INT));
            current.setTemperature(plistParser.getIntegerOrDefault("current.temp_F", MISSING_INT));
            current.setHumidity(plistParser.getIntegerOrDefault("current.rh", MISSING_INT));
            current.setApparentTemp(plistParser.getIntegerOrDefault("current.apparent_temp_F", MISSING_INT));
            current.setDewPoint(plistParser.getIntegerOrDefault("current.dewp_F", MISSING_INT));
            current.setPressure(plistParser.getDoubleOrDefault("current.sfc_pres_in", MISSING_DOUBLE));
            // Sunrise and sunset fall back to the text null rather than to a Java null, and
            // Forecast.isMissingString treats that text as missing.
            current.setSunrise(plistParser.getStringOrDefault("current.sunrise", NULL_STRING));
            current.setSunset(plistParser.getStringOrDefault("current.sunset", NULL_STRING));
            forecast.setCurrent(current);

            // One index serves both array loops; it is reset to 0 before the daily loop.
            int count = 0;
            // getArraySize returns -1 when the key is absent or holds no array, so this guard
            // skips the loop in that case as well as for an empty array.
            if (plistParser.getArraySize(HOURLY_KEY) > 0) {
                // The size is looked up again on each pass; with 24 entries the loop reads indexes
                // 0 through 23.
                while (count < plistParser.getArraySize(HOURLY_KEY)) {
                    HourlyForecast hour = new HourlyForecast();
                    // A row that is not a dict yields null strings and sentinel integers, but the
                    // hour is still added.
                    hour.setShortTime(plistParser.getStringInArray(HOURLY_KEY, count, "shorttime"));
                    hour.setWindDir(plistParser.getStringInArray(HOURLY_KEY, count, "wnd_dir"));
                    hour.setIconCode(plistParser.getStringInArray(HOURLY_KEY, count, "icon_code"));
                    hour.setTemp(plistParser.getIntegerInArrayOrDefault(HOURLY_KEY, count, "temp_F", MISSING_INT));
                    hour.setWindSpeed(plistParser.getIntegerInArrayOrDefault(HOURLY_KEY, count, "wnd_spd_mph", MISSING_INT));
                    try {
                        // The epoch arrives as a string entry; an absent entry (null) or
                        // non-numeric text makes parseLong throw NumberFormatException, and the
                        // epoch becomes 0.
                        hour.setEpoch(Long.parseLong(plistParser.getStringInArray(HOURLY_KEY, count, "epoch_UTC")));
                    } catch (NumberFormatException nfe) {
                        hour.setEpoch(0);
                    }
                    forecast.addHourly(hour);
                    count++;
                }
            }

            // Reset so the daily rows are read from index 0.
            count = 0;
            if (plistParser.getArraySize(DAILY_KEY) > 0) {
                while (count < plistParser.getArraySize(DAILY_KEY)) {
                    DailyForecast day = new DailyForecast();
                    day.setDate(plistParser.getStringInArray(DAILY_KEY, count, "summary_date"));
                    day.setIconCode(plistParser.getStringInArray(DAILY_KEY, count, "icon_code"));
                    day.setMax(plistParser.getIntegerInArrayOrDefault(DAILY_KEY, count, "max_temp_F", MISSING_INT));
                    day.setMin(plistParser.getIntegerInArrayOrDefault(DAILY_KEY, count, "min_temp_F", MISSING_INT));
                    // pop is read as an integer entry and is -999 when absent.
                    day.setPop(plistParser.getIntegerInArrayOrDefault(DAILY_KEY, count, "pop", MISSING_INT));
                    forecast.addDaily(day);
                    count++;
                }
            }
            return forecast;
        } else {
            return new Forecast();
        }
    }
}
