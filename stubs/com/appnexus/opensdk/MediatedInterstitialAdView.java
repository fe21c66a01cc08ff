// Stand-in for the AppNexus (Xandr) opensdk, not served by the registry: a mediated interstitial adapter, made by class name.
package com.appnexus.opensdk;

import android.app.Activity;

public interface MediatedInterstitialAdView extends MediatedAdView {
    void requestAd(MediatedInterstitialAdViewController controller, Activity activity, String parameter, String uid,
                   TargetingParameters targetingParameters);

    void show();

    boolean isReady();
}
