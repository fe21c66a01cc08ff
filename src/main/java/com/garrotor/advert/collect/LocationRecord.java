/*
 * Holds location readings as strings defaulting to "N/A" so unset fields still serialize, and
 * writes all ten to JSON.
 */
package com.garrotor.advert.collect;

import org.json.JSONObject;

class LocationRecord extends BaseRecord {
    String latitude = "N/A";
    String longitude = "N/A";
    String altitude = "N/A";
    String horizontalAccuracy = "N/A";
    String verticalAccuracy = "N/A";
    String speed = "N/A";
    String course = "N/A";
    String permission = "N/A";
    String locationSource = "N/A";
    String reverseGeocode = "N/A";

    LocationRecord(long timeStamp) {
        super(timeStamp);
    }

    @Override
    protected JSONObject buildJson() throws Exception {
        JSONObject result = new JSONObject();

        result.put("latitude", latitude);
        result.put("longitude", longitude);
        result.put("altitude", altitude);
        // Several JSON keys differ from the field names: horizontalAccuracy and verticalAccuracy
        // become horizontalAcc and verticalAcc, and locationSource becomes source.
        result.put("horizontalAcc", horizontalAccuracy);
        result.put("verticalAcc", verticalAccuracy);
        result.put("speed", speed);
        result.put("course", course);
        result.put("permission", permission);
        result.put("source", locationSource);
        result.put("reverseGeocode", reverseGeocode);

        return result;
    }

}
