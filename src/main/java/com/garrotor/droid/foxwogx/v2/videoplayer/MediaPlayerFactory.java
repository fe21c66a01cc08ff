package com.garrotor.droid.foxwogx.v2.videoplayer;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

/**
 * Creates the media player control of an ExoPlayer for ExoPlayerControl.
 */
class MediaPlayerFactory {

    PlayerControl createControl(ExoPlayer player) {
        return new PlayerControl(player);
    }
}
