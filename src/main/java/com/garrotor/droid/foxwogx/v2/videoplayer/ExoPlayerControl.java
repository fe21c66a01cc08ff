package com.garrotor.droid.foxwogx.v2.videoplayer;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

/**
 * The ExoPlayer as the controls and the ad view see it: play, pause and seek through its media
 * player control, plus the state of the fragment's playback: a start position applied on the first
 * start, a replay from the beginning once playback ended, no seeking while an ad plays and no
 * buffer shown while loading.
 */
class ExoPlayerControl implements PlayerControlsView.MediaPlayerControl {
    private final ExoPlayer player;
    private final PlayerControl control;
    private int startPosition;
    private boolean started;
    private boolean ended;
    private boolean adsEnabled;
    private boolean loading;
    private boolean castPlayerEnabled;

    ExoPlayerControl(ExoPlayer player, MediaPlayerFactory factory) {
        this.player = player;
        this.control = factory.createControl(player);
    }

    @Override
    public void start() {
        if (ended) {
            ended = false;
            control.seekTo(0);
        } else if (!started && startPosition > 0) {
            control.seekTo(startPosition);
        }
        started = true;
        control.start();
    }

    @Override
    public void pause() {
        control.pause();
    }

    @Override
    public boolean isPlaying() {
        return control.isPlaying();
    }

    @Override
    public int getDuration() {
        return control.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return control.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        if (!adsEnabled) {
            ended = false;
            control.seekTo(position);
        }
    }

    @Override
    public int getBufferPercentage() {
        return loading ? 0 : control.getBufferPercentage();
    }

    @Override
    public void setCastPlayerEnabled(boolean enabled) {
        this.castPlayerEnabled = enabled;
    }

    void seekToPosition(int position) {
        seekTo(position);
    }

    void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    void setEnded(boolean ended) {
        this.ended = ended;
    }

    boolean isStarted() {
        return started;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}
