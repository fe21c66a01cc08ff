// Stand-in for the AppNexus (Xandr) opensdk, not served by the registry: host side of a mediated interstitial.
package com.appnexus.opensdk;

import android.app.Activity;

public class MediatedInterstitialAdViewController extends MediatedAdViewController {
    private MediatedInterstitialAdView adapter;

    /** Makes the adapter named className and asks it for an interstitial. */
    public void request(String className, Activity activity, String parameter, String uid,
                        TargetingParameters targeting) throws ReflectiveOperationException {
        adapter = (MediatedInterstitialAdView) instantiate(className);
        adapter.requestAd(this, activity, parameter, uid, targeting);
    }

    public MediatedInterstitialAdView getAdapter() {
        return adapter;
    }
}
