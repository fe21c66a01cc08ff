/*
 * Stand-in for Google Mobile Ads (play-services-ads, legacy API up to 19.x), which no registry
 * here serves. It holds only what the project calls; there is no ad network behind it.
 */
package com.google.android.gms.ads.reward.mediation;

public interface MediationRewardedVideoAdListener {
    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int errorCode);

    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode);

    void onAdOpened(MediationRewardedVideoAdAdapter adapter);

    void onAdClosed(MediationRewardedVideoAdAdapter adapter);

    void onAdClicked(MediationRewardedVideoAdAdapter adapter);
}
