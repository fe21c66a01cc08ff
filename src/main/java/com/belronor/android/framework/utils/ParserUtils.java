package com.belronor.android.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lenient conversions of service text: surrounding blanks are ignored and text that does not parse
 * gives the default (or null for dates).
 */
public final class ParserUtils {

    private ParserUtils() {
    }

    public static int intValue(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float floatValue(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double doubleValue(String text, double defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The format is shared by every cell of a parser, so parsing is serialised on it.
     */
    public static Date dateValue(String text, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        synchronized (format) {
            try {
                return format.parse(text.trim());
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
