package com.garrotor.droid.foxwogx.v2.videoplayer;

import com.garrotor.capi.Tracker;
import com.garrotor.droid.adwrapper.v2.BaseAdActivity;

/**
 * Callbacks for playback, ads and the host activity's lifecycle, as ContentApiManager hands them
 * to the configured video play handlers. setTracker hands in an object rather than reporting an
 * event.
 */
public interface PlaybackListener {
    void onFinished();
    void onStarted();
    void onError(String message);
    void setPosition(int positionMs);
    void onFullscreenChanged(boolean fullscreen);
    void setTracker(Tracker tracker);

    void onSkip();
    void onAdEvent(int adEvent);
    void onActivityAttached(BaseAdActivity activity);
    void onActivityDetached(BaseAdActivity activity);
    void onActivityUnregistered(BaseAdActivity activity);
    void onActivityRegistered(BaseAdActivity activity);
    void onShow();
    void onHide();

    void onStart();
    void onPause();
    void onResume();
    void onRelease();
    void onDestroy();
    void setVideoUrl(String videoUrl);
    void setMuted(boolean muted);
    void onProgress(int progress);
}
