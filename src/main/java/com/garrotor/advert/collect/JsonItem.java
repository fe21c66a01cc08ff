package com.garrotor.advert.collect;

import org.json.JSONObject;

/**
 * A running process and the label of the application it belongs to.
 */
class JsonItem {
    final String process;
    final String label;

    JsonItem(String process, String label) {
        this.process = process;
        this.label = label;
    }

    JSONObject buildJson() throws Exception {
        JSONObject object = new JSONObject();
        object.put("process", process != null ? process : "N/A");
        object.put("label", label != null ? label : "N/A");
        return object;
    }
}
