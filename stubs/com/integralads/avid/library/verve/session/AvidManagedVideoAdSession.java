// Stand-in for the IAS AVID measurement SDK 3.6.4 (partner build): a video ad session whose
// playback listener accepts the events and records nothing.
package com.integralads.avid.library.verve.session;

import com.integralads.avid.library.verve.video.AvidVideoPlaybackListener;

public class AvidManagedVideoAdSession extends AbstractAvidAdSession {
    private final AvidVideoPlaybackListener listener = new AvidVideoPlaybackListener() {
        @Override public void recordAdError(String message) { }
        @Override public void recordAdLoadedEvent() { }
        @Override public void recordAdSkippedEvent() { }
        @Override public void recordAdStartedEvent() { }
        @Override public void recordAdPausedEvent() { }
        @Override public void recordAdPlayingEvent() { }
        @Override public void recordAdVideoFirstQuartileEvent() { }
        @Override public void recordAdVideoMidpointEvent() { }
        @Override public void recordAdVideoThirdQuartileEvent() { }
        @Override public void recordAdCompleteEvent() { }
        @Override public void recordAdImpressionEvent() { }
        @Override public void recordAdClickThruEvent() { }
    };

    AvidManagedVideoAdSession(ExternalAvidAdSessionContext context) {
        super(context);
    }

    public AvidVideoPlaybackListener getAvidVideoPlaybackListener() {
        return listener;
    }
}
