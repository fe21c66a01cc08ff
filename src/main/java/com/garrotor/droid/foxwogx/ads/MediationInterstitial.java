/*
 * Builds an ordered chain of interstitial adapters from the "ad_mediation_chain" preference and
 * tries them one at a time. The constructor fills two parallel lists, adapters and networkNames.
 * load starts at the first network whose manager key is enabled, and a private listener moves to
 * the next enabled one after each failure. A fullscreen beacon is sent on success, and a "none"
 * beacon when the last adapter fails. cancel destroys the chain, after which load does nothing.
 */
package com.garrotor.droid.foxwogx.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.MixedMediaActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MediationInterstitial {
    /**
     * adapters and networkNames are added in lockstep, so index i names the same network in both
     * lists.
     */
    private List<AdNetworkAdapter> adapters = new ArrayList<>();
    private List<String> networkNames = new ArrayList<>();
    private AppLogger logger;
    private String trackUrl;
    /**
     * Set by onTrackingReceived, cleared before a verve adapter loads, and sent with every beacon.
     */
    private Map<String, String> trackingParams;
    private FullscreenAdSize adSize;

    /**
     * @param adType 1 - standard; 2 - video; 3 - standard and video; anything else - none
     */
    public MediationInterstitial(int adType) {
        this.logger = VerveApplication.getInstance().getLogger();
        UserPreferences prefs = VerveApplication.getInstance().getConfigManager().getUserPreferences();
        trackUrl = prefs.getString("ad_track_URL", null);
        logger.logAds("MediationInterstitialAd-init", "ad_track_URL: " + trackUrl);
        String adMediationChain = prefs.getString("ad_mediation_chain", "");
        // Splitting trims whitespace around commas, so "dfp , adx" gives ["dfp", "adx"], and an
        // empty preference gives [""].
        String[] chainItems = adMediationChain.split("\\s*,\\s*");
        if (!AdUtils.containsVerve(chainItems)) {
            // For example, ["dfp", "adx"] becomes ["verve", "dfp", "adx"], and [""] becomes
            // ["verve"].
            chainItems = AdUtils.withVerveDefault(chainItems);
        }
        logger.logAds("MediationInterstitialAd-init", "ad_mediation_chain: " + Arrays.toString(chainItems));

        adSize = VerveUtils.isTablet() ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;

        boolean withStandard = false;
        boolean withVideo = false;

        if (adType == 1) {
            withStandard = true;
        } else if (adType == 2) {
            withVideo = true;
        } else if (adType == 3) {
            withStandard = withVideo = true;
        }

        // Matching is case-insensitive; unknown names add nothing.
        for (String network : chainItems) {
            if (AdNetworkNames.VERVE_NETWORK.equalsIgnoreCase(network)) {
                boolean useStandard = withStandard;
                // Video is added before standard. With adType 3 on a fast connection, both are
                // added and both are named verve.
                if (withVideo && VerveApplication.getInstance().getConfigManager().isVideoInterstitialEnabled()) {
                    if (VerveUtils.isFastConnection(VerveApplication.getInstance())) {
                        adapters.add(new InterstitialVideoAdAdapter());
                        networkNames.add(AdNetworkNames.VERVE_NETWORK);
                    } else {
                        // fall back to the standard interstitial on a slow connection
                        useStandard = true;
                    }
                }
                // The standard interstitial also needs isInterstitialEnabled. On a slow
                // connection, adType 2 falls back to it here.
                if (useStandard && VerveApplication.getInstance().getConfigManager().isInterstitialEnabled()) {
                    adapters.add(new InterstitialAdAdapter());
                    networkNames.add(AdNetworkNames.VERVE_NETWORK);
                }
            } else if (AdNetworkNames.DFP_NETWORK.equalsIgnoreCase(network)) {
                // The DFP config wins; when it is empty the "gad_account" preference is used, and
                // when that is null no DFP adapter is added.
                String gadAccId = VerveUtils.getDfpConfig();
                if (TextUtils.isEmpty(gadAccId)) {
                    gadAccId = prefs.getString("gad_account", null);
                }
                if (gadAccId != null) {
                    logger.logAds("MediationAdView-init", "dfp account id: " + gadAccId);
                    adapters.add(new SlugInterstitialAdapter(gadAccId));
                    networkNames.add(AdNetworkNames.DFP_NETWORK);
                } else {
                    logger.logAdsWarning("MediationInterstitialAd-constructor", "[Google DFP ads] Account ID not set.");
                }
            } else if (AdNetworkNames.ADX_NETWORK.equalsIgnoreCase(network)) {
                String adxId = VerveUtils.getAdMediationAdxId();
                if (adxId != null) {
                    logger.logAds("MediationAdView-init", "adx account id: " + adxId);
                    adapters.add(new FixedInterstitialAdapter(adxId));
                    networkNames.add(AdNetworkNames.ADX_NETWORK);
                } else {
                    logger.logAdsWarning("MediationInterstitialAd-constructor", "[Google ADX ads] Account ID not set.");
                }
            }
        }
    }

    /**
     * Returns the first index whose manager key is enabled for "tinter" on tablets or "inter"
     * otherwise, with this size's request value and that network's name, or -1 when none is
     * enabled.
     */
    private int findMatchingNetworkIndex() {
        String type = VerveUtils.isTablet() ? "tinter" : "inter";
        int networkNamesCount = networkNames.size();
        for (int i = 0; i < networkNamesCount; i++) {
            String networkName = networkNames.get(i);
            boolean isFlagSet = VerveUtils.isManagerKeyEnabled(type, adSize.getAdRequestValue(), networkName);
            if (isFlagSet) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 after cancel, which sets adapters to null.
     */
    public int getTimeoutFactor() {
        return adapters != null ? adapters.size() : 0;
    }

    /**
     * Clears tracking parameters before a verve adapter loads, so a verve beacon never carries
     * parameters received from earlier networks.
     */
    private void resetTrackingIfVerve(int index) {
        if (AdNetworkNames.VERVE_NETWORK.equals(networkNames.get(index))) {
            trackingParams = null;
        }
    }

    public void load(final Activity context, final DisplayBlock displayBlock, final MediationListener listener) {
        // Also covers the state after cancel.
        if (adapters == null || adapters.size() == 0) {
            logger.logAdsWarning("MediationInterstitialAd-constructor", "NO INTERSTITIAL AD - ad network adapters are not configured.");
            return;
        }
        int firstEnabledIndex = findMatchingNetworkIndex();
        // One listener is created for each load, and every adapter in the chain reports to it.
        MediationListener ownListener = new MediationListener() {

            // Index of the adapter currently loading, shared by all three callbacks.
            private int i = firstEnabledIndex;

            public void onAdLoaded(AdNetworkAdapter adNetworkAdapter) {
                // The beacon's network name comes from the adapter's class rather than from
                // networkNames.
                String networkName = getNetworkName(i);
                AdUtils.sendFullscreenBeacon(trackUrl, displayBlock, adSize, trackingParams, networkName);
                listener.onAdLoaded(adNetworkAdapter);
            }

            public void onAdFailed() {
                // The failed adapter is destroyed before the next one is tried.
                adapters.get(i).destroy();
                int network_id_count = networkNames.size();
                // The "none" beacon is sent only when the failing adapter is last in the list, not
                // when the search below merely finds no later enabled network.
                if (i == network_id_count - 1) {
                    AdUtils.sendFullscreenBeacon(trackUrl, displayBlock, adSize, trackingParams, AdNetworkNames.NONE_NETWORK);
                }

                // Move on to the next enabled network in the mediation chain.
                i++;
                boolean isEnabled;
                // For example, with [verve, dfp, adx] where verve fails and dfp is disabled, i
                // reaches 2 and adx loads. If adx then fails, the "none" beacon is sent and i
                // becomes 3, so the caller hears onAdFailed.
                for (; i < networkNames.size(); i++) {
                    isEnabled = VerveUtils.isManagerKeyEnabled(VerveUtils.isTablet() ? "tinter" : "inter", adSize.getAdRequestValue(), networkNames.get(i));
                    if (isEnabled) {
                        break;
                    }
                }
                if (i < adapters.size()) {
                    resetTrackingIfVerve(i);
                    AdNetworkAdapter adapter = adapters.get(i);
                    adapter.loadAd(this, context, adSize, displayBlock);
                } else {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onTrackingReceived(Map<String, String> params) {
                if (params != null && !params.isEmpty()) {
                    trackingParams = params;
                }

                onAdFailed();
            }
        };
        // With no enabled network, nothing loads and no interstitial request is counted.
        if (firstEnabledIndex != -1) {
            resetTrackingIfVerve(firstEnabledIndex);
            AdNetworkAdapter adapter = adapters.get(firstEnabledIndex);
            adapter.loadAd(ownListener, context, adSize, displayBlock);

            // The request is counted after loading starts, flagged by whether the activity is a
            // MixedMediaActivity.
            boolean isMixedMedia = (context instanceof MixedMediaActivity);
            VerveApplication.getInstance().getConfigManager().notifyInterstitialRequest(isMixedMedia);
        }
    }

    /**
     * Destroys every adapter and leaves adapters null, so load and getTimeoutFactor do nothing
     * afterwards.
     */
    public void cancel() {
        for (int i = 0; i < adapters.size(); i++) {
            AdNetworkAdapter adapter = adapters.get(i);
            adapter.destroy();
        }
        adapters.clear();
        adapters = null;
    }

    /**
     * Maps the adapter class at index to its network name, or "" for an unrecognised class or when
     * adapters is null or empty.
     */
    private String getNetworkName(int index) {
        String networkName = "";
        if (adapters != null && !adapters.isEmpty()) {
            AdNetworkAdapter adapter = adapters.get(index);
            if ((adapter instanceof InterstitialAdAdapter) || (adapter instanceof InterstitialVideoAdAdapter)) {
                networkName = AdNetworkNames.VERVE_NETWORK;
            } else if (adapter instanceof FixedInterstitialAdapter) {
                networkName = AdNetworkNames.ADX_NETWORK;
            } else if (adapter instanceof SlugInterstitialAdapter) {
                networkName = AdNetworkNames.DFP_NETWORK;
            }
        }

        return networkName;
    }
}
