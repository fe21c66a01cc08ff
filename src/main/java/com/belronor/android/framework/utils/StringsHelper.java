package com.belronor.android.framework.utils;

import android.content.res.Resources;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;

import java.util.Locale;

/**
 * Texts of measurements in the map's units: values come in metric units and are shown in English
 * units unless the settings ask for metric ones.
 */
public final class StringsHelper {
    private static final float FAHRENHEIT_PER_CELSIUS = 1.8f;
    private static final float FAHRENHEIT_AT_ZERO_CELSIUS = 32f;
    private static final float KMH_PER_MPS = 3.6f;
    private static final float MPH_PER_MPS = 2.2369363f;
    private static final float FEET_PER_METRE = 3.2808399f;
    private static final float MILES_PER_KILOMETRE = 0.62137119f;
    private static final float INHG_PER_MILLIBAR = 0.029529983f;

    private StringsHelper() {
    }

    private static boolean isMetric(WSIMapMeasurementUnitsSettings settings) {
        return settings != null && settings.getMeasurementUnitsSystem() == MeasurementUnitsSystem.METRIC;
    }

    /** A temperature given in degrees Celsius, rounded to a whole degree. */
    public static String applyTemperatureUnits(Resources res, float celsius, WSIMapMeasurementUnitsSettings settings) {
        if (isMetric(settings)) {
            return res.getString(R.string.geo_callout_units_celsius, Math.round(celsius));
        }
        return res.getString(R.string.geo_callout_units_fahrenheit,
                Math.round(celsius * FAHRENHEIT_PER_CELSIUS + FAHRENHEIT_AT_ZERO_CELSIUS));
    }

    /** A speed given in metres per second, in km/h or mph rounded to a whole number. */
    public static String applySpeedUnitsForMpsValue(Resources res, float mps, WSIMapMeasurementUnitsSettings settings) {
        if (isMetric(settings)) {
            return res.getString(R.string.geo_callout_units_kmh, Math.round(mps * KMH_PER_MPS));
        }
        return res.getString(R.string.geo_callout_units_mph, Math.round(mps * MPH_PER_MPS));
    }

    /** A height given in metres, in metres or feet with one decimal. */
    public static String applyHeightUnitsForValue(Resources res, float metres, WSIMapMeasurementUnitsSettings settings) {
        if (isMetric(settings)) {
            return res.getString(R.string.geo_callout_units_metres, metres);
        }
        return res.getString(R.string.geo_callout_units_feet, metres * FEET_PER_METRE);
    }

    /**
     * A distance with one decimal: a short one given in metres is shown in metres or feet, any
     * other given in kilometres is shown in kilometres or miles.
     */
    public static String applyDistanceUnitsForValue(Resources res, float value, boolean shortDistance,
                                                    WSIMapMeasurementUnitsSettings settings) {
        if (shortDistance) {
            return applyHeightUnitsForValue(res, value, settings);
        }
        if (isMetric(settings)) {
            return res.getString(R.string.geo_callout_units_kilometres, value);
        }
        return res.getString(R.string.geo_callout_units_miles, value * MILES_PER_KILOMETRE);
    }

    /** A pressure given in millibars, in whole millibars or in inches of mercury with two decimals. */
    public static String applyPressureUnitsForValue(Resources res, float millibars, WSIMapMeasurementUnitsSettings settings) {
        if (isMetric(settings)) {
            return res.getString(R.string.geo_callout_units_millibars, Math.round(millibars));
        }
        return res.getString(R.string.geo_callout_units_inches_of_mercury, millibars * INHG_PER_MILLIBAR);
    }

    /**
     * A latitude or longitude in degrees with two decimals and the hemisphere's letter: the first
     * for 0 and above, the second below 0 (e.g. N/S for a latitude).
     */
    public static String formatMapCoordinates(String positiveHemisphere, String negativeHemisphere, float degrees) {
        return String.format(Locale.US, "%.2f%s", Math.abs(degrees), degrees >= 0 ? positiveHemisphere : negativeHemisphere);
    }
}
