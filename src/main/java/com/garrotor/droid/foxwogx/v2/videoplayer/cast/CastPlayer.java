package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

/**
 * Plays the video on the cast receiver through CastManager, in place of the local player.
 */
public class CastPlayer {
    private boolean playing;

    public void start() {
        playing = true;
        CastManager.getInstance().play();
    }

    public void pause() {
        playing = false;
        CastManager.getInstance().pause();
    }

    public void seekTo(int position) {
        CastManager.getInstance().seek(position);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return (int) CastManager.getInstance().getPosition();
    }

    public int getDuration() {
        return (int) CastManager.getInstance().getStreamDuration();
    }

    public void setRouteButtonVisible(boolean visible) {
        CastManager.getInstance().setRouteButtonVisible(visible);
    }
}
