/*
 * Logs a warning when an adapter class that has a replacement is in use. warnDeprecated matches
 * the adapter's fully qualified name against a fixed map of old class names to new ones. On a
 * match it logs the old name, a network label from getNetworkName and the replacement name. All
 * members are static, and the map is filled once when the class loads.
 */
package com.garrotor.advert.mediation;

import android.content.Context;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.R;

import java.util.HashMap;
import java.util.Map;

class DeprecatedAdapterWarner {

    /**
     * Keys must equal Class.getName values exactly, and several old MoPub names map to the same
     * replacement.
     */
    private static final Map<String, String> deprecatedAdapters = new HashMap<String, String>() {
        {
            put("com.garrotor.advert.mediation.VerveCustomEventBanner", "com.garrotor.advert.mediation.VWDFPCustomEventBanner_Android");
            put("com.garrotor.advert.mediation.VerveCustomEventInterstitial", "com.garrotor.advert.mediation.VWDFPCustomEventInterstitial_Android");
            put("com.mopub.mobileads.VerveBanner", "com.garrotor.advert.mediation.VWMoPubCustomEventBanner_Android");
            put("com.mopub.mobileads.VerveBannerAlt", "com.garrotor.advert.mediation.VWMoPubCustomEventBanner_Android");
            put("com.mopub.mobileads.VerveInterstitial", "com.garrotor.advert.mediation.VWMoPubCustomEventInterstitial_Android");
            put("com.mopub.mobileads.VerveInterstitialAlt", "com.garrotor.advert.mediation.VWMoPubCustomEventInterstitial_Android");
        }
    };

    static void warnDeprecated(Context context, Class adapter) {
        for (Map.Entry<String, String> entry : deprecatedAdapters.entrySet()) {
            if (adapter.getName().equals(entry.getKey())) {
                AdLog.logWarning(context.getString(R.string.warning_mediation_deprecatedClasses,
                        adapter.getName(), getNetworkName(context, entry.getValue()), entry.getValue()));
                // Keys are unique, so a call logs at most one warning, and a name missing from the
                // map logs nothing.
                break;
            }
        }
    }

    /**
     * Tests the replacement name for each network string in turn (DFP, then MoPub, then AppNexus),
     * so the first one contained wins and a name containing none yields "adapters".
     */
    private static String getNetworkName(Context context, String newAdapter) {
        if (newAdapter.contains(context.getString(R.string.ad_network_dfp))) {
            return context.getString(R.string.ad_network_dfp);
        } else if (newAdapter.contains(context.getString(R.string.ad_network_moPub))) {
            return context.getString(R.string.ad_network_moPub);
        } else if (newAdapter.contains(context.getString(R.string.ad_network_appNexus))) {
            return context.getString(R.string.ad_network_appNexus);
        } else {
            return "adapters";
        }
    }
}
