// Stand-in for the Moat analytics SDK (partner build com.moat.analytics.mobile.vrv), not served by the registry: makes the trackers.
package com.moat.analytics.mobile.vrv;

import android.webkit.WebView;

public class MoatFactory {
    public static MoatFactory create() {
        return new MoatFactory();
    }

    public WebAdTracker createWebAdTracker(WebView webView) {
        return new WebAdTracker();
    }

    public NativeVideoTracker createNativeVideoTracker(String partnerCode) {
        return new NativeVideoTracker();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker();
    }
}
