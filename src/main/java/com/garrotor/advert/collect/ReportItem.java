package com.garrotor.advert.collect;

import org.json.JSONObject;

/**
 * One stored ad-integration setting, as reported by IntegrationRecord.
 */
abstract class ReportItem {
    String className;
    String size;
    /**
     * Seconds since the epoch when the setting was last saved.
     */
    String lastActiveTimestamp;

    ReportItem(String className, String size, String lastActiveTimestamp) {
        this.className = className;
        this.size = size;
        this.lastActiveTimestamp = lastActiveTimestamp;
    }

    JSONObject buildJson() throws Exception {
        JSONObject object = new JSONObject();
        object.put("className", className);
        object.put("size", size);
        object.put("lastActiveTimestamp", lastActiveTimestamp);
        return object;
    }
}
