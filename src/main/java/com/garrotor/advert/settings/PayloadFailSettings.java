/*
 * Rebuilds MetricsData failures from the JSON array stored by PayloadFailEditor, or returns that
 * array as raw text. Each field is set only when it is present, so a missing field leaves the
 * MetricsData default in place.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garrotor.advert.collect.MetricsData;

public final class PayloadFailSettings extends SettingsStore<PayloadFailEditor> {
    PayloadFailSettings(@NonNull Context context) {
        super(context, PayloadFailEditor.class);
    }

    public List<MetricsData> getFailures() {
        List<MetricsData> dataArray = new ArrayList<>();
        // With nothing stored, the default "[]" is returned as it is, because getString skips
        // decryption when the value equals the default; it parses to an empty list. A value that
        // fails to decrypt also falls back to "[]".
        String failString = getString("PayloadFailData", "[]", true);
        try {
            // An exception anywhere stops the whole loop: entries built before it are still
            // returned, and the later ones are lost.
            JSONArray failArray = new JSONArray(failString);
            for (int i = 0; i < failArray.length(); i++) {
                JSONObject failObject = failArray.getJSONObject(i);
                MetricsData objData = new MetricsData();
                if (failObject.has("attemptNumber")) {
                    // Android's JSONObject.getString turns a stored number into its text, so a
                    // numeric attempt count or size comes back as a string such as "3".
                    objData.setAttemptNumber(failObject.getString("attemptNumber"));
                }
                if (failObject.has("statusCode")) {
                    // statusCode and timestamp are read as numbers; a value that cannot be read as
                    // a number throws and ends parsing at this entry.
                    objData.setStatusCode(failObject.getInt("statusCode"));
                }
                if (failObject.has("size")) {
                    objData.setSize(failObject.getString("size"));
                }
                if (failObject.has("timestamp")) {
                    objData.setTimestamp(failObject.getLong("timestamp"));
                }
                if (failObject.has("connectivity")) {
                    JSONObject cnObject = failObject.getJSONObject("connectivity");
                    if (cnObject.has("type")) {
                        objData.setConnectivityType(cnObject.getString("type"));
                    }
                    if (cnObject.has("bandwidth")) {
                        objData.setBandwidth(cnObject.getString("bandwidth"));
                    }
                }
                if (failObject.has("location")) {
                    JSONObject locObject = failObject.getJSONObject("location");
                    if (locObject.has("lat")) {
                        objData.setLatitude(locObject.getString("lat"));
                    }
                    if (locObject.has("long")) {
                        objData.setLongitude(locObject.getString("long"));
                    }
                    if (locObject.has("regions")) {
                        objData.setRegions(locObject.getString("regions"));
                    }
                }
                dataArray.add(objData);
            }
        } catch (JSONException ignored) {}
        return dataArray;
    }

    public String getFailuresJson() {
        // Returns the decrypted JSON text without parsing it; this is "[]" when nothing is stored
        // or decryption fails.
        return getString("PayloadFailData", "[]", true);
    }

    @Override
    String getLegacyPrefsName() {
        return "Settings.PayloadFailData";
    }

    @Override
    String getPrefsFileName() {
        return "kfsjhgs445";
    }
}
