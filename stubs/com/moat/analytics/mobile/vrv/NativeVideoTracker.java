// Stand-in for the Moat analytics SDK (partner build com.moat.analytics.mobile.vrv), not served by the registry: tracker of a MediaPlayer.
package com.moat.analytics.mobile.vrv;

import android.media.MediaPlayer;
import android.view.View;

public class NativeVideoTracker extends VideoTracker {
    public boolean trackVideoAd(String adId, MediaPlayer player, View view) {
        begin();
        return true;
    }
}
