/*
 * Receives IMA ad errors and events and replays them on an AvidVideoPlaybackListener that is held
 * only weakly. Once that listener is collected, both callbacks do nothing. Each listed event type
 * maps onto one record call. Types without a case are dropped, and events that carry no ad are
 * ignored entirely.
 */
package com.garrotor.advert.internal.webview;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.integralads.avid.library.verve.video.AvidVideoPlaybackListener;

import java.lang.ref.WeakReference;

public class AvidAdEventForwarder implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
    /**
     * Weak, so forwarding events does not keep the listener reachable; a cleared reference
     * silences both callbacks.
     */
    final WeakReference<AvidVideoPlaybackListener> listenerRef;

    public AvidAdEventForwarder(AvidVideoPlaybackListener avidListener) {
        listenerRef = new WeakReference<>(avidListener);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        if(listenerRef != null) {
            AvidVideoPlaybackListener listener = listenerRef.get();
            if(listener != null) {
                // A null event, or an event whose error is null, is still reported, with the
                // message "Unknown Error", rather than skipped.
                listener.recordAdError(adErrorEvent != null && adErrorEvent.getError() != null ? adErrorEvent.getError().getMessage(): "Unknown Error");
            }
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        if(listenerRef != null) {
            AvidVideoPlaybackListener listener = listenerRef.get();
            if(listener != null) {
                // Events without an attached ad are dropped before the type switch runs.
                if (adEvent.getAd() != null) {
                    switch (adEvent.getType()) {
                        case LOADED:
                            listener.recordAdLoadedEvent();
                            break;
                        case SKIPPED:
                            listener.recordAdSkippedEvent();
                            break;
                        case STARTED:
                            listener.recordAdStartedEvent();
                            break;
                        case PAUSED:
                            listener.recordAdPausedEvent();
                            break;
                        // RESUMED is the one case whose record call has a different name: a resume
                        // is recorded as a playing event.
                        case RESUMED:
                            listener.recordAdPlayingEvent();
                            break;
                        case FIRST_QUARTILE:
                            listener.recordAdVideoFirstQuartileEvent();
                            break;
                        case MIDPOINT:
                            listener.recordAdVideoMidpointEvent();
                            break;
                        case THIRD_QUARTILE:
                            listener.recordAdVideoThirdQuartileEvent();
                            break;
                        case COMPLETED:
                            listener.recordAdCompleteEvent();
                            break;
                        case CLICKED:
                            listener.recordAdClickThruEvent();
                            break;
                    }
                }
            }
        }
    }
}
