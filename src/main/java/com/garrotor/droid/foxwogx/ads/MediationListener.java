/*
 * Callbacks an ad network adapter uses to report a load, a failure or tracking parameters.
 */
package com.garrotor.droid.foxwogx.ads;

import java.util.Map;

public interface MediationListener {

    void onAdLoaded(AdNetworkAdapter adapter);

    void onAdFailed();

    void onTrackingReceived(Map<String, String> trackingParams);

}
