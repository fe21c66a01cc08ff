/*
 * Gson model for one flow: an active flag, a break_flow flag and its list of ad unit
 * configurations.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.listingads;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FlowConfig {
    public boolean active;

    @SerializedName("break_flow")
    public boolean breakFlow;

    @SerializedName("ad_config")
    public ArrayList<AdUnitConfig> adConfigs;
}
