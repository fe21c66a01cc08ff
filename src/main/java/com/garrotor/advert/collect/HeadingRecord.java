/*
 * Holds heading readings as strings defaulting to "N/A" and serializes all six, writing
 * trueHeading under the key "true".
 */
package com.garrotor.advert.collect;

import org.json.JSONObject;

class HeadingRecord extends BaseRecord {
    String magnetic = "N/A";
    String accuracy = "N/A";
    String x = "N/A";
    String y = "N/A";
    String z = "N/A";
    String trueHeading = "N/A";

    HeadingRecord(long timeStamp) {
        super(timeStamp);
    }

    @Override
    protected JSONObject buildJson() throws Exception {
        JSONObject result = new JSONObject();
        result.put("magnetic", magnetic);
        // accuracy is the location's accuracy from HeadingCollector, or "N/A" when no location was
        // available.
        result.put("accuracy", accuracy);
        result.put("x", x);
        result.put("y", y);
        result.put("z", z);
        result.put("true", trueHeading);
        return result;
    }

}
