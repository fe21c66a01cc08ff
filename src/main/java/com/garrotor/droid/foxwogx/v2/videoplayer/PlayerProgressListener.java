package com.garrotor.droid.foxwogx.v2.videoplayer;

/**
 * An interface that is called when the current progress changes in the
 * player.
 */
public interface PlayerProgressListener {
    /**
     * Fires when current position in the player has changed.
     * @param currentPosition The current position.
     */
    void onPositionChanged(int currentPosition);

    /**
     * Fires when the total duration of the video has been determined.
     * @param totalDuration The total duration of the video.
     */
    void onDurationChanged(int totalDuration);
}
