package com.garrotor.advert.internal.properties;

import android.util.SparseBooleanArray;

import com.garrotor.advert.internal.AdParseException;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.JsonFields;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recurrence rule parsed from JSON and rendered as an iCalendar RRULE string for the calendar
 * intent.
 */
class RecurrenceRule {

    /**
     * The frequency of the recurring event, one of "daily", "weekly", "monthly", "yearly".
     */
    private String frequency;

    /**
     * The interval of the recurrence, or -1 if unspecified.
     * If frequency="weekly", then the recurring event occurs every `interval` number of weeks;
     * likewise, if frequency="monthly", then the recurring events occurs every `interval` number of months.
     */
    private int interval;

    /**
     * The days (relative to each month) on which the recurring event occurs. The list may contain negative
     * values, indicating days counted from the end of the month.
     */
    private List<String> daysOfMonth;

    /**
     * The days (relative to each week) on which the recurring event occurs. Values may be "SU", "MO", "TU", "WE", "TH", "FR", or "SA".
     */
    private List<String> daysOfWeek;

    /**
     * The days (relative to each year) on which the recurring event occurs. The list values may contain negative
     * values, indicating days counted from the end of the year.
     */
    private List<String> daysOfYear;

    /**
     * The months of each year on which the recurring event occurs. The list values range from 1 to 12 inclusive.
     */
    private List<String> monthsOfYear;

    private static final String[] FREQUENCIES = {"daily", "weekly", "monthly", "yearly"};

    /**
     * Sets the properties of this recurrence rule from a JSON object.
     *
     * @param object A JSON representation of the recurrence rule.
     * @throws JSONException      Thrown if the JSON data is malformed.
     * @throws AdParseException   Thrown if required values are missing.
     * @throws IllegalArgumentException Thrown if values are invalid.
     */
    void parseJson(JSONObject object) throws JSONException, AdParseException, IllegalArgumentException {
        // A missing or empty frequency leaves the rule empty. No other key is read, and toRRule
        // returns "".
        frequency = JsonFields.getString(object, "frequency", "");
        if (frequency.length() > 0) {
            if (!DeviceUtils.containsString(frequency, FREQUENCIES)) {
                frequency = "";
                throw new IllegalArgumentException("Frequency value is invalid");
            }
            try {
                // A missing interval gives -1, which omits INTERVAL. A non-integer value becomes
                // an IllegalArgumentException.
                interval = JsonFields.getInt(object, "interval", -1);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Invalid interval value");
            }
            // "daily" reads no day lists.
            switch (frequency) {
                case "weekly": {
                    int[] intArray = JsonFields.getIntArray(object, "daysInWeek");
                    // An empty or absent array leaves the list null, and buildRulePart then skips
                    // that part.
                    if (intArray.length > 0) {
                        daysOfWeek = dayNames(intArray);
                    }
                } break;
                case "monthly": {
                    int[] intArray = JsonFields.getIntArray(object, "daysInMonth");
                    if (intArray.length > 0) {
                        // Values run from -31 to 31 without zero, where -1 is the last day of the
                        // month.
                        daysOfMonth = validatedNumbers(intArray, -31, 31, false);
                    }
                } break;
                case "yearly": {
                    // Days of the year run from -366 to 366 without zero.
                    int[] intArray = JsonFields.getIntArray(object, "daysInYear");
                    if (intArray.length > 0) {
                        daysOfYear = validatedNumbers(intArray, -366, 366, false);
                    }

                    intArray = JsonFields.getIntArray(object, "monthsInYear");
                    if (intArray.length > 0) {
                        monthsOfYear = validatedNumbers(intArray, 1, 12, false);
                    }
                } break;
            }
        }
    }

    /**
     * Converts an integer array into a list of string values, validating that each value falls within a specified range.
     * Duplicate values are added only once.
     *
     * @param values        The array to convert.
     * @param minimumValue  The minimum allowed value.
     * @param maximumValue  The maximum allowed value.
     * @param allowZero     True if zero is an allowed value; false otherwise.
     * @return The array in list form.
     */
    private List<String> validatedNumbers(int[] values, int minimumValue, int maximumValue, boolean allowZero) {
        List<String> list = new ArrayList<>();
        SparseBooleanArray exists = new SparseBooleanArray();
        for (int value : values) {
            if (value < minimumValue || value > maximumValue || (value == 0 && !allowZero)) {
                throw new IllegalArgumentException("Invalid value: " + value);
            }
            if (!exists.get(value)) {
                list.add(String.valueOf(value));
                exists.put(value, true);
            }
        }
        return list;
    }

    /**
     * Converts an integer array into a list of string values, by taking each integer and mapping it to a two-letter weekday
     * abbreviation.
     *
     * @param values        The array of numbers to convert.
     * @return The array in list form.
     */
    private List<String> dayNames(int[] values) throws IllegalArgumentException {
        String[] days = new String[]{"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
        List<String> list = new ArrayList<>();
        SparseBooleanArray exists = new SparseBooleanArray();
        for (int value : values) {
            if (value < 0 || value >= days.length) {
                throw new IllegalArgumentException("Invalid day number: " + value);
            }
            if (!exists.get(value)) {
                list.add(days[value]);
                exists.put(value, true);
            }
        }
        return list;
    }

    /**
     * Converts this recurrence rule to a recurrence rule parameter, suitable to be passed into
     * an Intent sent to the system calendar.
     *
     * @return The recurrence rule string.
     */
    String toRRule() {
        if (frequency.length() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        String item;
        switch (frequency) {
            case "daily":
                builder.append("FREQ=DAILY;");
                appendInterval(builder);
                break;
            case "weekly":
                builder.append("FREQ=WEEKLY;");
                appendInterval(builder);
                item = buildRulePart("BYDAY", daysOfWeek);
                if (item != null) {
                    builder.append(item);
                }
                break;
            case "monthly":
                builder.append("FREQ=MONTHLY;");
                appendInterval(builder);
                item = buildRulePart("BYMONTHDAY", daysOfMonth);
                if (item != null) {
                    builder.append(item);
                }
                break;
            case "yearly":
                builder.append("FREQ=YEARLY;");
                appendInterval(builder);
                item = buildRulePart("BYYEARDAY", daysOfYear);
                if (item != null) {
                    builder.append(item);
                }
                item = buildRulePart("BYMONTH", monthsOfYear);
                if (item != null) {
                    builder.append(item);
                }
                break;
        }
        return builder.toString();
    }

    /**
     * Returns null for a null or empty list so the caller appends nothing. ("BYMONTH", ["1", "6"])
     * gives "BYMONTH=1,6;".
     */
    private String buildRulePart(String key, List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append("=");
        int index = 0;
        int count = list.size();
        for (String item : list) {
            builder.append(item);
            if (index < count - 1) {
                builder.append(",");
            }
            ++index;
        }
        builder.append(";");
        return builder.toString();
    }

    private void appendInterval(StringBuilder builder) {
        // -1 means unspecified and writes no INTERVAL part.
        if (interval > -1) {
            builder.append("INTERVAL=");
            builder.append(interval);
            builder.append(";");
        }
    }
}
