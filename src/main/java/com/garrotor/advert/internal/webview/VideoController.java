package com.garrotor.advert.internal.webview;

/**
 * VideoActivity calls pause with false, whether it is finishing, and its changing-configuration
 * flags.
 */
public interface VideoController {
    /**
     * Called when the video is paused
     */
    void pause(boolean keepPlaying, boolean isFinishing, int configChanges);

    /**
     * Called when the video is resumed
     */
    void resume();

    /**
     * Force release of all resources
     */
    void release();
}
