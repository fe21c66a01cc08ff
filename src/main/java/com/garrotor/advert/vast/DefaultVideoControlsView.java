/*
 * Concrete controls view that forwards each control action to a ControlsVisibilityListener given
 * through setPlayer() and reads playing, audio, position and duration state from it. Until a
 * player is set, every query returns false or 0 and every action does nothing.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * {@link VideoPlayerControlsView} implementation, which delegates playback control calls to passed player.
 */
final class DefaultVideoControlsView extends VideoPlayerControlsView {

    /**
     * Null until setPlayer() is called; each override checks it before use.
     */
    private ControlsVisibilityListener player;

    public DefaultVideoControlsView(Context context)
    {
        this(context, null, 0);
    }

    @Override
    boolean isPlaying()
    {
        return player != null && player.isPlaying();
    }

    @Override
    boolean isAudioOn()
    {
        return player != null && player.isAudioEnabled();
    }

    @Override
    long getCurrentPosition()
    {
        return player != null ? player.getPosition() : 0;
    }

    @Override
    long getDuration()
    {
        return player != null ? player.getVideoDuration() : 0;
    }

    public void setPlayer(ControlsVisibilityListener player)
    {
        this.player = player;
    }

    @Override
    void pause()
    {
        if (player != null)
            player.pausePlayback();
    }

    @Override
    void close()
    {
        if (player != null)
            player.goBack();
    }

    /**
     * Unmute maps to detachOverlay() on the player, mute to attachOverlay(), and openInfo to
     * showControls().
     */
    @Override
    void unmute()
    {
        if (player != null)
            player.detachOverlay();
    }

    @Override
    void mute()
    {
        if (player != null)
            player.attachOverlay();
    }

    @Override
    void openInfo()
    {
        if (player != null)
            player.showControls();
    }

    public DefaultVideoControlsView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    void startOrResume()
    {
        if (player != null)
        {
            // A position of 0 is taken as not yet started, so startPlayback() is called; any later
            // position resumes instead.
            if (player.getPosition() == 0)
                player.startPlayback();
            else
                player.resumePlayback();
        }
    }

}
