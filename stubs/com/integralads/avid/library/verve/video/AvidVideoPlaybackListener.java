// Stand-in for the IAS AVID measurement SDK 3.6.4 (partner build): video playback events.
package com.integralads.avid.library.verve.video;

public interface AvidVideoPlaybackListener {
    void recordAdError(String message);
    void recordAdLoadedEvent();
    void recordAdSkippedEvent();
    void recordAdStartedEvent();
    void recordAdPausedEvent();
    void recordAdPlayingEvent();
    void recordAdVideoFirstQuartileEvent();
    void recordAdVideoMidpointEvent();
    void recordAdVideoThirdQuartileEvent();
    void recordAdCompleteEvent();
    void recordAdImpressionEvent();
    void recordAdClickThruEvent();
}
