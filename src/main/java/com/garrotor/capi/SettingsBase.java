/*
 * Adds typed getters over a subclass's getString, parsing int, long, float, boolean and date
 * values from the stored string. For int, long, float and date, a missing, empty or unparsable
 * value returns the given default, and a warning is logged when parsing fails.
 */
package com.garrotor.capi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class SettingsBase implements KeyValueSource {
    /**
     * SimpleDateFormat is not thread-safe, so each parse locks on this shared instance. The
     * English locale makes day and month names parse the same on any device. k is the hour of day
     * from 1 to 24, and the single m and s accept one- or two-digit minutes and seconds.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "EEE, dd MMM yyyy k:m:s zzz", Locale.ENGLISH);

    @Override
    public int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        if (value == null || value.length() == 0) return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.warn("Failed to parse integer value:" + value, e);
        }
        return defaultValue;
    }

    @Override
    public Date getDate(String key, Date defaultValue) {
        String dateString = getString(key, null);
        if (dateString == null || dateString.length() == 0) {
            return defaultValue;
        }
        try {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(dateString);
            }
        } catch (ParseException e) {
            Logger.warn("Could not parse date:" + dateString, e);
        }

        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String value = getString(key, null);
        if (value == null || value.length() == 0) return defaultValue;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Logger.warn("Failed to parse integer value:" + value, e);
        }
        return defaultValue;
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        String value = getString(key, null);
        if (value == null || value.length() == 0) return defaultValue;
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Logger.warn("Failed to parse float value:" + value, e);
        }
        return defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        if (value == null || value.length() == 0) return defaultValue;
        // Unlike the other getters, a non-empty value that is not recognized gives false, not the
        // default: "1" and "true" in any case give true, while "yes" or "0" give false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

}
