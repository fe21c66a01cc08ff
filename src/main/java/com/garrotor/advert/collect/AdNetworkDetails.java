package com.garrotor.advert.collect;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Ad network details report
 */
class AdNetworkDetails extends ReportItem {

    /**
     * The ID of the ad network
     */
    private String networkId;
    /**
     * Parameter passed to the ad network
     */
    private String networkParameter;

    AdNetworkDetails(String networkId, String networkParameter, String className, String size, String lastActiveTimestamp) {
        super(className, size, lastActiveTimestamp);
        this.networkId = networkId;
        this.networkParameter = networkParameter;
    }

    @Override
    public JSONObject buildJson() throws Exception {

        // These keys are written after the superclass JSON, so size and className here replace any
        // values it put. Null or empty strings are sent as "N/A".
        JSONObject object = super.buildJson();

        object.put("networkID", !TextUtils.isEmpty(networkId) ? networkId : "N/A");
        object.put("networkParameter", !TextUtils.isEmpty(networkParameter) ? networkParameter : "N/A");
        object.put("size", !TextUtils.isEmpty(size) ? size : "N/A");
        object.put("className", !TextUtils.isEmpty(className) ? className : "N/A");

        return object;
    }
}
