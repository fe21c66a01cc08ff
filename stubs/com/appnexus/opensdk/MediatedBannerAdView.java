// Stand-in for the AppNexus (Xandr) opensdk, not served by the registry: a mediated banner adapter, made by class name.
package com.appnexus.opensdk;

import android.app.Activity;
import android.view.View;

public interface MediatedBannerAdView extends MediatedAdView {
    View requestAd(MediatedBannerAdViewController controller, Activity activity, String parameter, String uid,
                   int width, int height, TargetingParameters targetingParameters);
}
