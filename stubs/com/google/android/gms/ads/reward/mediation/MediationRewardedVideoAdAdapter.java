/*
 * Stand-in for Google Mobile Ads (play-services-ads, legacy API up to 19.x), which no registry
 * here serves. It holds only what the project calls; there is no ad network behind it.
 */
package com.google.android.gms.ads.reward.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;

/** A rewarded-video adapter the host creates by class name from its mediation configuration. */
public interface MediationRewardedVideoAdAdapter extends MediationAdapter {
    void initialize(Context context, MediationAdRequest mediationAdRequest, String userId,
                    MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle mediationExtras);

    void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras);

    void showVideo();

    boolean isInitialized();
}
