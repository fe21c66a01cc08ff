package com.garrotor.advert.vast;

/**
 * A video player as its on-screen controls drive it.
 */
interface ControlsVisibilityListener extends PlaybackSource {
    boolean isAudioEnabled();

    void resumePlayback();

    void attachOverlay();

    void detachOverlay();

    void showControls();

    void hideControls();

    void goBack();

    void stopAndRelease();

    void notifyListenersClosed();
}
