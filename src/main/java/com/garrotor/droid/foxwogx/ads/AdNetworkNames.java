/*
 * Network names used in mediation chain strings, manager-key lookups and tracking beacons.
 */
package com.garrotor.droid.foxwogx.ads;

public interface AdNetworkNames {

    String VERVE_NETWORK = "verve";
    String DFP_NETWORK = "dfp";
    String ADX_NETWORK = "adx";
    String NONE_NETWORK = "none";

}
