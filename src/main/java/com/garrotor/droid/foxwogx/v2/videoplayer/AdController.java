package com.garrotor.droid.foxwogx.v2.videoplayer;

/**
 * Interface for ad video controllers.
 */
interface AdController {
    /**
     * Prepares for a new video; called when a video path is set.
     */
    void release();

    /**
     * Release resources.
     */
    void prepare();
}
