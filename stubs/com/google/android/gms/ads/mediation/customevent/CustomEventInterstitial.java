/*
 * Stand-in for Google Mobile Ads (play-services-ads, legacy API up to 19.x), which no registry
 * here serves. It holds only what the project calls; there is no ad network behind it.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

/** An interstitial the host creates by class name from its mediation configuration. */
public interface CustomEventInterstitial extends CustomEvent {
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                               MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();
}
