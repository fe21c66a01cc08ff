package com.garrotor.advert.collect;

import org.json.JSONObject;

/**
 * One extra entry of the demographics record.
 */
abstract class DemographicAttribute {
    abstract JSONObject buildJson() throws Exception;
}
