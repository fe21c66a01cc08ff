package com.garrotor.advert.internal.properties;

import android.content.Intent;
import android.provider.CalendarContract;

import com.garrotor.advert.internal.AdParseException;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.JsonFields;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event to be added to a user's calendar.
 */
public class CalendarEvent {

    /**
     * The start time (in milliseconds) of the event.
     */
    private long startTime;

    /**
     * The end time (in milliseconds) of the event, or Long.MIN_VALUE if unspecified.
     */
    private long endTime;

    /**
     * The location of the event, or empty if not set.
     */
    private String location;

    /**
     * The description of the event, or empty if not set.
     */
    private String description;

    /**
     * The event's scheduling transparency; one of "transparent", "opaque", or "" (unspecified).
     */
    private String transparency;

    /**
     * The title of the event.
     */
    private String title;

    /**
     * The recurrence rule of the event, or null. A recurring event is one which may occur repeatedly, i.e., multiple times, though
     * separated in time.
     */
    private RecurrenceRule recurrence;

    /**
     * The only accepted transparency values. Any other non-empty value is rejected in parseJson.
     */
    private static final String[] TRANSPARENCY_VALUES = {"transparent", "opaque"};

    /**
     * Parses a date string into a Date object. The string is first parsed with the formatter
     * "yyyy-MM-dd'T'HH:mmZZZZZ", then with the formatter "yyyy-MM-dd'T'HH:mm:ssZZZZZ".
     *
     * @param text The Date as a string.
     * @return Returns the Date, or null if the string could not be parsed into a Date.
     */
    private Date parseDate(String text) {
        // The minutes-only pattern is tried first. A string with seconds fails it and is read by
        // the second pattern.
        String[] formats = new String[]{"yyyy-MM-dd'T'HH:mmZZZZZ", "yyyy-MM-dd'T'HH:mm:ssZZZZZ"};
        for (String format : formats) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
                Date date = formatter.parse(text);
                if (date != null) {
                    return date;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Sets the properties of this calendar event from a JSON object.
     *
     * @param value A JSON representation of the calendar event.
     * @throws JSONException      Thrown if the JSON data is malformed.
     * @throws AdParseException   Thrown if required values are missing.
     * @throws IllegalArgumentException Thrown if values are invalid.
     */
    public void parseJson(String value) throws JSONException, AdParseException, IllegalArgumentException {
        JSONObject object = new JSONObject(value);
        // The title is read from the "description" key and the description from "summary". Title
        // and start take no default, while location, summary, end and transparency default to "".
        title = JsonFields.getString(object, "description");
        location = JsonFields.getString(object, "location", "");
        description = JsonFields.getString(object, "summary", "");

        String dateString = JsonFields.getString(object, "start");
        Date date = parseDate(dateString);
        if (date == null) {
            throw new IllegalArgumentException("Start time is invalid");
        }
        startTime = date.getTime();

        // An absent or empty end leaves Long.MIN_VALUE, which toCalendarIntent treats as no end
        // time.
        dateString = JsonFields.getString(object, "end", "");
        if (dateString.length() > 0) {
            date = parseDate(dateString);
            if (date == null) {
                throw new IllegalArgumentException("End time is invalid");
            }
            endTime = date.getTime();
        } else {
            endTime = Long.MIN_VALUE;
        }

        transparency = JsonFields.getString(object, "transparency", "");
        if (transparency.length() > 0) {
            if (!DeviceUtils.containsString(transparency, TRANSPARENCY_VALUES)) {
                // The field is cleared before throwing so no invalid value is kept. Fields set
                // above this point keep their new values.
                transparency = "";
                throw new IllegalArgumentException("Transparency value is invalid");
            }
        }

        // A missing or malformed recurrence object drops the rule without failing.
        // IllegalArgumentException and AdParseException from the rule still propagate.
        try {
            JSONObject store = object.getJSONObject("recurrence");
            RecurrenceRule rule = new RecurrenceRule();
            try {
                rule.parseJson(store);
                recurrence = rule;
            } catch (JSONException e) {
                recurrence = null;
            }
        } catch (JSONException e) {
            recurrence = null;
        }
    }

    /**
     * Converts this event to an intent that can be handled by the platform's calendar store.
     *
     * @return The event as an intent.
     */
    public Intent toCalendarIntent() {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                .putExtra(CalendarContract.Events.TITLE, title);
        if (endTime > Long.MIN_VALUE) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        }
        if (description.length() > 0) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        }
        if (location.length() > 0) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        }
        if (transparency.length() > 0) {
            // "transparent" maps to 1 (free) and "opaque" to 0 (busy) in the AVAILABILITY column.
            intent.putExtra(CalendarContract.Events.AVAILABILITY, transparency.equals("transparent") ? CalendarContract.Events.AVAILABILITY_FREE : CalendarContract.Events.AVAILABILITY_BUSY);
        }
        if (recurrence != null) {
            String rrule = recurrence.toRRule();
            // A rule without a frequency renders as "" and is left out.
            if (rrule.length() > 0) {
                intent.putExtra(CalendarContract.Events.RRULE, rrule);
            }
        }
        return intent;
    }
}
