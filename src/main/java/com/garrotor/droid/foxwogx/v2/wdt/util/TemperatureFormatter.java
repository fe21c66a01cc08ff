package com.garrotor.droid.foxwogx.v2.wdt.util;

import android.content.Context;

import java.util.Locale;

/**
 * Formats WDT values, which arrive in US units (Fahrenheit, mph, inches of mercury), for the
 * units mode of the settings: 0 keeps US units, any other mode shows metric ones.
 */
public class TemperatureFormatter {
    private static final String DEGREE = "\u00B0";

    private static boolean isMetric(int unitsMode) {
        return unitsMode != 0;
    }

    /** Temperature in degrees, e.g. 50 gives "50°" or, metric, "10°". */
    public static String format(Context context, int fahrenheit, int unitsMode) {
        return formatTemperature(context, fahrenheit, unitsMode);
    }

    /** Pressure, e.g. 29.92 gives "29.92 in" or, metric, "1013 mb". */
    public static String format(Context context, double inches, int unitsMode) {
        if (isMetric(unitsMode)) {
            return String.format(Locale.ENGLISH, "%d mb", Math.round(inches * 33.8639));
        }
        return String.format(Locale.ENGLISH, "%.2f in", inches);
    }

    public static String formatTemperature(Context context, int fahrenheit, int unitsMode) {
        long value = isMetric(unitsMode) ? Math.round((fahrenheit - 32) * 5 / 9.0) : fahrenheit;
        return value + DEGREE;
    }

    public static String formatWindSpeed(Context context, int mph, int unitsMode) {
        if (isMetric(unitsMode)) {
            return Math.round(mph * 1.609344) + " km/h";
        }
        return mph + " mph";
    }
}
