package com.garrotor.capi;

/**
 * Listener that notifies the caller when
 * Content API server responds with content data or an error.
 * <p>
 * Content data is returned asynchronously.
 * 
 */
public interface SessionListener {
	/**
	 * Receives the loaded page asynchronously. Errors go to onFailure instead.
	 */
	void onSuccess(ContentPage page);
	void onFailure(ContentError error);
}
