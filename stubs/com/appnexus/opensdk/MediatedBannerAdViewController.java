// Stand-in for the AppNexus (Xandr) opensdk, not served by the registry: host side of a mediated banner.
package com.appnexus.opensdk;

import android.app.Activity;
import android.view.View;

public class MediatedBannerAdViewController extends MediatedAdViewController {
    private MediatedBannerAdView adapter;

    /** Makes the adapter named className and asks it for a banner. */
    public View request(String className, Activity activity, String parameter, String uid, int width, int height,
                        TargetingParameters targeting) throws ReflectiveOperationException {
        adapter = (MediatedBannerAdView) instantiate(className);
        return adapter.requestAd(this, activity, parameter, uid, width, height, targeting);
    }

    public MediatedBannerAdView getAdapter() {
        return adapter;
    }
}
