package com.garrotor.capi;

/**
 * Callback interface for loading a {@link LiveStreamingItem}.
 * 
 * Content is loaded asynchronously. The method {@link #onSuccess(LiveStreamingItem)}
 * will be called when the item is ready or {@link #onFailure(Exception)} will be called
 * if something goes wrong.
 * 
 */
public interface LiveStreamingListener {
	/**
	 * Called when the requested {@link LiveStreamingItem} is available.
	 * 
	 * @param liveStreamingItem
	 *            the live streaming item
	 */
	public void onSuccess(LiveStreamingItem liveStreamingItem);

	/**
	 * Called when an attempt to retrieve the live streaming item failed.
	 * 
	 * @param e
	 *            error
	 */
	public void onFailure(Exception e);
}
