/*
 * Turns a key string into a fixed feature set. The constructor compares the token against five
 * Base64-encoded constants in order. The first match picks a map config file name and the weather,
 * traffic and smart-radar flags. A token matching none gets "undefined_sdk_map_config.xml" with
 * all three flags false. Instances come only from getTypeFromKey and never change after
 * construction.
 */
package com.belronor.android.framework.map;

import android.util.Base64;

import com.belronor.android.framework.utils.ObjUtils;

public final class SDKType {

    /**
     * Each constant is stored encoded and decoded by isEqual, so the caller's token is compared
     * with the decoded text.
     */
    private static final String SDK_KEY_WEATHER_B64 =
            "N0I0OTY2REUtOTM2Ri00QTg4LUJENDUtOTVGREE2OTc3NjZG";

    private static final String SDK_KEY_TRAFFIC_B64 =
            "M0MzMzg4QjMtRDYzMy00RDQyLUExMzYtQzJCNkRGMzNCQTE4";

    private static final String SDK_KEY_FULL_B64    =
            "RDc4MEEzQTEtNTdDNy00MDA0LTgwOTMtRjk2RjYwMEIzMzk3";

    private static final String SDK_KEY_SMARTRADAR_AND_WX_B64 =
            "QzZBNkYxQkYtMEE4QS00RkQ4LTg3MkEtMkZBN0YyNjc4MTIx";

    private static final String SDK_KEY_SMARTRADAR_AND_FULL_B64 =
            "NUMzOTM4RjgtREJFMy00NUM2LUFFRjgtREIzNjhEOEY5M0Y=";

    /** Map configuration file. */
    private final String mMapConfigFile;

    private final boolean mIsWeatherDataEnabled;
    private final boolean mIsTrafficDataEnabled;
    private final boolean mIsSmartRadarEnabled;

    private SDKType(final String token) {

        // All flags start false and each branch sets only what it enables, so the fallback branch
        // leaves all three off.
        boolean isTrafficEnabled = false;
        boolean isWeatherEnabled = false;
        boolean isSmartRadarEnabled = false;

        String mapConfigFileName;

        // The first match wins, and each test decodes its constant again on every construction.
        if (isEqual(token, SDK_KEY_WEATHER_B64)) {

            mapConfigFileName   = "weather_sdk_map_config.xml";
            isWeatherEnabled    = true;
            isTrafficEnabled    = false;

        } else if (isEqual(token, SDK_KEY_TRAFFIC_B64)) {

            mapConfigFileName   = "traffic_sdk_map_config.xml";
            // Every branch that turns traffic on also turns weather on.
            isWeatherEnabled    = true;
            isTrafficEnabled    = true;

        } else if (isEqual(token, SDK_KEY_FULL_B64)) {

            mapConfigFileName   = "full_sdk_map_config.xml";
            isWeatherEnabled    = true;
            isTrafficEnabled    = true;

        } else if (isEqual(token, SDK_KEY_SMARTRADAR_AND_WX_B64)) {

            // The smart-radar variants reuse the weather and full config files and differ from
            // those keys only by setting the smart-radar flag.
            mapConfigFileName   = "weather_sdk_map_config.xml";
            isWeatherEnabled    = true;
            isTrafficEnabled    = false;
            isSmartRadarEnabled = true;

        } else if (isEqual(token, SDK_KEY_SMARTRADAR_AND_FULL_B64)) {

            mapConfigFileName   = "full_sdk_map_config.xml";
            isWeatherEnabled    = true;
            isTrafficEnabled    = true;
            isSmartRadarEnabled = true;

        } else {
            mapConfigFileName   = "undefined_sdk_map_config.xml";
        }

        mMapConfigFile = mapConfigFileName;
        mIsWeatherDataEnabled = isWeatherEnabled;
        mIsTrafficDataEnabled = isTrafficEnabled;
        mIsSmartRadarEnabled  = isSmartRadarEnabled;
    }

    public static SDKType getTypeFromKey(final String token) {
        // Builds a new object on every call, with no caching.
        return new SDKType(token);
    }

    private static boolean isEqual(String token, String keyStr) {

        // Decodes with Base64.DEFAULT, and new String(data) uses the platform's default charset.
        final byte[] data = Base64.decode(keyStr, Base64.DEFAULT);
        final String key = new String(data);

        // The decoded key is compared with the token through ObjUtils.equals.
        return ObjUtils.equals(token, key);
    }

    String getMapConfigFile() {
        return mMapConfigFile;
    }

    boolean isSmartRadarEnabled() {
        return mIsSmartRadarEnabled;
    }

    boolean isTrafficDataEnabled() {
        return mIsTrafficDataEnabled;
    }

    boolean isWeatherDataEnabled() {
        return mIsWeatherDataEnabled;
    }

}
