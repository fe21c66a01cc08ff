package com.garrotor.droid.foxwogx.v2.videoplayer;

/**
 * Interface, that contains methods handling player events.
 */
public interface PlayerEventListener2 {
    /**
     * Fired when shown.
     */
    void onShow();

    /**
     * Fired when hidden.
     */
    void onHide();

    /**
     * Fired when finished.
     */
    void onFinished();

    /**
     * Fired when skipped.
     */
    void onSkip();

    /**
     * Fired when error occurred.
     * @param error     Error message.
     */
    void onError(String error);

    /**
     * Fired when started.
     */
    void onStarted();

    /**
     * Fullscreen flag changed.
     * @param fullscreen Fullscreen state.
     */
    void onFullscreenChanged(boolean fullscreen);
}
