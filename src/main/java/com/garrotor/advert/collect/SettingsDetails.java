package com.garrotor.advert.collect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model the details about the device settings
 * These details include the current locale, language and timezone of the device.
 */
class SettingsDetails extends BaseRecord {

    /**
     * ID returned by {@link java.util.TimeZone#getDefault}
     */
    String timeZone;

    /**
     * 1 if location is enabled in the system settings
     */
    String locationGlobal;
    /**
     * The result of a call to <code>Locale.getDefault().getDisplayLanguage()</code>
     */
    String language;
    /**
     * The result of a call to <code>Locale.getDefault().getISO3Country()</code>
     */
    String region;
    /**
     * 1 if a proxy is configured for data transport
     */
    String proxy;
    /**
     * 1 if external storage can be written
     */
    String externalStorage;
    /**
     * 0 = no location permissions
     * 1 = coarse location permissions only
     * 2 = fine location permissions
     */
    String locationLocal;

    /**
     * Languages of the enabled input method subtypes
     */
    final List<String> preferredLanguages = new ArrayList<>();

    /**
     * Constructs a new object with the specified session ID.
     * @param sessionId ID of the session
     */
    SettingsDetails(long sessionId) {
        // Every field starts as "N/A", so an item the collector skips still serializes with a
        // value.
        super(sessionId);
        timeZone = "N/A";
        locationGlobal = "N/A";
        language = "N/A";
        region = "N/A";
        proxy = "N/A";
        externalStorage = "N/A";
        locationLocal = "N/A";
    }

    /**
     * The flag fields hold "1", "0" or "N/A" as strings, not JSON numbers or booleans.
     */
    @Override
    protected JSONObject buildJson() throws Exception {

        JSONObject object = new JSONObject();

        object.put("timeZone", timeZone);
        object.put("locationGlobal", locationGlobal);
        object.put("language", language);
        object.put("region", region);
        object.put("proxy", proxy);
        object.put("externalStorage", externalStorage);
        object.put("locationLocal", locationLocal);

        JSONArray languages = new JSONArray();
        // Duplicate languages are kept, and an empty list serializes as an empty array.
        for (String language : preferredLanguages) {
            languages.put(language);
        }
        object.put("preferredLanguages", languages);

        return object;
    }
}
