package com.garrotor.advert.collect;

import org.json.JSONObject;

/**
 * A custom key/value pair of the user's demographics, reported as {"key": ..., "value": ...}.
 */
class OtherDemographic extends DemographicAttribute {
    private final String key;
    private final String value;

    OtherDemographic(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    JSONObject buildJson() throws Exception {
        JSONObject object = new JSONObject();
        object.put("key", key);
        object.put("value", value);
        return object;
    }
}
