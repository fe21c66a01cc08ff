/*
 * Turns a list of MetricsData failures into a JSON array and stores it, encrypted, as one string
 * under "PayloadFailData", which PayloadFailSettings parses back.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garrotor.advert.collect.MetricsData;

public class PayloadFailEditor extends ForwardingEditor implements PayloadFailWriter{
    PayloadFailEditor(@NonNull EditorSession editor) {
        super(editor);
    }

    /**
     * Each call replaces the whole stored list rather than adding to it, and an empty list stores
     * "[]". Elements that are not MetricsData are skipped. An element whose JSON build throws is
     * left out, while the rest are kept.
     */
    public PayloadFailEditor setFailures(List failures) {
        //store the failures as json
        JSONArray rootArray = new JSONArray(); //json array
        for (Object failure : failures) {
            if (failure instanceof MetricsData) {
                MetricsData data = (MetricsData) failure;
                try {
                    JSONObject root = new JSONObject();
                    root.put("attemptNumber", data.getAttemptNumber()); //save the attempts
                    root.put("statusCode", data.getStatusCode()); //save the status codes
                    root.put("size", data.getSize()); //save the payload sizes
                    root.put("timestamp", data.getTimestamp()); //save the timestamps

                    // Connectivity and location go into nested objects, and their field names must
                    // match the names that getFailures reads.
                    JSONObject cnJson = new JSONObject();
                    cnJson.put("type", data.getConnectivityType());
                    cnJson.put("bandwidth", data.getBandwidth());
                    root.put("connectivity", cnJson); //save the connectivity data

                    JSONObject locJson = new JSONObject();
                    locJson.put("lat", data.getLatitude());
                    locJson.put("long", data.getLongitude());
                    locJson.put("regions", data.getRegions());
                    root.put("location", locJson); //save the location data

                    rootArray.put(root);
                } catch (JSONException ignored) {
                }
            }
        }
        putString("PayloadFailData", rootArray.toString(), true);
        return this;
    }
}
