/*
 * Static helpers that normalise tab and location-type values read from a static link and convert
 * locations to and from JSON. readSelectedTab and readLocationType lowercase their input and map
 * it to a TabType or LocationType constant. If the input doesn't match, they log it and fall back
 * to a default. Each location is an object holding a viewType int and a nested city object with
 * name, display name, state abbreviation, latitude and longitude. toJsonObject and toJsonArray
 * write that shape, and parseCityJson and parseCityList read it back into LocationItems built with
 * the application context.
 */
package com.garrotor.droid.foxwogx.v2.wdt;

import android.text.TextUtils;

import androidx.annotation.StringDef;

import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;
import com.garrotor.droid.foxwogx.v2.wdt.model.Place;
import com.garrotor.droid.ads.common.AppLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDTUtils {

//    region JSON keys for city data
    private static String cityNameKey = "cityName";
    private static String displayNameKey = "displayName";
    private static String stateAbbrKey = "stateAbbr";
    private static String latitudeKey = "latitude";
    private static String longitudeKey = "longitude";
    /**
     * The city fields sit in a nested object under this key, while viewTypeKey sits beside it at
     * the top level. Writers and parsers share these names, so renaming one stops stored data from
     * being read back.
     */
    private static String forecastCityKey = "WDTForecastCity";
    private static String viewTypeKey = "viewType";
//    endregion

    @StringDef({TabType.RADAR, TabType.DAILY, TabType.HOURLY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabType {
        // The values are lowercase so that the lowercased input in readSelectedTab matches them
        // directly.
        String RADAR = "radar";
        String DAILY = "daily";
        String HOURLY = "hourly";
    }

    @StringDef({LocationType.LOCK, LocationType.PRIORITY, LocationType.CURRENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationType {
        String LOCK = "lock";
        String PRIORITY = "priority";
        String CURRENT = "current";
    }

    /**
     * These repeat the values of TabType.DAILY and LocationType.CURRENT as plain constants.
     */
    public static final String TAB_DAILY = "daily";
    public static final String LOCATION_CURRENT = "current";

//    region Parsing and creating JSON data

    /**
     * Reads selected tab name from static link data in string format
     * On invalid value sets default value
     *
     * @param tabName   String that contains tab name
     * @param isSmallAd True if ad is small, false otherwise
     * @return Tab name
     */
    public static String readSelectedTab(String tabName, boolean isSmallAd) {
        AppLogger logger = VerveApplication.getInstance().getLogger();

        // Null or empty input skips the switch and goes straight to the default.
        if (!TextUtils.isEmpty(tabName)) {
            switch (tabName.toLowerCase()) {
                case TabType.RADAR:
                    // The small ad has no radar tab, so radar becomes daily; for example "Radar"
                    // with isSmallAd true returns "daily".
                    return isSmallAd ? TabType.DAILY : TabType.RADAR;
                case TabType.DAILY:
                    return TabType.DAILY;
                case TabType.HOURLY:
                    return TabType.HOURLY;
                default:
                    logger.logInfo("WDTUtils-readSelectedTab",
                            "Invalid value for \"select\" in WDT static link! Setting default.");
                    break;
            }
        }

        // Daily for a small ad, radar otherwise; this is also reached after an unknown value has
        // been logged.
        return isSmallAd ? TabType.DAILY : TabType.RADAR;
    }

    /**
     * Parses city encoded in JSON format
     * No encryption
     *
     * @param cityData City data in JSON format
     * @return LocationItem object with parsed data
     */
    public static LocationItem parseCityJson(String cityData) {
        // viewType, the nested city object and both coordinates are required: if any is missing, a
        // JSONException is thrown and the result is null. Name, display name and state
        // abbreviation are optional and stay unset on the Place when absent.
        try {
            JSONObject jsonObject = new JSONObject(cityData);
            int type = jsonObject.getInt(viewTypeKey);
            Place place = new Place();

            JSONObject cityJson = jsonObject.getJSONObject(forecastCityKey);
            if (cityJson.has(cityNameKey)) {
                place.setName(cityJson.getString(cityNameKey));
            }

            if (cityJson.has(displayNameKey)) {
                place.setAddress(cityJson.getString(displayNameKey));
            }

            if (cityJson.has(stateAbbrKey)) {
                place.setDescription(cityJson.getString(stateAbbrKey));
            }

            place.setLatLng(
                    cityJson.getDouble(latitudeKey),
                    cityJson.getDouble(longitudeKey));

            // The item gets the application context from VerveApplication, not a caller's context.
            return new LocationItem(VerveApplication.getInstance().getApplicationContext(), place, type);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String readLocationType(String locationType) {
        AppLogger logger = VerveApplication.getInstance().getLogger();

        if (!TextUtils.isEmpty(locationType)) {
            // Lowercasing makes the match case-insensitive; for example "LOCK" returns "lock".
            switch (locationType.toLowerCase()) {
                case LocationType.LOCK:
                    return LocationType.LOCK;

                case LocationType.PRIORITY:
                    return LocationType.PRIORITY;

                case LocationType.CURRENT:
                    return LocationType.CURRENT;

                default:
                    logger.logInfo("WDTUtils-readLocationType",
                            "Invalid value for \"dest\" in WDT static link! Setting default.");
                    break;
            }
        }

        // Null, empty and unknown input all become current.
        return LocationType.CURRENT;
    }

    /**
     * Translates provided location to JSON object
     *
     * @param location Forecast location to translate
     * @return String with JSON-formatted data
     */
    public static String toJsonObject(LocationItem location) {
        // Writes the shape that parseCityJson reads. A null name, address or description makes put
        // drop that key, so the parser later leaves that field unset.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject cityJson = new JSONObject();
            cityJson.put(cityNameKey, location.getName());
            cityJson.put(displayNameKey, location.getAddress());
            cityJson.put(stateAbbrKey, location.getDescription());
            // A non-finite coordinate makes put throw, so the whole method returns null.
            cityJson.put(latitudeKey, location.getLatLng().latitude);
            cityJson.put(longitudeKey, location.getLatLng().longitude);
            jsonObject.put(forecastCityKey, cityJson);
            jsonObject.put(viewTypeKey, location.getType());
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Translates provided list of locations to JSON Array
     *
     * @param locations List of LocationItems to translate
     * @return String with JSON-formatted data
     */
    public static String toJsonArray(List<LocationItem> locations) {
        // Unlike toJsonObject, a failing put doesn't drop the location. The partly filled object
        // is still appended, so the array keeps one entry per location.
        JSONArray jsonArray = new JSONArray();
        for (LocationItem location : locations) {
            JSONObject json = new JSONObject();
            try {
                JSONObject cityJson = new JSONObject();
                cityJson.put(cityNameKey, location.getName());
                cityJson.put(displayNameKey, location.getAddress());
                cityJson.put(stateAbbrKey, location.getDescription());
                cityJson.put(latitudeKey, location.getLatLng().latitude);
                cityJson.put(longitudeKey, location.getLatLng().longitude);
                json.put(forecastCityKey, cityJson);
                json.put(viewTypeKey, location.getType());
            } catch (JSONException e) {
                //ignored
            }
            jsonArray.put(json);
        }
        return jsonArray.toString();
    }

    /**
     * Parses JSON-formatted location list
     *
     * @param cityListData Location list in JSON format
     * @return ArrayList<LocationItem> with parsed data
     */
    public static List<LocationItem> parseCityList(String cityListData) {
        // Failures happen at two levels: text that isn't a JSON array gives an empty list, while
        // an entry missing a required field is skipped and the rest are kept. For example, three
        // entries where the second lacks latitude give a two-item list.
        try {
            JSONArray jsonArray = new JSONArray(cityListData);
            List<LocationItem> cities = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    int type = json.getInt(viewTypeKey);
                    Place place = new Place();

                    JSONObject cityJson = json.getJSONObject(forecastCityKey);
                    if (cityJson.has(cityNameKey)) {
                        place.setName(cityJson.getString(cityNameKey));
                    }

                    if (cityJson.has(displayNameKey)) {
                        place.setAddress(cityJson.getString(displayNameKey));
                    }

                    if (cityJson.has(stateAbbrKey)) {
                        place.setDescription(cityJson.getString(stateAbbrKey));
                    }

                    place.setLatLng(
                            cityJson.getDouble(latitudeKey),
                            cityJson.getDouble(longitudeKey));

                    cities.add(new LocationItem(VerveApplication.getInstance().getApplicationContext(), place, type));
                } catch (JSONException ignored) {
                    //ignored
                }
            }
            return cities;
        } catch (JSONException je) {
            return new ArrayList<>();
        }
    }
//    endregion
}
