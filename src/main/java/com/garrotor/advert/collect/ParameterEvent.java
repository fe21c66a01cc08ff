package com.garrotor.advert.collect;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A custom targeting parameter saved for DFP through ConfigStore.saveParameterConfiguration.
 */
class ParameterEvent extends ReportItem {
    private final String label;
    private final String parameter;

    ParameterEvent(String label, String parameter, String className, String size, String lastActiveTimestamp) {
        super(className, size, lastActiveTimestamp);
        this.label = label;
        this.parameter = parameter;
    }

    @Override
    JSONObject buildJson() throws Exception {
        JSONObject object = super.buildJson();
        object.put("label", !TextUtils.isEmpty(label) ? label : "N/A");
        object.put("parameter", !TextUtils.isEmpty(parameter) ? parameter : "N/A");
        object.put("size", !TextUtils.isEmpty(size) ? size : "N/A");
        object.put("className", !TextUtils.isEmpty(className) ? className : "N/A");
        return object;
    }
}
