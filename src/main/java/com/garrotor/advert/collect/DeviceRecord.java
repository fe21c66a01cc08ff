/*
 * Holds device readings as strings, each defaulting to "N/A" so fields the collector skips still
 * serialize, and buildJson writes all seven under fixed keys.
 */
package com.garrotor.advert.collect;

import org.json.JSONObject;

class DeviceRecord extends BaseRecord {
    String availableSpace = "N/A";
    String availableExternalSpace = "N/A";
    String sdCard = "N/A";
    String osVersion = "N/A";
    String type = "N/A";
    String googlePlayServices = "N/A";
    String mobileCarrier = "N/A";

    DeviceRecord(long timeStamp) {
        super(timeStamp);
    }

    @Override
    protected JSONObject buildJson() throws Exception {
        JSONObject result = new JSONObject();

        result.put("availableSpace", availableSpace);
        result.put("availableExternalSpace", availableExternalSpace);
        result.put("sdCard", sdCard);
        result.put("osVersion", osVersion);
        result.put("type", type);
        result.put("googlePlayServices", googlePlayServices);
        result.put("mobileCarrier", mobileCarrier);

        return result;
    }

}
