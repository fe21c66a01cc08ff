package com.garrotor.droid.foxwogx.v2.videoplayer;

import com.garrotor.capi.Tracker;
import com.garrotor.droid.adwrapper.v2.VideoActivity;

/**
 * Callbacks for playback, ads and the host activity's lifecycle. setTracker hands in an object
 * rather than reporting an event.
 */
public interface PlaybackListener {
    void onFinished();
    void onStarted();
    void onError(String message);
    void onPositionChanged(int positionMs);
    void onFullscreenChanged(boolean fullscreen);
    void setTracker(Tracker tracker);

    void onSkip();
    void onAdEvent(int adEvent);
    void onActivityAttached(VideoActivity activity);
    void onActivityDetached(VideoActivity activity);
    void onActivityPaused(VideoActivity activity);
    void onActivityResumed(VideoActivity activity);
    void onShow();
    void onHide();
}
