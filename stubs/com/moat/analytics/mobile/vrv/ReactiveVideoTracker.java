// Stand-in for the Moat analytics SDK (partner build com.moat.analytics.mobile.vrv), not served by the registry: tracker of a custom video player.
package com.moat.analytics.mobile.vrv;

import android.view.View;

public class ReactiveVideoTracker extends VideoTracker {
    public boolean trackVideoAd(String adId, int duration, View view) {
        begin();
        return true;
    }
}
