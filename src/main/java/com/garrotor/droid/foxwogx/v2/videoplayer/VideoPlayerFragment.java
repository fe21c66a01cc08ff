/*
 * Abstract player fragment that VideoPlayerActivity queries for playback position, buffering,
 * video and screen sizes, and readiness.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.graphics.Point;

import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;

public abstract class VideoPlayerFragment extends BaseFragment
{

    public abstract long getPlaybackPosition();

	public abstract int getBufferedPercent();

	public abstract Point getVideoSize();

	public abstract Point getScreenSize();

	public abstract boolean isPlayerReady();

	public abstract float getPlaybackRate();

    protected abstract void restartPlayback();

}
