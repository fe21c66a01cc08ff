package com.garrotor.droid.foxwogx.v2.videoplayer;

import com.garrotor.droid.foxwogx.managers.PageViewTracker;

/**
 * Receives each player event as a PageViewTracker.VideoPlayEvent.
 */
public interface PlayerEventListener
{
	/**
	 * Called for each player event
	 * 
	 * @param event {@link PageViewTracker.VideoPlayEvent} describing the event 
	 */
	public void onPlayerEvent(PageViewTracker.VideoPlayEvent event);
}
